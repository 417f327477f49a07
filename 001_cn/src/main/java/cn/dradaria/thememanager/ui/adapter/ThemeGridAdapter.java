/*
 * Binds theme thumbnails in a grid, reading each row's flags, download status, title and preview
 * URL from the inherited dataSource cast to the adapter2 ThemeGridAdapter. Outside edit mode a row
 * shows usage, update, wait-download, unpaid and progress indicators. In edit mode, themes that
 * are neither in use nor live get a checkbox and shade, while in-use and live ones are dimmed and
 * cannot be selected. Previews load through ImageLoaderHelper with rounded-corner options, and
 * live themes skip the disk cache. A row is reloaded only when its tag or drawable shows the
 * current URL is not already displayed.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ThemeGridAdapter extends SetBackedAdapter {


    /**
     * Target decode size for previews, taken from dimension resources and passed to every
     * displayImage call as imageSize.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private DisplayImageOptions displayOptions;
    private DisplayImageOptions displayOptionsNoDisk;
    /**
     * One shared instance is used for empty URI, failure and loading, so bindItem can spot a
     * still-loading or failed thumbnail by comparing against it.
     */
    private Drawable placeholderDrawable;
    private ImageSize imageSize;

    public ThemeGridAdapter(Context context) {
        super(context);

        itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.nt_174_dp);
        imageSize = new ImageSize(itemWidth, itemHeight);
        placeholderDrawable = new ColorDrawable(context.getResources().getColor(R.color.grid_item_default_color));
        // Previews are cached in memory and on disk, decoded as RGB_565, scaled exactly to
        // imageSize and drawn with the common corner radius.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius))).showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable).showImageOnLoading(placeholderDrawable).build();

        // Same options with disk caching turned off; used only for live-type rows.
        displayOptionsNoDisk = new DisplayImageOptions.Builder().cloneFrom(displayOptions)
                .cacheOnDisk(false).build();
    }

    /**
     * In-use and live themes are excluded, matching the rows that bindItem gives no checkbox in
     * edit mode.
     */
    @Override
    public boolean isItemSelectable(int position) {
        return !((cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter) dataSource).isUsing(position)
                && !((cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter) dataSource).isLiveType(position);
    }

    /**
     * Counts selectable rows using the same test as isItemSelectable, walking every item on each
     * call. For example, five themes with one in use and one live give 3.
     */
    @Override
    public int getHeaderCount() {
        cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter adapter = (cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter) dataSource;
        int headerCount = 0;
        for (int i = 0; i < getCount(); i++) {
            if (!adapter.isUsing(i) && !adapter.isLiveType(i)) {
                headerCount++;
            }
        }
        return headerCount;
    }

    private void bindItem(final ThemeViewHolder holder, int position) {
        cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter adapter = (cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter) dataSource;
        // set using tag
        if (!editable && adapter.isUsing(position)) {
            holder.tagIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tagIcon.setVisibility(View.GONE);
        }
        // Status 8 shows the wait-download text, and status -1 allows the update icon. Both 8 and
        // -1 hide the progress ring; any other status shows it with the download percent.
        int beanStatus = adapter.getBeanStatus(position);
        if (beanStatus == 8) {
            holder.waitDownloadView.setVisibility(View.VISIBLE);
        } else {
            holder.waitDownloadView.setVisibility(View.GONE);
        }
        // set updateTag
        if (beanStatus == -1 && !editable && adapter.isRemovable(position)) {
            holder.updateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.updateIcon.setVisibility(View.GONE);
        }
        // The unpaid label needs both paid and locked.
        if (adapter.isPaid(position) && adapter.isLocked(position)) {
            holder.unpayView.setVisibility(View.VISIBLE);
        } else {
            holder.unpayView.setVisibility(View.GONE);
        }
        if (beanStatus == -1
                || beanStatus == 8) {
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(adapter.getDownloadPercent(position));
        }

        // set title
        holder.titleView.setText(adapter.getTitle(position));
        // There are three cases: an editable selectable row gets a checkbox, an editable in-use or
        // live row is dimmed with no checkbox, and a non-editable row has neither. Each case sets
        // selectBox, shadeView and alpha, so recycled rows are reset.
        if (editable && !adapter.isUsing(position) && !adapter.isLiveType(position)) {
            Object item = adapter.getItem(position);
            if (selectedItems.contains(item)) {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setChecked(true);
                holder.shadeView.setVisibility(View.VISIBLE);
                // Runs removeSelected then addSelected for an item already in selectedItems, so
                // those inherited methods run again on each bind of a checked row.
                removeSelected(item);
                addSelected(item);
            } else {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setChecked(false);
                // Unchecked rows still show the shade whenever the status is anything but -1.
                if (beanStatus != -1) {
                    holder.shadeView.setVisibility(View.VISIBLE);
                } else {
                    holder.shadeView.setVisibility(View.GONE);
                }
            }
            setItemDimmed(holder, false);
        } else if (editable
                && (adapter
                        .isUsing(position) || adapter.isLiveType(position))) {
            holder.selectBox.setChecked(false);
            holder.selectBox.setVisibility(View.GONE);
            holder.shadeView.setVisibility(View.GONE);
            setItemDimmed(holder, true);
        } else {
            setItemDimmed(holder, false);
            holder.selectBox.setChecked(false);
            holder.selectBox.setVisibility(View.GONE);
            if (beanStatus != -1) {
                holder.shadeView.setVisibility(View.VISIBLE);
            } else {
                holder.shadeView.setVisibility(View.GONE);
            }
        }

        // Only live themes use the options without disk caching.
        DisplayImageOptions displayOptionsToApply = adapter.isLiveType(position) ? displayOptionsNoDisk
                : displayOptions;
        Drawable drawable = holder.thumbnail.getDrawable();

        String url = adapter.getPreviewUrl(position);
        String tag = (String) holder.thumbnail.getTag();
        // Reloads unless the tag already equals this URL and the thumbnail holds a drawable other
        // than the placeholder. Drawable does not override equals, so the last test is an identity
        // check against the shared placeholder. A rebound row that already shows its loaded
        // preview is left alone.
        if (TextUtils.isEmpty(tag) || !tag.equals(url) || drawable == null|| drawable.equals(placeholderDrawable)) {
            ImageLoaderHelper.getInstance().displayImage(adapter.getPreviewUrl(position),
                    new ImageViewAware(holder.thumbnail), displayOptionsToApply, imageSize,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The logged URL is the view's tag at callback time, which bindItem
                            // sets to the new URL right after starting the load.
                            ThemeLog.debug("MyThemeGridViewAdapter", "onLoadingStarted url: "
                                    + (String) view.getTag() + " @time: "
                                    + System.currentTimeMillis());
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            ThemeLog.debug("MyThemeGridViewAdapter", "onLoadingFailed url: "
                                    + (String) view.getTag() + " @time: "
                                    + System.currentTimeMillis());
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            ThemeLog.debug("MyThemeGridViewAdapter", "onLoadingComplete url: "
                                    + (String) view.getTag() + " @time: "
                                    + System.currentTimeMillis());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    }, null);
        }
        // Recording the URL after every bind lets the next bind of this view skip the reload.
        holder.thumbnail.setTag(url);
    }

    /**
     * Alpha 0.3 marks rows that cannot be chosen in edit mode; the other case restores full
     * opacity.
     */
    private void setItemDimmed(ThemeViewHolder holder, boolean dimmed) {
        if (dimmed) {
            // dim item
            holder.thumbnail.setAlpha(0.3f);
            holder.titleView.setAlpha(0.3f);
        } else {
            // recover dimmed item
            holder.titleView.setAlpha(1f);
            holder.thumbnail.setAlpha(1f);
        }
    }

    /**
     * Inflates and builds a holder only when no recycled view is passed, otherwise reuses the
     * holder stored as its tag. It then measures with spec 0 (UNSPECIFIED) and binds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_theme_gridview_item, parent, false);
            holder = new ThemeViewHolder();
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.tag);
            holder.updateIcon = (ImageView) convertView.findViewById(R.id.updatetag);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.waitDownloadView = (TextView) convertView.findViewById(R.id.wait_download_text);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.unpayView = (TextView) convertView.findViewById(R.id.tv_unpay);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.progressView = (CircleProgressView) convertView.findViewById(R.id.circleprogress);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        convertView.measure(0, 0);
        bindItem(holder, position);
        return convertView;
    }

    private class ThemeViewHolder {
        ImageView tagIcon;
        ImageView updateIcon;
        TextView titleView;
        TextView waitDownloadView;
        TextView unpayView;
        ImageView thumbnail;
        CheckBox selectBox;
        CircleProgressView progressView;
        View shadeView;
    }
}
