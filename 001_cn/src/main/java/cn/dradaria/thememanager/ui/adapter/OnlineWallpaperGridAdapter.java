package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class 壁纸列表适配器
 *
 */
public class OnlineWallpaperGridAdapter extends BaseListGridAdapter {
    private ArrayList<Wallpaper> wallpapers;
    // 被下载的壁纸列表
    private ArrayList<String> downloadedMd5s = new ArrayList<String>();
    
    // 2，搜索结果界面
    // 3，专题详情界面
    // 4，分类界面
    // 其它界面，比如推荐列表，精简壁纸列表，标签列表
    private int mode;
    private int subjectId;
    private int categoryId;
    private String keyword;

    /**
     * Thumbnails are decoded as RGB_565, which uses 2 bytes per pixel instead of 4. They are
     * scaled exactly to thumbSize. The default background is shown while loading, on failure and
     * for an empty URI.
     */
    private DisplayImageOptions displayOptions;
    private int itemWidth;
    private int itemHeight;
    private ImageSize thumbSize;

    public OnlineWallpaperGridAdapter(Context context, int columnCount, int subjectId, int categoryId) {
        super(context, columnCount);
        this.subjectId = subjectId;
        this.categoryId = categoryId;
        displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .displayer(new RoundedBitmapDisplayer(this.context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
        .showImageForEmptyUri(R.drawable.bg_image_default)
        .showImageOnFail(R.drawable.bg_image_default)
        .showImageOnLoading(R.drawable.bg_image_default)
        .build();
        
        int randerSpace = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_16_dp);
        int nMarginSpace = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
        // Spacing is set up before the fixed item size is read.
        computeSpacing(randerSpace, nMarginSpace);
        itemWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        itemHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_188_dp);

        // Images are decoded at cell size, so the loader never keeps full-size wallpapers for the
        // grid.
        thumbSize = new ImageSize(itemWidth, itemHeight);
    }

    private static class ItemHolder {
        ImageView image;
        ImageView tag;
    }

    @Override
    protected int getItemCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }

    /**
     * No refresh is triggered. Click handlers read mode when tapped, so a change applies to cells
     * already bound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void bindItem(final int position, View convertView) {
        ThemeLog.debug("ListGridWallpaperAdapter", "bindItemView position:" + position);
        final Wallpaper wallpaper = wallpapers.get(position);

        ItemHolder holder = (ItemHolder) convertView.getTag();

        dispatchValue(wallpaper);
        
        if (isDownloaded(wallpaper)) {// 检测是否被下载
            holder.tag.setImageResource(R.drawable.tag_downloaded);
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.GONE);
        }

        String imageUri = wallpaper.getThumbNail();
        // The image view's own tag holds the URI of the last successful load. The ItemHolder sits
        // on the parent item view, so the two tags do not clash.
        Object tag = holder.image.getTag();
        
        // Rebinding the same URI skips the reload and avoids a flicker on scroll.
        if ((tag == null) || (!tag.equals(imageUri))) {
            ImageLoaderHelper.getInstance().displayImage(imageUri, new ImageViewAware(holder.image),
                    displayOptions, thumbSize, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (view != null) {
                                // Clearing the tag on cancel or failure makes the next bind try
                                // the load again.
                                view.setTag(null);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ThemeLog.info("ListGridWallpaperAdapter", "onLoadingComplete");
                            if (view != null) {
                                // The URI is recorded only when a bitmap actually arrived.
                                view.setTag(loadedImage == null ? null : imageUri);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            ThemeLog.info("ListGridWallpaperAdapter", "onLoadingFailed view = "
                                    + view);
                            if (view != null) {
                                view.setTag(null);
                            }
                        }
                    }, null);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so the detail screen does not open twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                
                if (2 == mode) {
                    ThemeLog.info("ListGridWallpaperAdapter", "onClick: from Search Result");
                    // The ids of the whole list and the tapped position are both passed to the
                    // detail screen.
                    CommonUtil.startWallpaperSearchDetail(context, position,
                            CommonUtil.toIdList(wallpapers), keyword, wallpaper);
                    reportSearchClick(wallpaper.getId());
                }
                else if (4 == mode) {
                    ThemeLog.info("ListGridWallpaperAdapter", "onClick: from category");
                    CommonUtil.startWallpaperCategoryDetail(context, position, 
                            CommonUtil.toIdList(wallpapers), categoryId, wallpaper);
                } else if (3 == mode) {
                    ThemeLog.info("ListGridWallpaperAdapter", "onClick: from subject");
                    CommonUtil.startWallpaperSubjectDetail(context, position, CommonUtil.toIdList(wallpapers),
                            subjectId, wallpaper);
                } else {
                    CommonUtil.startWallpaperSubjectDetail(context, position, CommonUtil.toIdList(wallpapers),
                            0, wallpaper);
                }
                if (context != null && wallpaper != null) {
                    BigDataReporter.reportResClick(wallpaper.putResSetInfoAndResInfo2Map());
                }
            }
        });

    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View createItemView() {
        ThemeLog.debug("ListGridWallpaperAdapter", "createItemView");
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.more_wallpaper_list_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        ItemHolder holder = new ItemHolder();
        holder.image = (ImageView) view.findViewById(R.id.grid_item_image);
        holder.tag = (ImageView) view.findViewById(R.id.grid_item_tag);
        view.setTag(holder);
        return view;
    }

    /**
     * With a null or empty list, or a wallpaper with no MD5, the answer is always false.
     */
    private boolean isDownloaded(Wallpaper wallpaper) {
        if(null == downloadedMd5s) {
            return false;
        }
        if(downloadedMd5s.size()<1) {
            return false;
        }
        String md5 = wallpaper.getFileMd5();
        if(!TextUtils.isEmpty(md5) && downloadedMd5s.contains(md5)) {
            return true;
        }
        return false;
    }

    /**
     * The list is kept by reference, not copied. A null list shows an empty grid.
     */
    public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
        this.wallpapers = wallpapers;
        if(wallpapers!=null)
        ThemeLog.debug("ListGridWallpaperAdapter", "wallpaper size is "+wallpapers.size());
        notifyDataSetChanged();
    }

    /**
     * A null list is accepted; isDownloaded then reports nothing as downloaded.
     */
    public void setDownloadedMd5s(ArrayList<String> md5s) {
        this.downloadedMd5s = md5s;
        notifyDataSetChanged();
    }

    /**
     * The mode is checked again, so this reports only for search results. The keyword is sent as
     * it stands, even when null.
     */
    private void reportSearchClick(int wallpaperId) {
        if (2 == mode) {
            ThemeLog.info("ListGridWallpaperAdapter", "eventReport: search result");
            HashMap<String, String> attrs = new HashMap<String, String>();
            attrs.put("res_type", "res_wallpaper");
            attrs.put("res_id", "" + wallpaperId);
            attrs.put("keyword", keyword);
            StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(), "searchlist_click", attrs);
        }
    }
}
