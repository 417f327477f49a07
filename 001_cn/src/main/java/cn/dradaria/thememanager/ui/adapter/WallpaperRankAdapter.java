/*
 * Shows a ranked wallpaper list as rows of three thumbnails taken from the first RankGroup. The
 * first row carries rank badges, and a downloaded tag marks items whose MD5 appears in the
 * downloaded list. getCount turns the item count into a row count, and getView builds or recycles
 * a row and hands each filled cell to bindGridItem. bindGridItem reports the item through
 * dispatchValue, loads its thumbnail with the shared image loader and wires a click that opens the
 * detail screen through openRankItem. Each ImageView's tag caches the URL last loaded into it, so
 * rebinding a recycled cell skips reloading the same image. setGroups and setDownloadedMd5s
 * replace state and refresh the list.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WallpaperRankAdapter extends GenericAdapter<Wallpaper> {
    /**
     * The activity launches the detail screen. The context field is its application context, used
     * for resources and inflation.
     */
    private Activity activity;
    private Context context;
    private DisplayImageOptions displayOptions;
    private int itemMargin = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Only the first group is read when counting, binding and opening items.
     */
    private ArrayList<WallpaperRankAdapter.RankGroup> groups;
    private int rankType;
    /**
     * MD5s of wallpapers already downloaded. setDownloadedMd5s may replace this list with null,
     * which isDownloaded tolerates.
     */
    private ArrayList<String> downloadedMd5s = new ArrayList<String>();

    public WallpaperRankAdapter(Activity activity, int rankType) {
        super();
        this.activity = activity;
        this.rankType = rankType;
        context = activity.getApplicationContext();
        // Pixel sizes are read once here: the gap between cells, then the fixed width and height
        // of each cell.
        itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
        itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.nt_189_dp);
        // Thumbnails are cached in memory and on disk, decoded as RGB_565 and drawn with rounded
        // corners. The default background shows while loading, on failure and when there is no
        // URL.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(context.getResources()
                        .getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.bg_image_default)
                .showImageOnFail(R.drawable.bg_image_default).showImageOnLoading(R.drawable.bg_image_default).build();
    }

    /**
     * Two types are declared so that the value 1 returned by getItemViewType lies within 0 to
     * getViewTypeCount() - 1, as ListView requires.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Every row, the first included, uses the three-column grid layout.
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            // Header layout: fills at most the first three items into its three large slots, and
            // fewer when the group is shorter.
            case 0: {
                if (view == null) {
                    RankHeaderHolder holder = new RankHeaderHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.wallpaper_rank_header, null);
                    bindHeaderViews(view, holder);
                    view.setTag(holder);
                }
                RankHeaderHolder holder = (RankHeaderHolder) view.getTag();
                if (groups.get(0).items.size() < 3) {
                    for (int i = 0; i < groups.get(0).items.size(); i++) {
                        bindHeaderItem(holder, i);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        bindHeaderItem(holder, i);
                    }
                }
                break;
            }
            case 1: {
                // A fresh row gets three cells of fixed size. The first two carry an end margin as
                // the gap, and every cell gets a top margin. The inflated row root is cast to
                // LinearLayout, so list_grid_row must have one at its root.
                if (view == null) {
                    RankRowHolder rowHolder = new RankRowHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.list_grid_row, null);
                    for (int i = 0; i < 3; i++) {
                        View v = LayoutInflater.from(context).inflate(R.layout.more_wallpaper_list_item, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                        if (i != 2) {
                            lp.setMarginEnd(itemMargin);
                        }
                        lp.topMargin = itemMargin;
                        v.setLayoutParams(lp);
                        RankItemHolder holder = new RankItemHolder();
                        holder.imageView = (ImageView) v.findViewById(R.id.grid_item_image);
                        holder.tagView = (ImageView) v.findViewById(R.id.grid_item_tag);
                        holder.rankTagView = (ImageView) v.findViewById(R.id.iv_rank_tag);
                        v.setTag(holder);
                        ((LinearLayout) view).addView(v);
                        rowHolder.holders.add(holder);
                    }
                    view.setTag(rowHolder);
                }
                // Row position covers item indices position*3 to position*3+2. For example, row 2
                // covers items 6, 7 and 8, placed in cells 6%3=0, 1 and 2.
                int startIndex = position * 3;
                int endIndex = startIndex + 3;
                for (int m = startIndex; m < endIndex; ++m) {
                    int itemIndex = m % 3;
                    LinearLayout layout = (LinearLayout) view;
                    View childView = layout.getChildAt(itemIndex);
                    // Cells past the end of the list are set INVISIBLE so they keep their space.
                    // With 7 items, row 2 shows item 6 and hides cells 1 and 2.
                    if (m < groups.get(0).items.size()) {
                        childView.setVisibility(View.VISIBLE);
                        RankItemHolder holder = (RankItemHolder) childView.getTag();
                        // The first row carries the top-three rank badges
                        if (position == 0) {
                            holder.rankTagView.setVisibility(View.VISIBLE);
                            if (m == 0) {
                                holder.rankTagView.setImageResource(R.drawable.bg_rank_first);
                            } else if (m == 1) {
                                holder.rankTagView.setImageResource(R.drawable.bg_rank_second);
                            } else if (m == 2) {
                                holder.rankTagView.setImageResource(R.drawable.bg_rank_third);
                            }
                        } else {
                            // A recycled cell may still show a badge from row 0, so every other
                            // row must hide it explicitly.
                            holder.rankTagView.setVisibility(View.GONE);
                        }
                        bindGridItem(0, m, holder);
                    } else {
                        childView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
            default:
                break;
        }
        return view;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // The row count rounds up: 7 items give ceil(7/3) = 3 rows, the last one partly filled.
        // Any missing group or list, or an empty one, yields 0.
        if (groups == null || groups.isEmpty() || groups.get(0) == null || groups.get(0).items == null
                || groups.get(0).items.size() == 0) {
            ThemeLog.infoAlways("WallpaperRankAdapter", "getCount   count is 0");
            return 0;
        } else {
            return (int) Math.ceil(groups.get(0).items.size() * 1.0f / 3);
        }
    }

    /**
     * Matches on the wallpaper's file MD5. An empty or missing MD5, or a null or empty list, never
     * counts as downloaded.
     */
    private boolean isDownloaded(Wallpaper item) {
        if (downloadedMd5s == null) {
            return false;
        }
        if (downloadedMd5s.size() < 1) {
            return false;
        }
        String itemId = item.getFileMd5();
        if (!TextUtils.isEmpty(itemId) && downloadedMd5s.contains(itemId)) {
            return true;
        }
        return false;
    }

    /**
     * Both setters store the list passed in, not a copy, and then refresh the list view.
     */
    public void setGroups(ArrayList<WallpaperRankAdapter.RankGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setDownloadedMd5s(ArrayList<String> downloadedMd5s) {
        this.downloadedMd5s = downloadedMd5s;
        notifyDataSetChanged();
    }

    /**
     * Holds one ranked list. Each WallpaperData wraps the Wallpaper shown in a cell.
     */
    public static class RankGroup {
        public ArrayList<WallpaperData> items;
    }

    private static class RankTopHolder {
        public ImageView imageView;
        public ImageView tagView;
        public RelativeLayout layout;
    }

    /**
     * The constructor creates all three slot holders up front, so bindHeaderViews can fill their
     * fields directly.
     */
    private static class RankHeaderHolder {
        public RankTopHolder[] rankItems;
        public ImageView blurBackground;

        RankHeaderHolder() {
            rankItems = new RankTopHolder[3];
            for (int i = 0; i < 3; i++) {
                rankItems[i] = new RankTopHolder();
            }
        }
    }

    private static class RankItemHolder {
        public ImageView imageView;
        public ImageView tagView;
        public ImageView rankTagView;
    }

    /**
     * Load callback for header slots. It holds the header holder weakly so a pending load does not
     * keep it reachable, and returns early once the holder is collected.
     */
    private static class RankImageListener implements ImageLoadingListener {
        private WeakReference<RankHeaderHolder> headerRef;
        private int position;

        public RankImageListener(RankHeaderHolder headerRef, int position) {
            this.position = position;
            this.headerRef = new WeakReference<RankHeaderHolder>(headerRef);
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // Clearing the tag on failure or cancel makes the next bind retry the load.
            if (view != null) {
                view.setTag(null);
            }
        }

        @Override
        public void onLoadingComplete(String loadedUrl, View view, Bitmap loadedBitmap) {
            if (headerRef.get() == null) {
                return;
            }
            // On success the slot image is set to FIT_XY, and the view's tag records the URL only
            // when a bitmap arrived. The first slot also reveals the blurred background.
            headerRef.get().rankItems[position].imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (view != null) {
                view.setTag(loadedBitmap == null ? null : loadedUrl);
            }
            if (position == 0) {
                headerRef.get().blurBackground.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if (view != null) {
                view.setTag(null);
            }
        }
    }

    /**
     * Holds the three cell holders of one grid row in cell order, matching the child indices of
     * the row.
     */
    private static class RankRowHolder {
        ArrayList<RankItemHolder> holders;

        RankRowHolder() {
            holders = new ArrayList<RankItemHolder>();
        }
    }

    private void openRankItem(int position, int rankType) {
        // Rank type 1 maps to the hot ranking, and any other value maps to the new ranking.
        WallpaperDetailManager.DataType dataType = 1 == rankType ? WallpaperDetailManager.DataType.RANK_HOT
                : WallpaperDetailManager.DataType.RANK_NEW;
        // Returns when the group data is missing. The position itself is not range-checked, and an
        // index past the list throws.
        if (groups == null || groups.isEmpty() || groups.get(0) == null || groups.get(0).items == null) {
            ThemeLog.infoAlways("WallpaperRankAdapter", "onClick: mData is null or content is null");
            return;
        }
        // The entity carries the clicked position plus the resource ids collected from every item
        // in group 0.
        WallpaperDetailEntity entity = new WallpaperDetailEntity(dataType, position, null,
                CommonUtil.collectResIds(groups.get(0).items), 0, 0);
        entity.setRankType(rankType);
        Wallpaper item = groups.get(0).items.get(position).getWallpaper();
        entity.setResInfo(item.getResInfoBean());
        entity.setResSetInfo(item.getResSetInfoBean());
        // The where-bean gets the fixed code "12" together with the position held in the item's
        // own where-bean.
        entity.setResWhere(new ResWhereBean("12",item.getResWhereBean().getPosition()));
        CommonUtil.startWallpaperDetail(activity, entity);
    }

    /**
     * Looks up the three header slots and the blur background once per inflated header. Slot i
     * maps to the rank i+1 views.
     */
    private void bindHeaderViews(View view, RankHeaderHolder holder) {
        holder.blurBackground = (ImageView) view.findViewById(R.id.rank1_bg_blur);
        holder.rankItems[0].imageView = (ImageView) view.findViewById(R.id.rank1_img);
        holder.rankItems[0].tagView = (ImageView) view.findViewById(R.id.rank_tag_rank1);
        holder.rankItems[0].layout = (RelativeLayout) view.findViewById(R.id.rank1_rlay);

        holder.rankItems[1].imageView = (ImageView) view.findViewById(R.id.rank2_img);
        holder.rankItems[1].tagView = (ImageView) view.findViewById(R.id.rank_tag_rank2);
        holder.rankItems[1].layout = (RelativeLayout) view.findViewById(R.id.rank2_rlay);

        holder.rankItems[2].imageView = (ImageView) view.findViewById(R.id.rank3_img);
        holder.rankItems[2].tagView = (ImageView) view.findViewById(R.id.rank_tag_rank3);
        holder.rankItems[2].layout = (RelativeLayout) view.findViewById(R.id.rank3_rlay);
    }

    private void bindHeaderItem(RankHeaderHolder holder, final int index) {
        // Each bind reports the item to the tracker via dispatchValue, including rebinds of a
        // recycled view.
        final Wallpaper item = groups.get(0).items.get(index).getWallpaper();
        dispatchValue(item);
        holder.rankItems[index].layout.setVisibility(View.VISIBLE);
        if (isDownloaded(item)) {
            holder.rankItems[index].tagView.setVisibility(View.VISIBLE);
            holder.rankItems[index].tagView.setImageResource(R.drawable.tag_downloaded);
        } else {
            holder.rankItems[index].tagView.setVisibility(View.GONE);
        }
        String url = item.getThumbNail();
        Object tag = holder.rankItems[index].imageView.getTag();
        // The view's tag holds the URL already loaded into it
        if (tag == null || !tag.equals(url)) {
            ImageLoaderHelper.getInstance().displayImage(url, holder.rankItems[index].imageView, displayOptions,
                    new RankImageListener(holder, index));
        }
        // A new listener replaces the old one on each bind. It captures this item and index, so a
        // recycled view opens the entry it currently shows.
        holder.rankItems[index].layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when CommonUtil reports a fast double click.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                openRankItem(index, rankType);
                if (item != null) {
                    BigDataReporter.reportResClick(item.putResSetInfoAndResInfo2Map());
                }
            }
        });
    }

    /**
     * Follows the same steps as bindHeaderItem for one grid cell: report the item, set the
     * downloaded tag, load the thumbnail unless the tag already holds this URL, and set up click
     * handling.
     */
    public void bindGridItem(int groupIndex, final int index, RankItemHolder holder) {
        final Wallpaper item = groups.get(groupIndex).items.get(index).getWallpaper();
        dispatchValue(item);
        if (isDownloaded(item)) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setImageResource(R.drawable.tag_downloaded);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        String url = item.getThumbNail();
        Object tag = holder.imageView.getTag();
        // Skips the load when the view already shows this URL. For example, rebinding the same row
        // after notifyDataSetChanged reuses the loaded image.
        if (tag == null || !tag.equals(url)) {
            ImageLoaderHelper.getInstance().displayImage(url, holder.imageView, displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                            ThemeLog.info("WallpaperRankAdapter", "onLoadingComplete view = " + view);
                            if (view != null) {
                                // Records the URL only when a bitmap arrived, so a null result is
                                // retried on the next bind.
                                view.setTag(loadedBitmap == null ? null : imageUri);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ThemeLog.info("WallpaperRankAdapter", "onLoadingFailed view = " + view);
                            if (view != null) {
                                view.setTag(null);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            ThemeLog.info("WallpaperRankAdapter", "onLoadingCancelled view = " + view);
                            if (view != null) {
                                view.setTag(null);
                            }
                        }
                    });
        }
        // openRankItem looks up index in group 0, whatever groupIndex was given.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                openRankItem(index, rankType);
                if (item != null) {
                    BigDataReporter.reportResClick(item.putResSetInfoAndResInfo2Map());
                }
            }
        });
    }
}
