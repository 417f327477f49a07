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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ui.adapter2.FontListAdapter;
import cn.dradaria.thememanager.ui.view.CircleProgressView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Grid of fonts backed by the base selection set. In edit mode only fonts that are neither in use
 * nor of a supported type can be selected.
 */
public class LocalFontGridAdapter extends SetBackedAdapter {

    /**
     * This single instance is what bindItem compares the thumbnail against to spot a row that is
     * still waiting for its preview.
     */
    private Drawable placeholderDrawable = new ColorDrawable(
            context.getResources().getColor(R.color.trans_bg));
    private DisplayImageOptions displayOptions;
    private DisplayImageOptions displayOptionsNoDisk;

    public LocalFontGridAdapter(Context context) {
        super(context);
        // RGB_565 has no alpha and halves memory against ARGB_8888: a 300x500 preview takes
        // 300,000 bytes instead of 600,000. Null stub images leave the view as it is while
        // loading, which is the placeholder that bindItem sets just before.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(null).showImageOnFail(null).showImageOnLoading(null).build();
        // These are the same options with the disk cache turned off. bindItem uses them for
        // supported-type fonts.
        displayOptionsNoDisk = new DisplayImageOptions.Builder().cloneFrom(displayOptions)
                .cacheOnDisk(false).build();
    }

    @Override
    public int getHeaderCount() {
        // This counts the selectable rows with the same test as isItemSelectable. For 5 fonts with
        // one in use and one of a supported type, it returns 3. Each call walks the whole list.
        FontListAdapter adapter = (FontListAdapter) dataSource;
        int headerCount = 0;
        for (int i = 0; i < getCount(); i++) {
            if (!adapter.isUsing(i) && !adapter.isSupportedType(i)) {
                headerCount++;
            }
        }
        return headerCount;
    }

    @Override
    public boolean isItemSelectable(int position) {
        return !((FontListAdapter) dataSource).isUsing(position)
                && !((FontListAdapter) dataSource).isSupportedType(position);
    }

    private void bindItem(final FontViewHolder holder, int position) {
        // Only position 0 gets the top spacer, and every other row must hide it again because
        // views are recycled.
        if (position == 0) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
        }
        FontListAdapter adapter = (FontListAdapter) dataSource;
        // set using tag
        if (!editable && adapter.isUsing(position)) {
            holder.usingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.usingIcon.setVisibility(View.GONE);
        }

        // set updateTag
        if (adapter.isFontInstalled(position)) {
            holder.updateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.updateIcon.setVisibility(View.GONE);
        }
        int downloadState = adapter.getDownloadState(position);
        // State 8 shows the waiting text. States -1 and 8 both hide the progress ring, and any
        // other state shows it with the current percent.
        if (downloadState == 8) {
            holder.waitDownloadView.setVisibility(View.VISIBLE);
        } else {
            holder.waitDownloadView.setVisibility(View.GONE);
        }
        if (downloadState == -1
                || downloadState == 8) {
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(adapter.getDownloadPercent(position));
        }
        // set title
        holder.titleView.setText(adapter.getTitle(position));
        if (editable && !adapter.isUsing(position) && !adapter.isSupportedType(position)) {
            Object item = adapter.getItem(position);
            // Removing and re-adding leaves the item selected, but both base hooks run on every
            // bind of a selected row.
            if (selectedItems.contains(item)) {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setChecked(true);
                holder.shadeView.setVisibility(View.VISIBLE);
                removeSelected(item);
                addSelected(item);
            } else {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.selectBox.setChecked(false);
                // An unchecked row stays shaded while its state is anything other than -1.
                if (downloadState != -1) {
                    holder.shadeView.setVisibility(View.VISIBLE);
                } else {
                    holder.shadeView.setVisibility(View.GONE);
                }
            }
            // Every branch sets alpha explicitly, because a recycled view may still carry the 0.3
            // dimming of an earlier row.
            setItemDimmed(holder, false);
        } else if (editable
                && (adapter.isUsing(position) || adapter.isSupportedType(position))) {
            holder.selectBox.setChecked(false);
            holder.selectBox.setVisibility(View.GONE);
            holder.shadeView.setVisibility(View.GONE);
            setItemDimmed(holder, true);
        } else {
            setItemDimmed(holder, false);
            holder.selectBox.setChecked(false);
            holder.selectBox.setVisibility(View.GONE);
            if (downloadState != -1) {
                holder.shadeView.setVisibility(View.VISIBLE);
            } else {
                holder.shadeView.setVisibility(View.GONE);
            }
        }

        DisplayImageOptions displayOptionsToApply = adapter.isSupportedType(position) ? displayOptionsNoDisk
                : displayOptions;
        Drawable drawable = holder.thumbnail.getDrawable();
        String tag = (String) holder.thumbnail.getTag();
        String url = adapter.getPreviewPath(position);
        // A load starts only when the view has no tag, holds another url, has no drawable, or
        // still shows the placeholder. So scrolling back over a loaded row does not reload it. The
        // placeholder goes in first so a recycled row never shows the previous font's preview.
        if (TextUtils.isEmpty(tag) || !tag.equals(url) || drawable == null
                || drawable.equals(placeholderDrawable)) {
            holder.thumbnail.setImageDrawable(placeholderDrawable);
            ImageLoaderHelper.getInstance().displayImage(adapter.getPreviewPath(position),
                    new ImageViewAware(holder.thumbnail), displayOptionsToApply);
        }
        // The tag is written after the check so that the next bind compares against this url.
        holder.thumbnail.setTag(url);
        // The background thumbnail is requested on every bind, without the options built above.
        ImageLoaderHelper.getInstance().displayImage(adapter.getThumbnailPath(position),
                new ImageViewAware(holder.thumbnailBg));
    }

    /**
     * Dimming sets alpha to 0.3 and restoring sets it to 1. The background image and the layout
     * always follow the same value.
     */
    private void setItemDimmed(FontViewHolder holder, boolean dimmed) {
        float alpha = 1f;
        if (dimmed) {
            // dim item
            alpha = 0.3f;
            holder.thumbnail.setAlpha(alpha);
            holder.titleView.setAlpha(alpha);
        } else {
            // recover dimmed item
            holder.titleView.setAlpha(alpha);
            holder.thumbnail.setAlpha(alpha);
        }
        holder.thumbnailBg.setAlpha(alpha);
        holder.layoutBg.setAlpha(alpha);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FontViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_font_gridview_item, parent, false);
            holder = new FontViewHolder();
            holder.usingIcon = (ImageView) convertView.findViewById(R.id.using_tag);
            holder.updateIcon = (ImageView) convertView.findViewById(R.id.updatetag);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumnail_image);
            holder.thumbnailBg = (ImageView) convertView.findViewById(R.id.thumnail_image_bg);
            holder.layoutBg = (RelativeLayout) convertView.findViewById(R.id.layout_bg);
            holder.waitDownloadView = (TextView) convertView.findViewById(R.id.wait_download_text);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.progressView = (CircleProgressView) convertView.findViewById(R.id.circleprogress);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the row is measured at its own wanted size
        // before binding.
        convertView.measure(0, 0);
        bindItem(holder, position);
        return convertView;
    }

    private class FontViewHolder {
        public RelativeLayout layoutBg;
        ImageView usingIcon;
        ImageView updateIcon;
        TextView titleView;
        TextView waitDownloadView;
        ImageView thumbnail;
        ImageView thumbnailBg;
        CheckBox selectBox;
        CircleProgressView progressView;
        View shadeView;
        View topEmptyView;// 增加第一排顶部空白区域
    }
}
