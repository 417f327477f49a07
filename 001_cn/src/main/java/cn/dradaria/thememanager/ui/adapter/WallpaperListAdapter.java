package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class WallpaperListAdapter extends BaseAdapter {

    private Context context;
    private List<LocalWallpaper> items;
    /**
     * A single placeholder instance shared by the loading, empty-URI and failure states of every
     * row.
     */
    private Drawable defaultDrawable;

    private DisplayImageOptions displayOptions;
    private ImageSize imageSize;

    public WallpaperListAdapter(Context context, List<LocalWallpaper> items) {
        this.context = context;
        this.items = items;

        // Passing a null theme to getDrawable loads the resource without applying any theme
        // attributes.
        defaultDrawable = context.getResources().getDrawable(R.drawable.bg_image_default, null);

        // Thumbnails are cached only in memory, not on disk, and RGB_565 stores two bytes per
        // pixel instead of the four used by ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(
                        this.context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageOnLoading(defaultDrawable)
                .build();

        // Converts the 106dp by 189dp thumbnail size to pixels, and the loader decodes each file
        // to that size.
        int imageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        int imageHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_189_dp);

        imageSize = new ImageSize(imageWidth, imageHeight);

    }

    @Override
    public int getCount() {
        // A null wallpaper list counts as empty, so no rows are shown.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WallpaperViewHolder holder;
        // Inflates a row only when no recycled view is offered, and otherwise reuses the holder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_local_wallpaper_item, null);
            holder = new WallpaperViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }

        LocalWallpaper item = (LocalWallpaper) getItem(position);

        ImageLoaderHelper.getInstance().displayImage("file://" + item.getFilePath(),
                    new ImageViewAware(holder.imageView), displayOptions, imageSize, null, null);
        return convertView;
    }

    /**
     * Caches the row's image view so rebinding a recycled row skips findViewById.
     */
    class WallpaperViewHolder {

        ImageView imageView;

        public WallpaperViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.image);
        }
    }
}
