package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of fonts with an edit mode that shows checkboxes and shades the selected items.
 */
public class FavoriteFontGridAdapter extends SetBackedAdapter {

    private ArrayList<FontModel> fonts = new ArrayList<FontModel>();
    /**
     * Field initializers run after super(context), so this relies on the superclass having stored
     * context already.
     */
    private Drawable placeholder =
            new ColorDrawable(context.getResources().getColor(R.color.trans_bg));
    private DisplayImageOptions displayOptions;

    private ArrayList<Integer> downloadedFontIds;
    private int usingFontId = -1;

    private class FontViewHolder extends FontMainAdapter.FontHolder {
        ImageView usingTag;
        CheckBox checkBox;
        TextView waitDownloadText;
        CircleProgressView progressView;
        View shadeView;
        View topEmptyView;
    }

    public FavoriteFontGridAdapter(Context context) {
        super(context);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .showImageOnLoading(placeholder)
                .build();
    }

    private void bindFont(FontViewHolder holder, int position) {
        // Only the first position shows the top spacer view.
        if (position == 0) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
        }
        FontModel fontModel = getFont(position);
        FontInfo fontInfo = fontModel.getFontInfo();

        // A model without FontInfo returns here, so the recycled view keeps the rest of its
        // previous binding.
        if (fontInfo == null) {
            return;
        }

        dispatchEvent(fontInfo);

        holder.progressView.setVisibility(View.GONE);
        holder.waitDownloadText.setVisibility(View.GONE);

        holder.nameText.setText(fontInfo.getFontName());

        holder.tagImage.setVisibility(View.GONE);

        if (!editable) {
            if (isUsing(fontInfo)) {
                holder.usingTag.setVisibility(View.GONE);
                holder.usingTag.setImageResource(R.drawable.tag_using);
            } else if (isDownloaded(fontInfo)) {
                holder.usingTag.setVisibility(View.GONE);
                holder.usingTag.setImageResource(R.drawable.tag_downloaded);
            } else {
                holder.usingTag.setVisibility(View.GONE);
            }
        } else {
            holder.usingTag.setVisibility(View.GONE);
        }

        // Every branch sets both the checkbox and the shade visibility, because grid views are
        // recycled.
        if (editable) {
            if (selectedItems.contains(getFont(position))) {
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

        ItemViewBinder.bindPrice(holder.priceText, holder.countText, fontInfo);
        ItemViewBinder.bindStatus(
                holder.priceText,
                holder.countText,
                isUsing(fontInfo),
                isDownloaded(fontInfo),
                UpdateInfoCollection.getInstance().hasUpdate(
                        fontInfo.getFontId(),
                        ThemeDataTypes.ResourceType.FONT.getType()));
        ItemViewBinder.loadIcon(holder.iconImage, fontInfo, placeholder);
        // 背景图只在需要显示时加载，否则清空
        String urlBg = fontInfo.getVersion().getmIconUrlBg();
        // A show-background value of 1 loads the background url. Otherwise a null uri is
        // displayed, which shows the empty-uri placeholder and replaces a previous font's
        // background.
        if (1 == fontInfo.getVersion().getmIsShowBg()) {
            ImageLoaderHelper.getInstance().
                    displayImage(urlBg, new ImageViewAware(holder.backgroundImage),
                            displayOptions);
        } else {
            ImageLoaderHelper.getInstance().
                    displayImage(null, new ImageViewAware(
                            holder.backgroundImage), displayOptions);
        }
    }


    private boolean isDownloaded(FontInfo fontInfo) {
        // A null or empty id list means no font counts as downloaded.
        if (downloadedFontIds == null || downloadedFontIds.size() < 1) {
            return false;
        }
        return downloadedFontIds.contains(fontInfo.getFontId());
    }

    private boolean isUsing(FontInfo fontInfo) {
        return fontInfo.getFontId() == usingFontId;
    }

    public void setDownloadedFontIds(ArrayList<Integer> downloadedFontIds) {
        this.downloadedFontIds = downloadedFontIds;
        notifyDataSetChanged();
    }

    /**
     * clear replaces the list, otherwise the list is appended to. When appending in edit mode with
     * every current item selected, the new items are selected too. This check must run before
     * addAll changes getCount.
     */
    public void updateFonts(boolean clear, List<FontModel> list) {
        if (clear) {
            fonts.clear();
        }

        if (list != null && list.size() > 0) {
            if (!clear && editable && selectedItems.size() == getCount()) {
                for (FontModel model : list) {
                    addSelected(model);
                }
            }
            fonts.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isItemSelectable(int position) {
        return true;
    }

    public void setUsingFontId(int usingFontId) {
        this.usingFontId = usingFontId;
        notifyDataSetChanged();
    }

    public FontModel getFont(int position) {
        return fonts.get(position);
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public int getHeaderCount() {
        return getCount();
    }

    @Override
    public Object getItem(int position) {
        return getFont(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        FontViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the grid's layout params without
            // adding the view.
            convertView = inflater.inflate(
                    R.layout.fav_font_gridview_item,
                    viewGroup, false);

            holder = new FontViewHolder();
            holder.usingTag = (ImageView) convertView.findViewById(R.id.using_tag);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.updatetag);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.thumnail_image);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.thumnail_image_bg);
            holder.waitDownloadText = (TextView) convertView.findViewById(R.id.wait_download_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.title);
            holder.priceText = (TextView) convertView.findViewById(R.id.grid_item_price);
            holder.countText = (TextView) convertView.findViewById(R.id.grid_item_origin_price);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.progressView = (CircleProgressView) convertView.findViewById(R.id.circleprogress);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);
            convertView.setTag(holder);

        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        // measure(0, 0) passes UNSPECIFIED specs of size 0, letting the view take its natural
        // size. It runs before bindFont, so it measures the previous binding.
        convertView.measure(0, 0);

        bindFont(holder, position);
        return convertView;
    }

}
