package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over online theme models. Edit mode and the selection come from SetBackedAdapter
 * through editable and selectedItems.
 */
public class FavoriteThemeGridAdapter extends SetBackedAdapter {
    private ArrayList<WebThemeModel> items = new ArrayList<WebThemeModel>();
    /**
     * -1 marks no theme as in use until setUsingThemeId is called; isUsing compares theme IDs
     * against it.
     */
    private int usingThemeId = -1;
    private ArrayList<Integer> checkedIds;
    private ImageSize imageSize;
    private Drawable defaultDrawable;
    private DisplayImageOptions displayOptions;

    public FavoriteThemeGridAdapter(Context context) {
        super(context);
        // Decode size in pixels from dimension resources, passed to every displayImage call so all
        // thumbnails load at one target size.
        int imgWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        int imgHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_174_dp);
        imageSize = new ImageSize(imgWidth, imgHeight);

        defaultDrawable = context.getResources().getDrawable(R.drawable.bg_image_default);
        int radius = this.context.getResources().getDimensionPixelOffset(
                R.dimen.common_image_corner_radius);
        // One drawable serves as the empty-URL, failure and loading image; bindView checks for
        // this same instance to spot a cell still showing the placeholder.
        displayOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                        .displayer(new RoundedBitmapDisplayer(radius))
                        .showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable)
                        .showImageOnLoading(defaultDrawable).build();
    }

    /**
     * A theme without version info returns before any view is touched, so the cell keeps whatever
     * it last showed.
     */
    private void bindView(ThemeViewHolder holder, final int position) {
        WebThemeModel theme = getTheme(position);
        ThemeBean detailInfo = theme.getThemeVersion();
        if (detailInfo == null) {
            return;
        }
        // The event is dispatched before the views are bound, once for every bind of a visible
        // position.
        dispatchEvent(detailInfo);
        holder.progressView.setVisibility(View.GONE);
        holder.waitDownloadText.setVisibility(View.GONE);
        holder.titleView.setText(theme.getThemeVersion().getThemeName());

        holder.updateTagView.setVisibility(View.GONE);

        if(editable){
        	holder.tagView.setVisibility(View.GONE);
        }else {
	        if (isUsing(theme)) {
	            holder.tagView.setVisibility(View.GONE);
	            holder.tagView.setImageResource(R.drawable.tag_using);
	        } else if (isDownloaded(theme)) {
	            holder.tagView.setVisibility(View.GONE);
	            holder.tagView.setImageResource(R.drawable.tag_downloaded);
	        } else {
	            holder.tagView.setVisibility(View.GONE);
	        }
	    }

        // In edit mode the checkbox is always visible, and its checked state and the shade follow
        // membership in selectedItems. Outside edit mode both are cleared so a recycled cell
        // carries no selection.
        if (editable) {
            if (selectedItems.contains(getTheme(position))) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
                holder.shadeView.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(false);
                holder.shadeView.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.shadeView.setVisibility(View.GONE);
        }
        holder.starsView.setRating(detailInfo.getStars());
        boolean isUsing = isUsing(theme);
        boolean isDownloaded = isDownloaded(theme);
        // The update flag is looked up by theme ID on every bind, so it reflects the collection's
        // state when the cell is drawn.
        boolean hasUpdate = UpdateInfoCollection.getInstance().hasThemeUpdate(detailInfo.getID());
        ItemViewBinder.bindPrice(holder.priceView, holder.originPriceView, detailInfo);
        ItemViewBinder.bindStatus(holder.priceView, holder.originPriceView, isUsing, isDownloaded,
                hasUpdate);
        // bind image
        Drawable currentdDrawable = holder.image2.getDrawable();
        String iconUrl = detailInfo.getVersion().getIconUrl();
        String tag = (String) holder.image2.getTag();
        // The loader runs only when the cell's tag URL differs, the cell has no drawable, or it
        // still shows the placeholder. A recycled cell already showing this URL's bitmap skips the
        // request.
        if (TextUtils.isEmpty(tag) || !tag.equals(iconUrl) || currentdDrawable == null
                || currentdDrawable.equals(defaultDrawable)) {
            ImageLoaderHelper.getInstance().displayImage(iconUrl, new ImageViewAware(holder.image2),
                    displayOptions, imageSize, null, null);
        }
        // The tag is written after the check so the next bind of this cell compares against the
        // URL requested now.
        holder.image2.setTag(iconUrl);
    }

    /**
     * A null or empty ID list means no theme counts as downloaded.
     */
    private boolean isDownloaded(WebThemeModel theme) {
        return checkedIds == null || checkedIds.size() < 1 ? false : checkedIds.contains(theme
                .getThemeVersion().getID());
    }

    private boolean isUsing(WebThemeModel theme) {
        return theme.getThemeVersion().getID() == usingThemeId;
    }

    private class ThemeViewHolder extends MainThemeAdapter.ThemeGridHolder {
        ImageView tagView;
        ImageView image2;
        TextView waitDownloadText;
        CheckBox checkBox;
        CircleProgressView progressView;
        View shadeView;
    }

    public void setCheckedIds(ArrayList<Integer> ids) {
        checkedIds = ids;
        notifyDataSetChanged();
    }

    /**
     * reset true replaces the items and false appends a page. When appending in edit mode with
     * every current item selected, the new items are selected too, so select-all still holds. With
     * no items and an empty selection the sizes also match, so the new items get selected.
     */
    public void setData(boolean reset, List<WebThemeModel> data) {
        if (reset) {
            items.clear();
        }
        // Null or empty data adds nothing but still notifies, so a reset with no data empties the
        // grid.
        if (data != null && data.size() > 0) {
            if (!reset && editable && selectedItems.size() == getCount()) {
                for (Object o : data) {
                    addSelected(o);
                }
            }
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setUsingThemeId(int usingThemeId) {
        this.usingThemeId = usingThemeId;
        notifyDataSetChanged();
    }

    public WebThemeModel getTheme(int position) {
        return items.get(position);
    }

    @Override
    public int getHeaderCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTheme(position);
    }

    @Override
    public boolean isItemSelectable(int type) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fav_theme_gridview_item, parent, false);
            holder = new ThemeViewHolder();
            holder.tagView = (ImageView) convertView.findViewById(R.id.tag);
            holder.updateTagView = (ImageView) convertView.findViewById(R.id.updatetag);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image);
            holder.waitDownloadText = (TextView) convertView.findViewById(R.id.wait_download_text);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.progressView = (CircleProgressView) convertView
                    .findViewById(R.id.circleprogress);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            holder.priceView = (TextView) convertView.findViewById(R.id.grid_item_price);
            holder.originPriceView = (TextView) convertView
                    .findViewById(R.id.grid_item_origin_price);
            holder.starsView = (NubiaStars) convertView.findViewById(R.id.grid_item_star);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        // measure the item view before binding it
        convertView.measure(0, 0);
        bindView(holder, position);
        return convertView;
    }
}
