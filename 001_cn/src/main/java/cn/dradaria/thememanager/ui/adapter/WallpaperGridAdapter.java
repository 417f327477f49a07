/*
 * Binds wallpaper thumbnails in a grid from the inherited dataSource cast to WallpaperAdapter.
 * Outside edit mode it marks the selected wallpaper; in edit mode it offers checkboxes for
 * wallpapers that are neither selected nor live. Thumbnails load through ImageLoaderHelper from
 * each wallpaper path, and a row is reloaded only when its tag or drawable shows the path is not
 * already displayed.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.dradaria.thememanager.ui.adapter2.WallpaperAdapter;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class WallpaperGridAdapter extends SetBackedAdapter {


    private DisplayImageOptions displayOptions;
    private ImageSize imageSize;
    private Drawable placeholderDrawable;

    /**
     * Thumbnails are decoded to a size from dimension resources and cached in memory and on disk
     * as RGB_565 with rounded corners. The bg_image_default drawable shows while loading, on
     * failure and for an empty path.
     */
    public WallpaperGridAdapter(Context context) {
        super(context);
        int imgWidth = context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        int imgHeight = context.getResources().getDimensionPixelOffset(R.dimen.nt_189_dp);
        imageSize = new ImageSize(imgWidth, imgHeight);
        placeholderDrawable = context.getResources().getDrawable(R.drawable.bg_image_default);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius))).showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable).showImageOnLoading(placeholderDrawable).build();
    }

    /**
     * The selected wallpaper and live wallpapers cannot be chosen, matching the rows that bindItem
     * gives no checkbox.
     */
    @Override
    public boolean isItemSelectable(int position) {
        return !((WallpaperAdapter) dataSource).isSelected(position)
                && !((WallpaperAdapter) dataSource).isLiveWallpaper(position);
    }

    private void bindItem(final WallpaperViewHolder holder, int position) {
        // Only positions 0, 1 and 2 show the top spacer; every other position hides it, so
        // recycled views lose it.
        if (position == 0 || 1 == position || 2 == position) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
        }
        WallpaperAdapter adapter = (WallpaperAdapter) dataSource;
        // set using tag
        if (!editable && adapter.isSelected(position)) {
            holder.tagIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tagIcon.setVisibility(View.GONE);
        }
        // In edit mode, selectable rows show a checkbox that reflects selectedItems, with the
        // shade only on checked rows; every other row hides both.
        if (editable && !adapter.isSelected(position) && !adapter.isLiveWallpaper(position)) {
            Object item = adapter.getItem(position);
            if (selectedItems.contains(item)) {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setChecked(true);
                holder.shadeView.setVisibility(View.VISIBLE);
                // Re-runs the inherited removeSelected and addSelected for an item already in
                // selectedItems on each bind of a checked row.
                removeSelected(item);
                addSelected(item);
            } else {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setChecked(false);
                holder.shadeView.setVisibility(View.GONE);
            }
        } else {
            holder.selectBox.setChecked(false);
            holder.selectBox.setVisibility(View.GONE);
            holder.shadeView.setVisibility(View.GONE);
        }

        // Live wallpapers get null options, so this adapter's rounded, disk-cached options and
        // placeholder are not passed for them.
        DisplayImageOptions displayOptionsToApply = adapter.isLiveWallpaper(position) ? null : displayOptions;
        Drawable drawable = holder.thumbnail.getDrawable();
        String url = adapter.getWallpaperPath(position);
        String tag = (String) holder.thumbnail.getTag();

        // Skips the load only when the tag equals this path and the thumbnail holds a drawable
        // that is not the placeholder instance.
        if (TextUtils.isEmpty(tag) || !tag.equals(url) || drawable == null || drawable.equals(placeholderDrawable)) {

            ImageLoaderHelper.getInstance().displayImage(adapter.getWallpaperPath(position),
                    new ImageViewAware(holder.thumbnail), displayOptionsToApply, imageSize, null,
                    null);

        }
        // Stores the path after every bind so the next bind of this view can compare against it.
        holder.thumbnail.setTag(url);
    }

    /**
     * Builds the holder only for a fresh view, then measures with spec 0 (UNSPECIFIED) and binds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WallpaperViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_wallpaper_gridview_item, parent, false);
            holder = new WallpaperViewHolder();
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.tag);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);
            convertView.setTag(holder);
        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }

        convertView.measure(0, 0);
        bindItem(holder, position);
        return convertView;
    }

    private class WallpaperViewHolder {
        ImageView tagIcon;
        ImageView thumbnail;
        CheckBox selectBox;
        View shadeView;// Used for selection
        View topEmptyView;// 增加第一排顶部空白区域
    }

    /**
     * Uses the same test as isItemSelectable, walking all items on each call; for example, eight
     * wallpapers with one selected and two live give 5.
     */
    @Override
    public int getHeaderCount() {
        // Number of items that are neither in use nor live wallpapers
        WallpaperAdapter adapter = (WallpaperAdapter) dataSource;
        int nonVideoCount = 0;
        for (int i = 0; i < getCount(); i++) {
            if (!adapter.isSelected(i) && !adapter.isLiveWallpaper(i)) {
                nonVideoCount++;
            }
        }
        return nonVideoCount;
    }
}
