package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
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
 * Grid adapter over wallpaper data. Downloaded state is matched by file MD5 rather than by ID.
 */
public class FavoriteWallpaperGridAdapter extends SetBackedAdapter {

    private ArrayList<WallpaperData> items = new ArrayList<WallpaperData>();
    /**
     * Null or empty means no wallpaper counts as downloaded.
     */
    private ArrayList<String> checkedMd5s;
    private ImageSize imageSize;
    private Drawable defaultDrawable;
    private DisplayImageOptions displayOptions;

    public FavoriteWallpaperGridAdapter(Context context) {
        super(context);
        int imgWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        int imgHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_189_dp);
        imageSize = new ImageSize(imgWidth, imgHeight);

        defaultDrawable = context.getResources().getDrawable(R.drawable.bg_image_default);
        int radius = this.context.getResources().getDimensionPixelOffset(
                R.dimen.common_image_corner_radius);
        displayOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new RoundedBitmapDisplayer(radius))
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable)
                        .showImageOnLoading(defaultDrawable).build();
    }

    /**
     * A null inner wallpaper returns before any view is touched, so the cell keeps its previous
     * content.
     */
    private void bindView(WallpaperViewHolder holder, final int position) {
        Wallpaper wallpaper = getWallpaper(position).getWallpaper();
        if (wallpaper == null) {
            return;
        }
        dispatchEvent(wallpaper);
        // Only positions 0, 1 and 2 show the top spacer. Every other position hides it explicitly,
        // because recycled cells may carry it.
        if (0 == position || 1 == position || 2 == position) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
        }

        if (editable) {
            holder.tagView.setVisibility(View.GONE);
        } else if (isDownloaded(wallpaper)) {
            holder.tagView.setVisibility(View.GONE);
            holder.tagView.setImageResource(R.drawable.tag_downloaded);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        if (editable) {
            // Selection holds WallpaperData entries, not the inner Wallpaper, so the lookup uses
            // getWallpaper(position).
            if (selectedItems.contains(getWallpaper(position))) {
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

        // bind image
        Drawable currentdDrawable = holder.image.getDrawable();
        String iconUrl = wallpaper.getThumbNail();
        String tag = (String) holder.image.getTag();
        // The image reloads only on a URL change, a missing drawable or a still-shown placeholder,
        // the same rule the theme grid uses.
        if (TextUtils.isEmpty(tag) || !tag.equals(iconUrl) || currentdDrawable == null
                || currentdDrawable.equals(defaultDrawable)) {
            ImageLoaderHelper.getInstance().displayImage(iconUrl, new ImageViewAware(holder.image),
                    displayOptions, imageSize, null, null);
        }
        // The tag is set after the check so the next bind compares against this thumbnail URL.
        holder.image.setTag(iconUrl);
    }

    /**
     * A wallpaper with an empty or null MD5 never counts as downloaded, even when the list is
     * non-empty.
     */
    private boolean isDownloaded(Wallpaper wallpaper) {
        if (checkedMd5s != null) {
            if (checkedMd5s.size() < 1) {
                return false;
            } else {
                String md5 = wallpaper.getFileMd5();
                if (!TextUtils.isEmpty(md5) && checkedMd5s.contains(md5)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class WallpaperViewHolder {
        ImageView tagView;
        ImageView image;
        CheckBox checkBox;
        View shadeView;
        View topEmptyView;

    }

    public void setCheckedMd5s(ArrayList<String> mds) {
        checkedMd5s = mds;
        notifyDataSetChanged();
    }

    /**
     * reset true replaces the items and false appends. In edit mode with everything selected,
     * appended items join the selection; an empty grid with an empty selection also matches this
     * case.
     */
    public void setData(boolean reset, List<WallpaperData> data) {
        if (reset) {
            items.clear();
        }
        // Null or empty data still notifies, so a reset with no data clears the grid.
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

    public WallpaperData getWallpaper(int position) {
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
        return getWallpaper(position);
    }

    @Override
    public boolean isItemSelectable(int type) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WallpaperViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_wallpaper_gridview_item, parent, false);
            holder = new WallpaperViewHolder();
            holder.tagView = (ImageView) convertView.findViewById(R.id.tag);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectcheckoutbox);
            holder.shadeView = convertView.findViewById(R.id.shade_view);
            holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);
            convertView.setTag(holder);
        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }

        // measure the item view before binding it
        convertView.measure(0, 0);
        bindView(holder, position);
        return convertView;
    }

}
