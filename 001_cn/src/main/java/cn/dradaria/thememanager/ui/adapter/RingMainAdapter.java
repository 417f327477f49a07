/*
 * Turns a list of subject models into one ListView feed with four row kinds: card titles, one row
 * per ringtone inside a list card, full-width banners and paired half-width banners. setData
 * builds the RingItem rows and refreshes the list. getView then inflates or reuses a view by row
 * type and passes binding to a method for that type. Ringtone rows go to RingAdapterHelper, which
 * also receives the listener, play state, download progress and local ring ids from the caller.
 * Title padding and ringtone dividers depend on the type of the row above, so the row order
 * produced by setData matters. Bound items go to dispatchEvent only while reporting is on, and
 * clicks on banners and the more button start other activities.
 */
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
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.RingItemHolder;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.CardType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.ui.activity.RingListActivity;
import cn.dradaria.thememanager.ui.activity.RingSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.RingAdapterHelper;
import cn.dradaria.thememanager.util.RingAdapterHelper.RingActionListener;
import cn.dradaria.thememanager.util.RingAdapterHelper.RingViewHolder;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class RingMainAdapter extends CallbackAdapter {

    private static final String TAG = "RingMainAdapter";
    /**
     * Row type codes stored in RingItem.itemType and returned by getItemViewType; they must stay
     * in 0..3 to fit the four types declared by getViewTypeCount.
     */
    private static final int MOD_RING = 0;
    private static final int MOD_RINGS = 1;
    private static final int MOD_BANNER = 2;
    private static final int MOD_HALFBANNER = 3;

    private Context mContext;
    private Activity mActivity;
    /**
     * Rows built by setData; null until setData runs, which getCount and getItemViewType treat as
     * an empty list.
     */
    private ArrayList<RingItem> mDatas;
    /**
     * Shared image-loader options and placeholder, built once in the constructor and passed to
     * every banner binding.
     */
    private DisplayImageOptions imageOptions;
    private Drawable defaultDrawable;
    /**
     * Binds ringtone rows; the public ring update methods below only forward to it.
     */
    private RingAdapterHelper mHelper;

    // 上报开关
    private boolean reportEnabled;

    /**
     * Keeps the activity for starting activities and for the helper, and its application context
     * for inflating and resources; the display options are built here so they exist before any row
     * is bound.
     */
    public RingMainAdapter(Activity activity) {
        this.mActivity = activity;
        this.mContext = mActivity.getApplicationContext();
        mHelper = new RingAdapterHelper(mActivity, this);

        init();
    }

    private void init() {
        initDisplayOptions();
    }

    /**
     * Binds a single-ringtone row. First it tells the helper whether to hide dividers from the row
     * above: right after a title row (MOD_RING) they are hidden, after any other row they are
     * shown. At position 0 no setting is made, so the helper keeps whatever an earlier bind set.
     */
    private void bindRingItem(int position, RingViewHolder holder) {
        if (position > 0) {
            // 获取上一个位置的card的类型
            int preType = getItemViewType(position - 1);
            if (preType == MOD_RING) {
                // 上一个card的类型是卡片标题，要把卡片标题与第一个卡片的分割线隐藏
                mHelper.setDividersHidden(true);
            } else {
                // 上一个card是卡片内项目，使用分割线
                mHelper.setDividersHidden(false);
            }
        }
        RingItem ringItem = mDatas.get(position);
        ArrayList<Object> items = ringItem.contents;
        // Rows from setData carry exactly one item, but rows without contents are left unbound.
        if (items == null || items.isEmpty()) {
            return;
        }
        Object obj = items.get(0);
        // Only RingItemHolder entries are bound; any other item kind is skipped.
        if (obj instanceof RingItemHolder) {
            ResourceItem ring = ((RingItemHolder) obj).getRingItem();
            // Stamps the source value "14" and this card's index onto both the where bean and the
            // set-info bean before binding, so the helper and the report see this card's position.
            ring.getResWhereBean().setResWhere("14");
            ring.getResWhereBean().setPosition(ringItem.position);
            ring.getResSetInfoBean().setPosition(ringItem.position);
            mHelper.bindViewHolder(position, ring, holder);
            reportIfEnabled(ring);
        }
    }

    /**
     * 通栏Banner
     */
    private void setBannerItem(int position, BannerHolder holder) {
        // Needs at least one item, and only a ResSetDataBean first item is bound; the item is
        // offered for reporting on every bind.
        ArrayList<Object> items = mDatas.get(position).contents;
        if (items != null && items.size() > 0) {
            Object object = items.get(0);
            if (object instanceof ResSetDataBean) {
                ResSetDataBean resSetBean = (ResSetDataBean) object;
                resSetBean.getResWhereBean().setResWhere("14");
                resSetBean.getResWhereBean().setPosition(mDatas.get(position).position);
                reportIfEnabled(resSetBean);

                String imageUrl = resSetBean.getThumbUrl();
                BannerHelper.bindItem(
                        mActivity,
                        CardType.WHOLE_BAR_BANNER,
                        resSetBean,
                        holder.banner,
                        imageUrl,
                        imageOptions,
                        defaultDrawable);

                // 设置点击事件
                ItemClickListener clickListener = new ItemClickListener(position);
                holder.banner.setOnClickListener(clickListener);
            }

        } else {
            ThemeLog.error(TAG, "setBanner1Item  Error, contents is empty");
        }
    }

    /**
     * 半通栏Banner
     */
    private void setHalfBannerItem(int position, HalfBannerHolder holder) {
        // Needs at least two items, both ResSetDataBean; item 0 goes to the left view and item 1
        // to the right, the same indices handleBannerClick uses for the left and right ids.
        ArrayList<Object> items = mDatas.get(position).contents;
        if (items != null && items.size() > 1) {
            Object leftObj = items.get(0);
            Object rightObj = items.get(1);

            if (leftObj instanceof ResSetDataBean && rightObj instanceof ResSetDataBean) {
                // 左侧Banner
                ResSetDataBean leftBean = (ResSetDataBean) leftObj;
                ResSetDataBean rightBean = (ResSetDataBean) rightObj;

                leftBean.getResWhereBean().setResWhere("14");
                leftBean.getResWhereBean().setPosition(mDatas.get(position).position);
                String leftImageUrl = leftBean.getThumbUrl();
                reportIfEnabled(leftBean);

                rightBean.getResWhereBean().setResWhere("14");
                rightBean.getResWhereBean().setPosition(mDatas.get(position).position);
                String rightImageUrl = rightBean.getThumbUrl();
                reportIfEnabled(rightBean);

                BannerHelper.bindItem(
                        mActivity,
                        CardType.HALF_WHOLE_BANNER,
                        leftBean,
                        holder.leftBanner,
                        leftImageUrl,
                        imageOptions,
                        defaultDrawable);
                BannerHelper.bindItem(
                        mActivity,
                        CardType.HALF_WHOLE_BANNER,
                        rightBean,
                        holder.rightBanner,
                        rightImageUrl,
                        imageOptions,
                        defaultDrawable);

                // 设置点击事件
                ItemClickListener clickListener = new ItemClickListener(position);
                holder.leftBanner.setOnClickListener(clickListener);
                holder.rightBanner.setOnClickListener(clickListener);
            }

        } else {
            ThemeLog.error(TAG, "setBanner2Item  Error, contentLists is empty");
        }
    }

    /**
     * Works out a title row's top padding from the row above: the nt_11_dp dimension after a
     * ringtone row, nt_22_dp after either banner type, and 0 for the first row or after another
     * title. Left and right padding are kept and bottom padding is always reset to 0. Example: a
     * title right after a half banner gets nt_22_dp.
     */
    private void setCardTopPadding(CardTitleHolder holder, int position) {
        int topPadding = 0;
        if (position > 0) {
            // 获取当前位置的前一个位置card的类型
            int preType = getItemViewType(position - 1);
            switch (preType) {
                case MOD_RINGS: // 上一个card是卡片内项目
                    topPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.nt_11_dp);
                    break;

                case MOD_BANNER: // 上一个card是Banner
                case MOD_HALFBANNER:
                    topPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.nt_22_dp);
                    break;

                default:
                    break;
            }
        }
        holder.view.setPadding(
                holder.view.getPaddingLeft(),
                topPadding,
                holder.view.getPaddingRight(),
                0);
    }

    /**
     * Passes obj to dispatchEvent from CallbackAdapter only while setReportEnabled(true) is in
     * effect; the flag starts false.
     */
    private void reportIfEnabled(Object obj) {
        if (reportEnabled) {
            dispatchEvent(obj);
        }
    }


    /**
     * The same placeholder is shown while loading, on failure and for an empty URI. Images are
     * cached in memory and on disk, decoded as RGB_565, scaled exactly and drawn with rounded
     * corners of common_image_corner_radius.
     */
    private void initDisplayOptions() {
        defaultDrawable = mActivity.getResources().getDrawable(R.drawable.bg_image_default);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageOnLoading(defaultDrawable)
                .build();

    }

    /**
     * Click handler tied to one row index; onClick picks the action by the clicked view's id, so
     * one class serves the more button and all banner views.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        ItemClickListener(int i) {
            position = i;

        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            // More button on a title row: opens RingListActivity for the card's subject. It needs
            // both a subject and a non-empty title, and then a non-null Subject inside it;
            // otherwise it logs and does nothing.
            if (id == R.id.sub_list_more) {
                ThemeLog.debug(TAG, "ChildClickListener  sub_list_more  position: " + position);

                RingItem ringItem = mDatas.get(position);
                SubjectDetailModel subjectItem = ringItem.subject;
                String title = ringItem.title;
                if (subjectItem == null || TextUtils.isEmpty(title)) {
                    ThemeLog.error(TAG, "ChildClickListener Error! sub_list_more  subject is null");
                    return;
                }
                Intent subjectIntent = new Intent(mActivity, RingListActivity.class);
                String subjectTabTitle = mDatas.get(position).title;
                Subject subjectBean = subjectItem.getSubject();
                if (subjectBean == null) {
                    ThemeLog.error(TAG, "ChildClickListener Error! sub_list_more  subjectBean is null");
                    return;
                }
                // The set-info bean is stamped with source "14" and the card index before it is
                // put into the intent, so the stamped values go along with it.
                subjectBean.getResSetInfoBean().setResWhere("14");
                subjectBean.getResSetInfoBean().setPosition(ringItem.position);
                subjectIntent.putExtra("intent_from", "14");
                subjectIntent.putExtra("intent_res_set_bean", subjectBean.getResSetInfoBean());
                subjectIntent.putExtra("title", subjectTabTitle);
                subjectIntent.putExtra("type", 1);
                subjectIntent.putExtra("id", subjectBean.getId());
                mActivity.startActivity(subjectIntent);
            } else if (id == R.id.banner_image_badger) {
                    ThemeLog.info(TAG, "onClick  banner_img  position: " + position);
                    handleBannerClick(position, 0);

            } else if (id == R.id.banner_image_badger_left) {
                ThemeLog.info(TAG, "onClick  banner_img_left  position: " + position);
                handleBannerClick(position, 0);

            } else if (id == R.id.banner_image_badger_right) {
                ThemeLog.info(TAG, "onClick  banner_img_right  position: " + position);
                handleBannerClick(position, 1);

            }
        }

        /** banner 点击事件 */
        private void handleBannerClick(int position, int index) {
            if (CommonUtil.isFastDoubleClick()) {
                // 快速重复点击时不启动
                return;
            }

            String errStr;
            // Rejects an unset list, a null row and rows that are not banners before reading
            // contents.
            if (mDatas == null || mDatas.get(position) == null) {
                errStr = "bannerClick  Error, mDatas is null";
                ThemeLog.error(TAG, errStr);
                return;

            } else if ((mDatas.get(position).itemType != MOD_BANNER) && (mDatas.get(position).itemType != MOD_HALFBANNER)) {
                errStr = "bannerClick Error, type is not banner, mItemType: " + mDatas.get(position).itemType;
                ThemeLog.error(TAG, errStr);
                return;
            }

            ArrayList<Object> contentList = mDatas.get(position).contents;

            if (contentList != null && contentList.size() > 0) {
                Object object = contentList.get(index);
                if (object instanceof ResSetDataBean) {
                    ThemeLog.info(TAG, "bannerClick object instanceof Banner");

                } else {
                    return;
                }

                ResSetDataBean resourceBean = (ResSetDataBean) object;

                // The extra is the object that decides the target; without one nothing can be
                // opened.
                Object resource = resourceBean.getExtra();
                if (resource == null) {
                    errStr = "bannerClick Error, resource is null";
                    ThemeLog.error(TAG, errStr);
                    return;
                }
                ResourceLinkType resourceSetCategory = resourceBean.getResSetCategory();
                ResourceType resourceType = resourceBean.getResType();

                Intent intent = new Intent();

                // The LINK category is checked before the resource type, so every link banner goes
                // to the web view whatever its ResourceType.
                if (ResourceLinkType.LINK == resourceSetCategory) {
                    // 启动Webview
                    if (resource instanceof HotWordBean) {
                        HotWordBean hotWordBean = (HotWordBean) resource;
                        String url = hotWordBean.getDescription();
                        String title = hotWordBean.getTitle();

                        intent.setClass(mActivity, WebViewActivity.class);
                        intent.putExtra("webview_load_url", url);
                        intent.putExtra("push_web_title", title);
                        mActivity.startActivity(intent);
                    }
                    return;

                } else if (ResourceType.RINGTONE == resourceType && ResourceLinkType.SUBJECT == resourceSetCategory) {
                    if (!(resource instanceof SubjectDetailModel)) {
                        return;
                    }
                    SubjectDetailModel subjectBean = (SubjectDetailModel) resource;
                    Subject subject = subjectBean.getSubject();
                    if (subject != null) {
                        intent.setClass(mActivity, RingSubjectDetailActivity.class);
                        intent.putExtra("intent_from", "14");
                        // This position comes from the where bean, which setBannerItem or
                        // setHalfBannerItem set to the card index when the row was bound.
                        intent.putExtra("intent_from_position", resourceBean.getResWhereBean().getPosition());
                        intent.putExtra("intent_res_set_bean", resourceBean.getResSetInfoBean());
                        intent.putExtra("subject_description", subject.getSubtitle());
                        intent.putExtra("subject_image_url", subject.getBannerUrl());
                        intent.putExtra("subject_id", subject.getId());
                        intent.putExtra("subject_title", subject.getTitle());
                        mActivity.startActivity(intent);

                        if (resourceBean != null) {
                            // This report is sent after the activity start and does not depend on
                            // setReportEnabled.
                            BigDataReporter.reportResSetClick(resourceBean.putResWhereAndResSetInfo2Map());
                        }
                        return;
                    } else {
                        // This case and the empty-list case both fall through to the single error
                        // log at the end.
                        errStr = "bannerClick: subjectBean is null";
                    }

                } else {
                    return;
                }

            } else {
                errStr = "bannerClick Error, contentList is empty";
            }
            ThemeLog.error(TAG, errStr);
        }
    }

    /**
     * Listener, play state, download progress and local ring ids are held by the helper, not by
     * this adapter.
     */
    public void setRingListener(RingActionListener listener) {
        mHelper.setListener(listener);
    }

    public void updateRingState(String ringUrl, int state) {
        mHelper.setPlaying(ringUrl, state);
    }

    public void updateRingProgress(String ringUrl, int state, float progress) {
        mHelper.updateDownload(ringUrl, state, progress);
    }

    /**
     * Rebuilds every row from scratch. Null models, models with no subject card, a card position
     * of 0 or less, or no content collections are skipped before an index is taken. Only the first
     * ContentCollection of each card is used. Example: a full-width banner card followed by a list
     * card with three items gives rows banner(0), title(1), ring(1), ring(1), ring(1).
     */
    public void setData(ArrayList<SubjectModel> subjectModelList) {
        ArrayList<RingItem> datas = new ArrayList<>();
        int position = -1;
        for (SubjectModel subjectModel : subjectModelList) {
            if (subjectModel == null || subjectModel.getSubject() == null
                    || subjectModel.getSubject().getPosition() <= 0) {

                continue;
            }

            SubjectCard subjectItem = subjectModel.getSubject();
            ArrayList<ContentCollection> contentCollectionList = subjectItem.getCards();
            if (contentCollectionList == null || contentCollectionList.size() <= 0) {
                continue;
            }

            // The index is taken before the style checks, so a card dropped later (hidden banner,
            // empty list or other style) still uses up a number and the indices can skip.
            position++;
            ContentCollection contentCollection;
            CardType style = subjectItem.getStyle();
            // Full-width banner: kept only if its first item passes BannerHelper.isVisibleItem for
            // this style.
            if (CardType.WHOLE_BAR_BANNER == style) {
                RingItem banner1 = new RingItem();
                banner1.title = subjectItem.getTitle();
                banner1.itemType = MOD_BANNER;
                banner1.position = position;
                contentCollection = contentCollectionList.get(0);
                if (contentCollection != null && contentCollection.getItems() != null && contentCollection.getItems().size() > 0) {
                    Object object = contentCollection.getItems().get(0);
                    if(!BannerHelper.isVisibleItem(object, style)) {
                        continue;
                    }
                } else {
                    continue;
                }
                banner1.contents = contentCollection.getItems();
                datas.add(banner1);
            } else if (CardType.HALF_WHOLE_BANNER == style) {
                RingItem banner2 = new RingItem();
                banner2.title = subjectItem.getTitle();
                banner2.position = position;
                banner2.itemType = MOD_HALFBANNER;
                contentCollection = contentCollectionList.get(0);
                if (contentCollection != null && contentCollection.getItems() != null && contentCollection.getItems().size() > 1) {
                    Object object0 = contentCollection.getItems().get(0);
                    Object object1 = contentCollection.getItems().get(1);
                    if(!BannerHelper.isVisibleItem(object0, style) || !BannerHelper.isVisibleItem(object1, style)) {
                        continue;
                    }
                } else {
                    continue;
                }
                banner2.contents = contentCollection.getItems();
                datas.add(banner2);
            } else if (CardType.LIST_CARD == style) {
                contentCollection = contentCollectionList.get(0);
                if (contentCollection == null
                        || contentCollection.getItems() == null
                        || contentCollection.getItems().size() < 1) {
                    continue;
                }

                RingItem ringItem = new RingItem();
                ringItem.title = subjectItem.getTitle();
                ringItem.position = position;
                ringItem.itemType = MOD_RING;
                // The more button is shown only when the card's sort order equals 1.
                ringItem.showMore = subjectItem.getSortOrder() == 1;
                ringItem.subject = subjectItem.getBanner();
                datas.add(ringItem);

                // 卡片内项目，每项一首铃声
                for (Object item : contentCollection.getItems()) {
                    RingItem ringItems = new RingItem();
                    ringItems.position = position;
                    ringItems.itemType = MOD_RINGS;
                    ringItems.contents = new ArrayList<>();
                    ringItems.contents.add(item);
                    datas.add(ringItems);
                }
            }
        }
        // The new list replaces the old one in one assignment, then the list is told to redraw.
        mDatas = datas;
        ThemeLog.debug(TAG, "setData" + "   mDatas.size(): " + mDatas.size());
        notifyDataSetChanged();
    }

    /**
     * 开启关闭上报
     *
     * @param isEnabled
     */
    public void setReportEnabled(boolean isEnabled) {
        reportEnabled = isEnabled;
    }

    public void setRingIds(ArrayList<String> rings) {
        mHelper.setLocalRings(rings);
    }

    @Override
    public int getCount() {
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        }
        return 0;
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
    public int getViewTypeCount() {
        /* 卡片标题, 卡片内项目, 通栏Banner, 半通栏Banner */
        return 4;
    }

    /**
     * The type comes straight from itemType, so every RingItem must hold one of the four MOD_
     * values; with no data, 0 is returned.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.get(position).itemType;
        }
        return 0;
    }

    /**
     * A new view is inflated only when convertView is null, and it is tagged with the holder for
     * its type. The list recycles views per view type, so a recycled view's tag matches that type.
     * Binding runs on every call, for new and recycled views alike.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        View rootView = convertView;

        if (convertView == null) {
            switch (type) {
                case MOD_RING:
                    rootView = LayoutInflater.from(mContext).inflate(R.layout.view_main_card_title, null);
                    CardTitleHolder itemHolder = new CardTitleHolder();
                    itemHolder.view = rootView;
                    itemHolder.titleView = rootView.findViewById(R.id.sub_list_title);
                    itemHolder.moreButton = rootView.findViewById(R.id.sub_list_more);
                    rootView.setTag(itemHolder);
                    break;

                case MOD_RINGS:
                    rootView = LayoutInflater.from(mContext).inflate(R.layout.view_ring_item, null);
                    RingViewHolder holder = new RingViewHolder(rootView, 1);
                    rootView.setTag(holder);
                    break;

                case MOD_BANNER:
                    rootView = LayoutInflater.from(mContext).inflate(R.layout.banner_item, null);
                    BannerHolder bannerHolder = new BannerHolder();
                    bannerHolder.banner = rootView.findViewById(R.id.banner_image_badger);
                    rootView.setTag(bannerHolder);
                    break;

                case MOD_HALFBANNER:
                    rootView = LayoutInflater.from(mContext).inflate(R.layout.half_banner_item, null);
                    HalfBannerHolder banner2Holder = new HalfBannerHolder();
                    banner2Holder.leftBanner = rootView.findViewById(R.id.banner_image_badger_left);
                    banner2Holder.rightBanner = rootView.findViewById(R.id.banner_image_badger_right);
                    rootView.setTag(banner2Holder);
                    break;

                default:
                    break;
            }

        }
        switch (type) {
            case MOD_RING:
                CardTitleHolder itemHolder = (CardTitleHolder) rootView.getTag();
                setCardTopPadding(itemHolder, position);
                RingItem ringItems = mDatas.get(position);
                String title = ringItems.title;
                // An empty or null title falls back to the app_name string.
                itemHolder.titleView.setText(TextUtils.isEmpty(title) ? mContext.getResources().getString(R.string.app_name) : title);

                if (ringItems.showMore) {
                    itemHolder.moreButton.setVisibility(View.VISIBLE);
                    // A new listener is set on each bind so the click uses this row's position.
                    itemHolder.moreButton.setOnClickListener(new ItemClickListener(position));
                } else {
                    itemHolder.moreButton.setVisibility(View.GONE);
                }

                // The card's subject is stamped and offered for reporting each time the title row
                // is bound, so a row scrolled back into view reports again.
                if(ringItems.subject != null && ringItems.subject.getSubject() != null) {
                    Subject subject = ringItems.subject.getSubject();
                    subject.getResWhereBean().setResWhere("14");
                    subject.getResWhereBean().setPosition(ringItems.position);
                    reportIfEnabled(subject);
                }

                break;

            case MOD_RINGS:
                bindRingItem(position, (RingViewHolder) rootView.getTag());
                break;

            case MOD_BANNER:
                setBannerItem(position, (BannerHolder) rootView.getTag());
                break;

            case MOD_HALFBANNER:
                setHalfBannerItem(position, (HalfBannerHolder) rootView.getTag());
                break;

            default:
                break;
        }
        return rootView;
    }

    /**
     * One list row. Which fields are used depends on itemType: title rows use title, showMore and
     * subject, ringtone rows hold one item in contents, and banner rows hold the collection's
     * items. position is the card index from setData, shared by all rows of one card.
     */
    public static class RingItem {
        public String title;
        public int itemType;
        public boolean showMore;
        public ArrayList<Object> contents;
        public SubjectDetailModel subject;
        public int position;
    }

    /**
     * Views of a title row; view is the root that setCardTopPadding pads.
     */
    private static class CardTitleHolder {
        public View view;
        public TextView titleView;
        public TextView moreButton;
    }

    private static class BannerHolder {
        public ThemeImageBadger banner;
    }

    /**
     * Left and right views of a half banner row, bound to items 0 and 1.
     */
    private static class HalfBannerHolder {
        public ThemeImageBadger leftBanner;
        public ThemeImageBadger rightBanner;

    }
}
