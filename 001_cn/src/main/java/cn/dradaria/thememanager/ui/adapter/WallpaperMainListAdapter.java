package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.CardType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.activity.MoreWallpaperActivity;
import cn.dradaria.thememanager.ui.activity.WallpaperSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens the subject list into ListView rows. Each list card becomes one title row followed by
 * grid rows of up to three wallpapers, and banners and half banners take one row each.
 */
public class WallpaperMainListAdapter extends CallbackAdapter {

    private static final String TAG = "WallPaperAdapter";
    private Context context;
    private ArrayList<WallpaperItem> items;
    private boolean reportEnabled;

    private DisplayImageOptions gridImageOptions;
    private DisplayImageOptions bannerImageOptions;
    private ArrayList<String> downloadedMd5s;
    private Drawable defaultDrawable;

    private ArrayList<SubjectModel> cardList;
    private int gridSpacing = 0;
    private int gridItemWidth = 0;
    private Activity activity;

    public WallpaperMainListAdapter(Activity act) {
        activity = act;
        // The application context is used for resources and inflation. The activity is kept for
        // starting screens and for the banner helper.
        context = activity.getApplicationContext();
        gridSpacing = context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
        gridItemWidth = context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        initOptions();
    }


    private void initOptions() {
        initGridImageOptions();
        initBannerImageOptions();
    }

    /**
     * One flattened list row. title, hasMore and subject are used by title rows. items holds one
     * to three wallpapers for grid rows, and the banner entries for banner rows. position is the
     * index of the source subject.
     */
    public static class WallpaperItem {
        public static final int TYPE_CARD = 0;
        public static final int TYPE_GRID = 1;
        public static final int TYPE_BANNER = 2;
        public static final int TYPE_HALF_BANNER = 3;
        /**
         * Must stay equal to the number of type constants, which must be 0..TYPES-1.
         * getViewTypeCount returns it, and ListView recycles convertViews per type.
         */
        public static final int TYPES = 4;

        public int type;
        public String title;
        public ArrayList<Object> items;
        public int position;
        public boolean hasMore;
        public SubjectDetailModel subject;
        public int rowIndex;
        public int dataIndex;
    }

    private static class TitleHolder {
        public View itemView;
        public TextView titleView;
        public TextView moreView;
    }

    private static class GridRowHolder {
        ArrayList<GridItemHolder> gridHolders = new ArrayList<GridItemHolder>();
    }

    private static class GridItemHolder {
        public RelativeLayout rowLayout;
        public ImageView thumbView;
        public ImageView tagView;
    }

    private static class BannerHolder {
        public ThemeImageBadger badger;
    }

    private static class HalfBannerHolder {
        public ThemeImageBadger leftBadger;
        public ThemeImageBadger rightBadger;
    }

    /**
     * Returns the full item list of a list card, or null when the subject is filtered out, has no
     * cards, is not a list card, or its first collection is empty.
     */
    private ArrayList<Object> getCardContents(int index) {
        if (cardList == null) {
            return null;
        }
        SubjectModel model = cardList.get(index);
        if (model == null || model.getSubject() == null || model.getSubject().getPosition() <= 0) {
            return null;
        }
        SubjectCard item = model.getSubject();
        ArrayList<ContentCollection> contentCollections = item.getCards();
        if (contentCollections == null || contentCollections.size() <= 0) {
            return null;
        }
        CardType cardType = item.getStyle();
        if (CardType.LIST_CARD == cardType) {
            ContentCollection collection = contentCollections.get(0);
            if (collection == null || collection.getItems() == null
                    || collection.getItems().size() < 1) {
                return null;
            }
            return collection.getItems();
        }
        return null;
    }

    private void bindGridRow(final int dataIndex, final int rowIndex,
                             ArrayList<Object> list, final ArrayList<GridItemHolder> holders, final int subjectId) {
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            // Entries that are not WallpaperData are skipped, so their cell is not rebound here.
            if (!(object instanceof WallpaperData)) {
                continue;
            }
            final int position = i;
            WallpaperData data = (WallpaperData) object;
            final Wallpaper wallpaper = data.getWallpaper();
            reportItem(wallpaper);
            GridItemHolder holder = holders.get(i);
            // The downloaded tag is set or cleared on every bind, so a recycled cell never keeps a
            // stale tag.
            if (isDownloaded(wallpaper)) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.tag_downloaded);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            String imageUrl = wallpaper.getThumbNail();
            ImageLoaderHelper.getInstance().displayImage(imageUrl, new ImageViewAware(holder.thumbView), gridImageOptions);
            // The URL is stored on the view as a tag next to the image request.
            holder.thumbView.setTag(imageUrl);
            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops a second tap that arrives too soon, so only one detail screen is
                    // started.
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    // index of the clicked wallpaper within the whole card
                    int from_index = position + rowIndex * 3;
                    ArrayList<Object> contents = getCardContents(dataIndex);
                    CommonUtil.startWallpaperSubjectDetail(context, from_index, CommonUtil.toIdListFromObjects(contents), subjectId, wallpaper);
                    if (null != activity) {
                        BigDataReporter.reportResClick(wallpaper.putResSetInfoAndResInfo2Map());
                    }
                }
            });
        }
    }

    private void bindBanner(int position, BannerHolder holder) {
        ArrayList<Object> contentList = items.get(position).items;
        if (contentList == null || contentList.size() <= 0) {
            ThemeLog.infoAlways(TAG, "setBanner1Item  Error, contents is empty");
            return;
        }

        Object object = contentList.get(0);
        if (!(object instanceof ResSetDataBean)) {
            return;
        }

        ResSetDataBean resSetBean = (ResSetDataBean) object;
        // The location and position are written onto the bean before reportItem, so the reported
        // event carries them.
        resSetBean.getResWhereBean().setResWhere("10");
        resSetBean.getResWhereBean().setPosition(items.get(position).position);
        reportItem(resSetBean);
        String url = resSetBean.getThumbUrl();

        BannerHelper.bindItem(activity, CardType.WHOLE_BAR_BANNER, resSetBean, holder.badger, url, bannerImageOptions, defaultDrawable);
        // The listener tells the halves apart by view id, so one instance can serve every badger
        // in the row.
        ItemClickListener listener = new ItemClickListener(position);
        holder.badger.setOnClickListener(listener);
    }

    private void bindHalfBanner(int position, HalfBannerHolder holder) {
        ArrayList<Object> contentList = items.get(position).items;
        // Both halves are read unconditionally below, so fewer than two entries skips binding.
        if (contentList == null || contentList.size() <= 1) {
            ThemeLog.infoAlways(TAG, "setBanner2Item  Error, contentLists is empty");
            return;
        }

        Object object0 = contentList.get(0);
        Object object1 = contentList.get(1);
        if (!(object0 instanceof ResSetDataBean) || !(object1 instanceof ResSetDataBean)) {
            return;
        }

        ResSetDataBean resSet0 = (ResSetDataBean) object0;
        ResSetDataBean resSet1 = (ResSetDataBean) object1;

        // Both halves are tagged with the same row position before each is reported.
        resSet0.getResWhereBean().setResWhere("10");
        resSet0.getResWhereBean().setPosition(items.get(position).position);
        reportItem(resSet0);
        resSet1.getResWhereBean().setResWhere("10");
        resSet1.getResWhereBean().setPosition(items.get(position).position);
        reportItem(resSet1);

        String url0 = resSet0.getThumbUrl();
        String url1 = resSet1.getThumbUrl();
        BannerHelper.bindItem(activity, CardType.HALF_WHOLE_BANNER, resSet0, holder.leftBadger, url0, bannerImageOptions, defaultDrawable);
        BannerHelper.bindItem(activity, CardType.HALF_WHOLE_BANNER, resSet1, holder.rightBadger, url1, bannerImageOptions, defaultDrawable);

        ItemClickListener listener = new ItemClickListener(position);
        holder.leftBadger.setOnClickListener(listener);
        holder.rightBadger.setOnClickListener(listener);
    }

    /**
     * The top padding depends on the row above: 25dp after a grid row, 22dp after a banner, and 0
     * for the first row or after another title. The bottom padding is always 14dp.
     */
    private void setTitlePadding(TitleHolder titleHolder, int position) {
        int titleTopMargin = 0;
        if (position > 0) {
            int preType = getItemViewType(position - 1);
            switch (preType) {
                case WallpaperItem.TYPE_GRID:
                    titleTopMargin = context.getResources().getDimensionPixelOffset(R.dimen.nt_25_dp);
                    break;
                case WallpaperItem.TYPE_BANNER:
                case WallpaperItem.TYPE_HALF_BANNER:
                    titleTopMargin = context.getResources().getDimensionPixelOffset(R.dimen.nt_22_dp);
                    break;
                default:
                    break;
            }
        }
        titleHolder.itemView.setPadding(titleHolder.itemView.getPaddingLeft(),
                titleTopMargin,
                titleHolder.itemView.getPaddingRight(),
                context.getResources().getDimensionPixelOffset(R.dimen.nt_14_dp));
    }

    private class ItemClickListener implements View.OnClickListener {
        private int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.banner_image_badger) {
                ThemeLog.info(TAG, "onClick  banner_img  position: " + this.position);
                // A full-width banner and the left half both open the first entry. The right half
                // opens the second.
                handleBannerClick(this.position, 0);
            } else if (id == R.id.banner_image_badger_left) {
                ThemeLog.info(TAG, "onClick  banner_img_left  position: " + this.position);
                handleBannerClick(this.position, 0);
            } else if (id == R.id.banner_image_badger_right) {
                ThemeLog.info(TAG, "onClick  banner_img_right  position: " + this.position);
                handleBannerClick(this.position, 1);
            } else if (id == R.id.sub_list_more) {
                ThemeLog.debug(TAG, "ChildClickListener  sub_list_more  position: " + this.position);
                SubjectDetailModel subject = items.get(this.position).subject;
                String title = items.get(this.position).title;
                // A missing title also stops navigation, not only a missing subject.
                if (subject == null || TextUtils.isEmpty(title)) {
                    ThemeLog.infoAlways(TAG, "ChildClickListener Error! sub_list_more  subject is null");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, MoreWallpaperActivity.class);
                title = items.get(this.position).title;
                Subject subjectBean = subject.getSubject();
                // Without a subject bean the activity is still started, but with no extras.
                if (subjectBean != null) {
                    subjectBean.getResSetInfoBean().setResWhere("10");
                    subjectBean.getResSetInfoBean().setPosition(items.get(this.position).position);

                    intent.putExtra("intent_from", "10");
                    intent.putExtra("intent_res_set_bean", subjectBean.getResSetInfoBean());
                    intent.putExtra("subject_id", subjectBean.getId());
                    intent.putExtra("subject_title", title);
                }
                activity.startActivity(intent);

            }
        }


        /**
         * Ignores rapid repeat taps, then accepts only banner rows whose content entry is a
         * ResSetDataBean with a non-null extra.
         */
        private void handleBannerClick(int listPosition, int itemPosition) {
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }

            String errorDesc;
            if (items == null || items.get(listPosition) == null) {
                errorDesc = "bannerClick  Error, mDatas is null";
                ThemeLog.infoAlways(TAG, errorDesc);
                return;
            }
            WallpaperItem dataItem = items.get(listPosition);
            if (dataItem.type != WallpaperItem.TYPE_BANNER
                    && dataItem.type != WallpaperItem.TYPE_HALF_BANNER) {
                errorDesc = "bannerClick Error, type is not banner, mItemType: " + dataItem.type;
                ThemeLog.infoAlways(TAG, errorDesc);
                return;
            }

            ArrayList<Object> contents = items.get(listPosition).items;
            if (contents == null || contents.size() <= 0) {
                errorDesc = "bannerClick Error, contentList is empty";
                ThemeLog.infoAlways(TAG, errorDesc);
                return;
            }
            Object object = contents.get(itemPosition);
            if (!(object instanceof ResSetDataBean)) {
                return;
            }
            ThemeLog.info(TAG, "bannerClick object instanceof Banner");
            ResSetDataBean resSetBean = (ResSetDataBean) object;
            Object resource = resSetBean.getExtra();
            if (resource == null) {
                errorDesc = "bannerClick Error, resource is null";
                ThemeLog.infoAlways(TAG, errorDesc);
                return;
            }

            ResourceLinkType linkType = resSetBean.getResSetCategory();
            ResourceType resType = resSetBean.getResType();

            Intent intent = new Intent();
            // A link opens the web view only when the extra is a HotWordBean, whose description is
            // used as the URL. Any other link type that is not a wallpaper stops here.
            if (ResourceLinkType.LINK == linkType) {
                if (resource instanceof HotWordBean) {
                    HotWordBean hotWordBean = (HotWordBean) resource;
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("webview_load_url", hotWordBean.getDescription());
                    intent.putExtra("push_web_title", hotWordBean.getTitle());
                    activity.startActivity(intent);
                }
                return;
            } else if (ResourceType.WALLPAPER != resType) {
                return;
            }

            if (ResourceLinkType.DETAIL == linkType && resource instanceof WallpaperData) {
                Wallpaper wallPaperBean = ((WallpaperData) resource).getWallpaper();
                if (wallPaperBean == null) {
                    errorDesc = "bannerClick Error, WallPaperBean is null";
                    ThemeLog.infoAlways(TAG, errorDesc);
                    return;
                }
                openSingleResource(wallPaperBean, resSetBean);
                if (null != activity) {
                    // Click attribution is copied onto the wallpaper bean before reporting, so the
                    // reported map carries the banner's location and position.
                    wallPaperBean.setResWhereBean(new ResWhereBean("10", resSetBean.getResWhereBean().getPosition()));
                    wallPaperBean.setResSetInfoBean(resSetBean.getResSetInfoBean());
                    BigDataReporter.reportResClick(wallPaperBean.putResSetInfoAndResInfo2Map());
                }

                if (resSetBean == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(resSetBean.putResWhereAndResSetInfo2Map());

            } else if (ResourceLinkType.SUBJECT == linkType && resource instanceof SubjectDetailModel) {
                SubjectDetailModel subjectDetailModel = (SubjectDetailModel) resource;
                Subject subjectBean = subjectDetailModel.getSubject();
                if (subjectBean == null) {
                    errorDesc = "bannerClick: subjectBean is null";
                    ThemeLog.infoAlways(TAG, errorDesc);
                    return;
                }

                intent.setClass(activity, WallpaperSubjectDetailActivity.class);
                intent.putExtra("intent_from", "10");
                intent.putExtra("intent_from_position", resSetBean.getResWhereBean().getPosition());
                intent.putExtra("intent_res_set_bean", resSetBean.getResSetInfoBean());
                intent.putExtra("subject_description", subjectBean.getSubtitle());
                intent.putExtra("subject_image_url", subjectBean.getBannerUrl());
                intent.putExtra("subject_id", subjectBean.getId());
                intent.putExtra("subject_title", subjectBean.getTitle());
                activity.startActivity(intent);
                if (resSetBean == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(resSetBean.putResWhereAndResSetInfo2Map());
            }
        }

        private void openSingleResource(Wallpaper bean, ResSetDataBean resSetBean) {
            List<Integer> wallpaperList = new ArrayList<>();
            wallpaperList.add(bean.getId());
            // Opens the detail screen in single online mode with a one-element id list holding
            // only this wallpaper.
            WallpaperDetailEntity detailEntity = new WallpaperDetailEntity(
                    WallpaperDetailManager.DataType.ONLINE_SINGLE,
                    0, null, wallpaperList,
                    0, 0);
            detailEntity.setResWhere(new ResWhereBean("10", resSetBean.getResWhereBean().getPosition()));
            detailEntity.setResInfo(bean.getResInfoBean());
            detailEntity.setResSetInfo(resSetBean.getResSetInfoBean());
            CommonUtil.startWallpaperDetailWithSplash(activity, detailEntity, true);
        }
    }

    /**
     * Events are forwarded to dispatchEvent only after setReportEnabled(true). Before that,
     * binding reports nothing.
     */
    private void reportItem(Object object) {
        if (reportEnabled) {
            dispatchEvent(object);
        }
    }

    /**
     * Returns false when no md5 list is set, the list is empty, or the wallpaper has no md5.
     */
    private boolean isDownloaded(Wallpaper bean) {
        if (downloadedMd5s == null || downloadedMd5s.size() < 1) {
            return false;
        }
        String md5 = bean.getFileMd5();
        if (TextUtils.isEmpty(md5) || !downloadedMd5s.contains(md5)) {
            return false;
        }
        return true;
    }

    public void setData(ArrayList<SubjectModel> subjectList) {
        // A null list keeps the current rows. Otherwise cardList is replaced by this list and all
        // rows are rebuilt.
        if (subjectList == null) {
            return;
        }
        cardList = subjectList;
        ArrayList<WallpaperItem> datas = new ArrayList<>();
        for (int i = 0; i < subjectList.size(); i++) {
            // Subjects with a position of 0 or less, or with no cards, produce no rows.
            // getCardContents applies the same filter, so a grid row and its click lookup agree.
            SubjectModel model = subjectList.get(i);
            if (model == null || model.getSubject() == null || model.getSubject().getPosition() <= 0) {
                continue;
            }
            SubjectCard item = model.getSubject();
            ArrayList<ContentCollection> contentCollections = item.getCards();
            if (contentCollections == null || contentCollections.size() <= 0) {
                continue;
            }
            CardType cardType = item.getStyle();
            if (CardType.WHOLE_BAR_BANNER == cardType) {
                //convert data for banner
                WallpaperItem wallpaperItem = new WallpaperItem();
                wallpaperItem.title = item.getTitle();
                wallpaperItem.type = WallpaperItem.TYPE_BANNER;
                wallpaperItem.position = i;
                // wallpaperItem is discarded if the collection is empty or its first entry is not
                // visible. Only the first entry is shown.
                ContentCollection collection = contentCollections.get(0);
                if (collection == null || collection.getItems() == null
                        || collection.getItems().size() <= 0) {
                    continue;
                }
                if (!BannerHelper.isVisibleItem(collection.getItems().get(0), cardType)) {
                    continue;
                }
                wallpaperItem.items = collection.getItems();
                datas.add(wallpaperItem);
            } else if (CardType.HALF_WHOLE_BANNER == cardType) {
                //convert for half banner
                WallpaperItem wallpaperItem = new WallpaperItem();

                wallpaperItem.position = i;
                wallpaperItem.title = item.getTitle();
                wallpaperItem.type = WallpaperItem.TYPE_HALF_BANNER;
                ContentCollection collection = contentCollections.get(0);
                // A half banner needs at least two entries, and both must be visible. Otherwise
                // the whole row is dropped.
                if (collection == null || collection.getItems() == null
                        || collection.getItems().size() <= 1) {
                    continue;
                }
                Object object0 = collection.getItems().get(0);
                Object object1 = collection.getItems().get(1);
                if (!BannerHelper.isVisibleItem(object0, cardType)
                        || !BannerHelper.isVisibleItem(object1, cardType)) {
                    continue;
                }
                wallpaperItem.items = collection.getItems();
                datas.add(wallpaperItem);
            } else if (CardType.LIST_CARD == cardType) {
                ContentCollection collection = contentCollections.get(0);
                if (collection == null || collection.getItems() == null
                        || collection.getItems().size() < 1) {
                    continue;
                }

                int size, rows, lastRowCard;
                WallpaperItem wallpaperItem = new WallpaperItem();
                wallpaperItem.position = i;
                wallpaperItem.title = item.getTitle();
                wallpaperItem.type = WallpaperItem.TYPE_CARD;
                // The "more" link is shown only when the subject's sort order is 1.
                wallpaperItem.hasMore = (item.getSortOrder() == 1 ? true : false);
                wallpaperItem.subject = item.getBanner();
                datas.add(wallpaperItem);

                //convert for grid
                ArrayList<Object> cardItems = collection.getItems();
                size = cardItems.size();
                // Splits a card into rows of three. For example, 7 items give ceil(7/3f) = 3 rows
                // and lastRowCard = 1, so the rows hold 3, 3 and 1. For 6 items lastRowCard is 0,
                // and the final branch fills the last row with all three.
                rows = (int) Math.ceil(size / 3f);
                lastRowCard = size % 3;
                for (int j = 0; j < rows; j++) {
                    WallpaperItem gridRow = new WallpaperItem();
                    gridRow.position = i;
                    gridRow.type = WallpaperItem.TYPE_GRID;
                    gridRow.subject = item.getBanner();
                    gridRow.items = new ArrayList<>();
                    if (j == rows - 1) {
                        if (lastRowCard == 1) {
                            gridRow.items.add(cardItems.get(j * 3));
                        } else if (lastRowCard == 2) {
                            gridRow.items.add(cardItems.get(j * 3));
                            gridRow.items.add(cardItems.get(j * 3 + 1));
                        } else {
                            gridRow.items.add(cardItems.get(j * 3));
                            gridRow.items.add(cardItems.get(j * 3 + 1));
                            gridRow.items.add(cardItems.get(j * 3 + 2));
                        }
                    } else {
                        gridRow.items.add(cardItems.get(j * 3));
                        gridRow.items.add(cardItems.get(j * 3 + 1));
                        gridRow.items.add(cardItems.get(j * 3 + 2));
                    }
                    gridRow.rowIndex = j;
                    // dataIndex is the index in the raw subject list (cardList), not in items.
                    // getCardContents(dataIndex) uses it on click to rebuild the card's full
                    // wallpaper list.
                    gridRow.dataIndex = i;
                    datas.add(gridRow);
                }
            }
        }
        this.items = datas;

        ThemeLog.info(TAG, "setData  mDatas.size(): " + items.size());
        notifyDataSetChanged();
    }

    public void setReportEnabled(boolean enabled) {
        this.reportEnabled = enabled;
    }

    /**
     * Rebinds the visible rows so the downloaded tags follow the new list.
     */
    public void setDownloadedMd5s(ArrayList<String> md5s) {
        this.downloadedMd5s = md5s;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 while setData has not run or produced no rows.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With no data this falls back to TYPE_CARD, so the value always stays within
        // getViewTypeCount.
        return (items != null && items.size() > 0) ? items.get(position).type : WallpaperItem.TYPE_CARD;
    }

    @Override
    public int getViewTypeCount() {
        return WallpaperItem.TYPES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final int type = getItemViewType(position);
        // A recycled convertView comes from a row of the same view type, so its tag holder matches
        // the cast in the bind switch below.
        if (null == view) {
            switch (type) {
                case WallpaperItem.TYPE_CARD: {
                    TitleHolder holder = new TitleHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.view_main_card_title, null);
                    holder.itemView = view;
                    holder.titleView = (TextView) view.findViewById(R.id.sub_list_title);
                    holder.moreView = (TextView) view.findViewById(R.id.sub_list_more);
                    view.setTag(holder);
                }
                break;
                case WallpaperItem.TYPE_GRID: {
                    GridRowHolder rowHolder = new GridRowHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.list_grid_row, null);
                    // A grid row always holds three cells, and bindGridRow indexes holders by item
                    // index. A row list longer than three would overflow the holder list.
                    for (int i = 0; i < 3; i++) {
                        View gridview = inflateGridItem();
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(gridItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Only the first two cells get an end margin, so the spacing sits between
                        // cells and not after the last one.
                        if (i != 2) {
                            param.setMarginEnd(gridSpacing);
                        }
                        gridview.setLayoutParams(param);
                        GridItemHolder itemHolder = new GridItemHolder();
                        itemHolder.rowLayout = (RelativeLayout) gridview.findViewById(R.id.grid_item_layout);
                        itemHolder.thumbView = (ImageView) gridview.findViewById(R.id.grid_item_image);
                        itemHolder.tagView = (ImageView) gridview.findViewById(R.id.grid_item_tag);
                        gridview.setTag(itemHolder);
                        ((LinearLayout) view).addView(gridview);
                        rowHolder.gridHolders.add(itemHolder);
                    }
                    view.setTag(rowHolder);
                }
                break;
                case WallpaperItem.TYPE_BANNER: {
                    BannerHolder holder = new BannerHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
                    holder.badger = (ThemeImageBadger) view.findViewById(R.id.banner_image_badger);
                    view.setTag(holder);
                }
                break;
                case WallpaperItem.TYPE_HALF_BANNER: {
                    HalfBannerHolder holder = new HalfBannerHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.half_banner_item, null);
                    holder.leftBadger = (ThemeImageBadger) view.findViewById(R.id.banner_image_badger_left);
                    holder.rightBadger = (ThemeImageBadger) view.findViewById(R.id.banner_image_badger_right);
                    view.setTag(holder);
                }
                break;
            }
        }
        switch (type) {
            case WallpaperItem.TYPE_CARD: {
                TitleHolder holder = (TitleHolder) view.getTag();
                setTitlePadding(holder, position);
                String title = items.get(position).title;
                if (TextUtils.isEmpty(title)) {
                    // A title row with an empty title falls back to the generic wallpaper label.
                    title = context.getResources().getString(R.string.wallpaper);
                }
                holder.titleView.setText(title);
                if (!items.get(position).hasMore) {
                    holder.moreView.setVisibility(View.GONE);
                } else {
                    holder.moreView.setVisibility(View.VISIBLE);
                    // A new listener is attached on every bind because a recycled title view may
                    // now stand for a different row.
                    holder.moreView.setOnClickListener(new ItemClickListener(position));
                }
            }
            break;
            case WallpaperItem.TYPE_GRID: {
                GridRowHolder rowHolder = (GridRowHolder) view.getTag();
                ArrayList<GridItemHolder> gridHolder = rowHolder.gridHolders;
                ArrayList<Object> list = items.get(position).items;
                int size = list.size();
                // Unused cells are made INVISIBLE, not GONE, so they keep their width and a short
                // last row stays aligned with the full rows above it.
                if (size == 1) {
                    gridHolder.get(0).rowLayout.setVisibility(View.VISIBLE);
                    gridHolder.get(1).rowLayout.setVisibility(View.INVISIBLE);
                    gridHolder.get(2).rowLayout.setVisibility(View.INVISIBLE);
                } else if (size == 2) {
                    gridHolder.get(0).rowLayout.setVisibility(View.VISIBLE);
                    gridHolder.get(1).rowLayout.setVisibility(View.VISIBLE);
                    gridHolder.get(2).rowLayout.setVisibility(View.INVISIBLE);
                } else {
                    gridHolder.get(0).rowLayout.setVisibility(View.VISIBLE);
                    gridHolder.get(1).rowLayout.setVisibility(View.VISIBLE);
                    gridHolder.get(2).rowLayout.setVisibility(View.VISIBLE);
                }
                int subject_id = 0;
                // The grid's subject is tagged and reported on every bind of each of its rows.
                // Without a subject, the id passed to clicks is 0.
                if (items.get(position).subject != null &&  items.get(position).subject.getSubject() != null) {
                    subject_id = items.get(position).subject.getSubject().getId();
                    Subject subject = items.get(position).subject.getSubject();
                    subject.getResWhereBean().setResWhere("10");
                    subject.getResWhereBean().setPosition(items.get(position).position);
                    reportItem(subject);
                }
                bindGridRow(items.get(position).dataIndex, items.get(position).rowIndex, list, gridHolder, subject_id);
            }
            break;
            case WallpaperItem.TYPE_BANNER: {
                BannerHolder holder = (BannerHolder) view.getTag();
                bindBanner(position, holder);
            }
            break;
            case WallpaperItem.TYPE_HALF_BANNER: {
                HalfBannerHolder holder = (HalfBannerHolder) view.getTag();
                bindHalfBanner(position, holder);
            }
            break;
        }
        return view;
    }

    private View inflateGridItem() {
        return LayoutInflater.from(context).inflate(R.layout.wallpaper_list_grid_item, null);
    }

    private void initGridImageOptions() {
        // RGB_565 halves bitmap memory compared with ARGB_8888. It drops alpha, which these
        // rounded opaque thumbnails do not need.
        gridImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.bg_image_default)
                .showImageOnFail(R.drawable.bg_image_default)
                .showImageOnLoading(R.drawable.bg_image_default)
                .build();
    }

    private void initBannerImageOptions() {
        // Must run before any banner is bound. This drawable is the banner placeholder and is also
        // passed to BannerHelper.bindItem.
        defaultDrawable = activity.getResources().getDrawable(R.drawable.bg_image_default);
        bannerImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageOnLoading(defaultDrawable)
                .build();
    }

}
