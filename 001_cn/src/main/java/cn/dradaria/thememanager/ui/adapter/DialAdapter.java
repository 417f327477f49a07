/*
 * Shows the dials of the first group as a grid built from list rows, where each row holds a fixed
 * number of item views. setDialGroups, setSelectedIds and setSelectedDialId store new state and
 * redraw. getCount turns the item count of group 0 into a row count, and getView maps each cell of
 * a row to an item index and hands it to bindDial. bindDial fills the title, price, status and
 * icon, and opens the dial's detail screen on tap.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.activity.DialDetailActivity;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class DialAdapter extends CallbackAdapter {

    private Context context;
    private DisplayImageOptions displayOptions;

    private ArrayList<GridExpandableAdapter.GroupItem> dialGroups;

    public String priceSymbol;

    public DialAdapter(Context context, int spanCount) {
        this.context = context;
        // The column count fixes both the number of item views inflated per row and the index
        // arithmetic in getCount and getView.
        columns = spanCount;
        priceSymbol = this.context.getResources().getString(R.string.rmb_symbol);

        itemSpacing = this.context.getResources().
                getDimensionPixelOffset(R.dimen.nt_5_dp);
        itemWidth = this.context.getResources().
                getDimensionPixelOffset(R.dimen.nt_106_dp);

        // Kept as a field so bindDial can tell, by comparing drawables, whether an icon still
        // shows only the placeholder.
        placeholder = context.getResources().getDrawable(R.drawable.bg_image_default);

        // Images are cached in memory and on disk, decoded as RGB_565, scaled exactly to the view
        // and drawn with rounded corners. The placeholder is shown while loading, on failure and
        // for an empty URL.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(context.getResources().
                        getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .showImageOnLoading(placeholder)
                .build();
    }

    private Drawable placeholder;

    public ArrayList<Integer> selectedIds;

    /**
     * Field initializers run before the constructor body whatever their place in the source, so
     * the values set in the constructor are the ones kept.
     */
    private int itemSpacing  = 0;
    private int itemWidth  = 0;
    private int columns;

    /**
     * -1 is the starting value, so no dial counts as selected until setSelectedDialId is called,
     * unless some dial has id -1.
     */
    public int selectedDialId = -1;

    private static class DialItemHolder {
        ImageView icon;
        TextView priceText;
        TextView originPriceText;
        TextView titleText;
        TextView tagText;
    }

    private static class DialRowHolder {
        ArrayList<DialItemHolder> items = new ArrayList<>();
    }

    private boolean isSelectedId(DialInfo dial) {
        // A null or empty list means no dial is marked as selected.
        if (selectedIds == null || selectedIds.size() < 1) {
            return false;
        }
        return selectedIds.contains(dial.getDialId());
    }

    private boolean isSelectedDial(DialInfo dial) {
        return dial.getDialId() == selectedDialId;
    }

    public void setSelectedDialId(int selectDialId) {
        this.selectedDialId = selectDialId;
        notifyDataSetChanged();
    }

    /**
     * groupId indexes dialGroups and dialId indexes that group's items. Items that are not
     * DialInfo are skipped, and their view keeps its earlier content.
     */
    public void bindDial(int groupId, int dialId, DialItemHolder holder) {
        Object item = dialGroups.get(groupId).items.get(dialId);
        if (item instanceof DialInfo) {
            final DialInfo dial = (DialInfo) item;
            dispatchEvent(dial);
            if (dial.getDialName() != null
                    && !TextUtils.isEmpty(dial.getDialName())) {
                holder.titleText.setText(dial.getDialName());
            } else {
                holder.titleText.setText("");
            }
            ItemViewBinder.bindPrice(
                    holder.priceText,
                    holder.originPriceText,
                    dial);
            ItemViewBinder.bindStatus(
                    holder.priceText,
                    holder.originPriceText,
                    isSelectedDial(dial),
                    isSelectedId(dial),
                    false);

            Drawable drawable = holder.icon.getDrawable();

            String url = dial.getDialVersion().getIconUrl();
            String tag = (String) holder.icon.getTag();
            // The image is loaded again only when the icon has no URL tag, has a different URL, or
            // still shows nothing or the placeholder. Rebinding a row for the same dial then keeps
            // the loaded image.
            if (TextUtils.isEmpty(tag) || !tag.equals(url) ||
                    drawable == null || drawable.equals(placeholder)) {
                ImageLoaderHelper.getInstance().
                        displayImage(url,
                                new ImageViewAware(holder.icon),
                                displayOptions);
            }
            // The icon's own tag holds the URL, while the item view's tag holds the
            // DialItemHolder; the two are kept apart.
            holder.icon.setTag(url);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a tap that comes right after another, so the detail screen is not
                    // opened twice.
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    BigDataReporter.reportResClick(
                            dial.putResSetInfoAndResInfo2Map());
                    // The cast needs the context given to the constructor to be an Activity.
                    DialDetailActivity.start(
                            (Activity) context,
                            ThemeDataTypes.ThemeSource.ONLINE,
                            dial);
                }
            });
        }
    }

    public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> list) {
        dialGroups = list;
        notifyDataSetChanged();
    }

    public void setSelectedIds(ArrayList<Integer> ids) {
        selectedIds = ids;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A missing or empty first group gives zero rows; only group 0 is ever counted or shown.
        if (dialGroups == null
                || dialGroups.isEmpty()
                || dialGroups.get(0) == null
                || dialGroups.get(0).items == null) {
            return 0;
        }

        if (dialGroups.get(0).items.size() == 0) {
            return 0;
        }

        // For example, 7 dials in 3 columns give ceil(7 / 3.0), which is 3 rows.
        return (int) Math.ceil((float) dialGroups.get(0).items.size() / columns);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row is filled with one item view per column, and every item except the last gets
        // the end margin. Each item keeps its holder in its own tag, which getView reads back
        // below.
        if (convertView == null) {
            DialRowHolder rowHolder = new DialRowHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.list_grid_row, null);
            for (int i = 0; i < columns; i++) {

                View item = LayoutInflater.from(context).
                        inflate(R.layout.list_grid_item_dial, null);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(itemWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != columns - 1) {
                    params.setMarginEnd(itemSpacing);
                }
                item.setLayoutParams(params);

                DialItemHolder holder = new DialItemHolder();
                holder.icon = (ImageView) item.findViewById(R.id.grid_item_image);
                holder.priceText = (TextView) item.findViewById(R.id.grid_item_price);
                holder.originPriceText = (TextView) item.findViewById(R.id.grid_item_origin_price);
                holder.titleText = (TextView) item.findViewById(R.id.grid_item_title);
                holder.tagText = (TextView) item.findViewById(R.id.dial_item_tag);
                item.setTag(holder);
                ((LinearLayout) convertView).addView(item);
                rowHolder.items.add(holder);
            }
            convertView.setTag(rowHolder);
        }

        // Row 2 with 3 columns covers indexes 6 to 8, and i % columns picks the child view for
        // each. With 7 dials, index 6 is bound and children 1 and 2 are set to INVISIBLE, so they
        // keep their space in the row.
        for (int i = position * columns; i < (position + 1) * columns; i++) {
            int columnsId = i % columns;
            View view = ((LinearLayout) convertView).getChildAt(columnsId);
            if (i < dialGroups.get(0).items.size()) {
                view.setVisibility(View.VISIBLE);
                bindDial(0, i, (DialItemHolder) view.getTag());
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

}
