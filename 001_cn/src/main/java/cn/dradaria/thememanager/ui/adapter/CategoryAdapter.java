/*
 * Shows categories in a list, each as a rounded image loaded through Universal Image Loader, or as
 * its name when it has no icon URL. setCategories copies the non-null categories into the
 * adapter's own list, tags each with a ResWhereBean built from the where string, and refreshes the
 * list. getView reads that list, reuses a CategoryHolder kept in the row tag, and passes each
 * bound category to dispatchEvent.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends CallbackAdapter {

    private Context                   context;
    private DisplayImageOptions       imageOptions;
    private List<Category> items;


    public CategoryAdapter(Context context) {
        this.context = context;
        // Shared image options: memory and disk caching, RGB_565 bitmaps, exact scaling and
        // corners rounded by the common_image_corner_radius dimension.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(this.context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public void setCategories(List<Category> categories, String where) {
        // The list is created once and cleared on later calls, so the adapter keeps its own list
        // apart from the caller's; a null argument leaves it empty.
        if (items == null) {
            items = new ArrayList<Category>();
        } else {
            items.clear();
        }
        if (categories != null) {
            for (Category category : categories) {
                if(category!=null){
                    // Each category is changed in place, so the caller's objects carry the same
                    // ResWhereBean.
                    category.setResWhereBean(new ResWhereBean(where));
                    items.add(category);
                }

            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Returns null before setCategories has run.
     */
    @Override
    public Object getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        View view;
        if (convertView == null) {
            holder = new CategoryHolder();
            view = LayoutInflater.from(context).inflate(R.layout.category_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.category_item_image);
            holder.title = (TextView) view.findViewById(R.id.category_item_title);
            view.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
            view = convertView;
        }

        Category category = items.get(position);
        // dispatchEvent runs on every bind, including rebinds of recycled rows, so it can fire
        // more than once for the same category.
        dispatchEvent(category);
        String iconUrl = category.getIconUrl();
        ThemeLog.debug("CategoryAdapter", category.getName() + ": " + category.getIconUrl());
        // Title and image are shown one at a time; a row recycled from the other case has both
        // visibilities switched here.
        if (TextUtils.isEmpty(iconUrl)) {
            holder.title.setText(category.getName());
            holder.title.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getInstance().displayImage(iconUrl,
                    new ImageViewAware(holder.icon), imageOptions, null);
        }
        return view;
    }

    private class CategoryHolder {
        ImageView icon;
        TextView  title;
    }

}
