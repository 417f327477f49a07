/*
 * Loads the font main page's head banners over an event bus, filters them into targets that can be
 * opened, and sends banner clicks and exposures to the matching screens and reports.
 * requestBanners sends a card query whose tag matches the onGetFontAdItems subscriber. That
 * subscriber and the refresh one both feed showBanners on the main thread. showBanners rebuilds
 * two parallel lists, the report beans and the target models, and hands the models plus thumbnail
 * URLs to the view. onBannerClick and exposeBanner index both lists with the position the view
 * reports, and register must run before requestBanners for its result to be delivered.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.CardCollectionModel;
import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.BannerSlot;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.CardSegmentResType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.ui.activity.FontSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.ui.fragment.FontHeadBannerFragment;
import cn.dradaria.thememanager.ui.viewinterface.ResultListener;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FontHeadBannerPresenter implements Presenter {
    /**
     * Page number sent by requestBanners; nothing in this class changes it, so each request asks
     * for page 1.
     */
    private int pageIndex = 1;

    /**
     * Receives the filtered banner models and thumbnail URLs from showBanners through onResult.
     */
    private ResultListener view;
    /**
     * Report beans of the banners that survived filtering; entry i describes the target at entry i
     * of bannerItems, which onBannerClick and exposeBanner rely on.
     */
    private ArrayList<ResSetDataBean> bannerBeans = new ArrayList<ResSetDataBean>();

    /**
     * Click targets built by showBanners: a HotWordBean for link banners, or a FontModel or
     * SubjectDetailModel for font detail and subject banners. onBannerClick picks its branch from
     * the runtime class of the entry.
     */
    private ArrayList<Object> bannerItems = new ArrayList<Object>();

    public FontHeadBannerPresenter(ResultListener callback) {
        ThemeLog.info(TAG, "init FontHeadBannerFragmentPresenter");
        this.view = callback;
    }

    /**
     * Data Report of banner click.
     *
     * @param bannerBean
     *            banner data
     * @param position
     *            position
     */
    private void reportBannerClick(ResSetDataBean bannerBean, int position) {
        // A null bean is skipped. The position and the "5" where-marker are written into the
        // bean's own where-bean before the map is built, so the reported map carries them.
        if (bannerBean != null) {
            bannerBean.getResWhereBean().setPosition(position);
            bannerBean.getResWhereBean().setResWhere("5");
            BigDataReporter.reportResSetClick(bannerBean.putResWhereAndResSetInfo2Map());
        }
    }

    /**
     * show Banner.
     *
     * @param adItems
     *            adItems
     */

    private void showBanners(CardCollectionModel adItems) {
        // Both lists are emptied first so a new result replaces the old one instead of appending;
        // if adItems or its collection is null the lists stay empty and the view is not called.
        bannerItems.clear();
        bannerBeans.clear();
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (adItems != null && adItems.getDataCollection() != null) {
            ThemeLog.info(TAG, "showBanners()  collection: " + adItems.getDataCollection().size());
            for (SubjectModel cardBean : adItems.getDataCollection()) {
                if (cardBean != null && cardBean.getSubject() != null) {
                    ArrayList<ContentCollection> cardSegments = cardBean.getSubject().getCards();
                    // Only the first segment of each card is read; any further segments are
                    // ignored.
                    if (cardSegments != null && !cardSegments.isEmpty() && cardSegments.get(0) != null) {
                        CardSegmentResType resType = cardSegments.get(0).getSource();
                        // A first segment that is not a banner stops the pass at once without
                        // calling the view, and entries added from earlier cards remain in both
                        // lists.
                        if (CardSegmentResType.BANNER != resType) {
                            ThemeLog.infoAlways(TAG, "showBanners resType is Error, resType: "
                                    + resType);
                            return;
                        }
                        ArrayList<Object> resourceList = cardSegments.get(0).getItems();
                        if (resourceList != null && resourceList.size() > 0) {
                            for (Object res : resourceList) {
                                Object mItem = null;
                                if (res instanceof ResSetDataBean) {
                                    ResSetDataBean banner = (ResSetDataBean) res;

                                    // Banners without extra data are dropped, since every target
                                    // model below is taken from getExtra.
                                    if (banner.getExtra() == null) {
                                        ThemeLog.infoAlways(TAG,
                                                "showBanners: banner.getData is null");
                                        continue;
                                    }
                                    ResourceLinkType linkType = banner.getResSetCategory();

                                    // Link banners are accepted for any resource type and their
                                    // extra is cast to HotWordBean; an extra of another class
                                    // throws ClassCastException here.
                                    if (ResourceLinkType.LINK == linkType) {
                                        HotWordBean item = (HotWordBean) banner.getExtra();
                                        if (item != null) {
                                            mItem = item;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        // Non-link banners must be fonts, and their category then
                                        // picks the model: DETAIL gives a FontModel, SUBJECT a
                                        // SubjectDetailModel, and any other category is dropped.
                                        if (ResourceType.FONT != banner.getResType()) {
                                            continue;
                                        }
                                        if (ResourceLinkType.DETAIL == linkType) {
                                            FontModel item = null;
                                            if (banner.getExtra() != null) {
                                                item = (FontModel) banner.getExtra();
                                                mItem = item;
                                            }
                                            // A font model without FontInfo is dropped, because
                                            // onBannerClick calls getFontInfo on it and uses the
                                            // result without a check.
                                            if (mItem == null || item.getFontInfo() == null) {
                                                continue;
                                            }
                                        } else if (ResourceLinkType.SUBJECT == linkType) {
                                            SubjectDetailModel item = (SubjectDetailModel) banner
                                                    .getExtra();
                                            if (item != null) {
                                                mItem = item;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                    // kept index-aligned with bannerItems for click and exposure reporting
                                    bannerBeans.add(banner);
                                    // The URL list follows the same index order and goes to the
                                    // view with bannerItems, so image i opens target i.
                                    imageUrls.add(banner.getThumbUrl());
                                    bannerItems.add(mItem);
                                } else {
                                    ThemeLog.infoAlways(TAG, "showBanners  item is null:" + res);
                                }
                            }
                        }
                    } else {
                        ThemeLog.infoAlways(TAG, "showBanners card is null");
                    }
                }
            }
            // Reached once per pass after every card is read, even when filtering left both lists
            // empty.
            view.onResult(bannerItems, imageUrls);
            BigDataReporter.putCommonFields(BigDataReporter.putWhereMap(null, "5"));
        }
    }

    @Override
    public void register() {
        // Must be paired with unregister, or subscriber callbacks keep arriving after the page is
        // gone.
        EventBus.getDefault().register(this);
    }

    /**
     * Opens the target of the banner at the given position.
     *
     * @param mContext
     *            Context
     * @param position
     *            position
     */
    public void onBannerClick(Context mContext, int position) {
        // Rapid repeated taps are ignored before any bounds check or report.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        // The application context is used only for the statistics event; activities are started
        // from the caller's mContext.
        Context context = mContext.getApplicationContext();
        Intent intent = null;

        // A position at or past the end of bannerItems returns without a report or navigation. The
        // same position then indexes bannerBeans, which showBanners fills to the same length.
        if (bannerItems == null || bannerItems.size() <= position || bannerBeans == null) {
            ThemeLog.infoAlways(TAG, "mDatas is null, or size is 0. " + bannerItems);
            return;
        }

        // Statistics use a one-based position: a tap on position 0 is reported as "pos:1".
        int index = position + 1;
        ResSetDataBean item = bannerBeans.get(position);

        if (item != null) {
            HashMap<String, String> eventData = new HashMap<String, String>();
            eventData.put("font_top_banner", "pos:" + index + ", " + "banner_res_id:"
                    + item.getResSetId() + ", " + "banner_res_name:" + item.getResSetName());
            StatisticsHelper.onEventWithParams(context, "banner_click", eventData);
        }

        intent = new Intent();
        final Object item2 = bannerItems.get(position);

        // Font targets open the detail screen with a splash, then stamp the font's where-bean with
        // the position and "5", and report both the resource click and the banner click before
        // returning.
        if (item2 instanceof FontModel) {
            final FontInfo bean = ((FontModel) item2).getFontInfo();
            CommonUtil.startDetailByTypeWithSplash(mContext, bean, ThemeSource.ONLINE, true);
            bean.getResWhereBean().setPosition(position);
            bean.getResWhereBean().setResWhere("5");
            BigDataReporter.reportResClick(bean.putResSetInfoAndResInfo2Map());
            reportBannerClick(item, position);
            return;
        } else if (item2 instanceof HotWordBean) {
            HotWordBean hotWord = (HotWordBean) item2;
            intent.setClass(mContext, WebViewActivity.class);
            intent.putExtra("webview_load_url", hotWord.getDescription());
            intent.putExtra("push_web_title", hotWord.getTitle());
        } else if (item2 instanceof SubjectDetailModel) {
            // Subject targets open the font subject screen with the subject's texts, image, id,
            // where info and res-set info, then report the banner click; a null Subject logs and
            // returns without navigation.
            Subject subjectBean = ((SubjectDetailModel) item2).getSubject();
            if (subjectBean != null) {
                intent.setClass(mContext, FontSubjectDetailActivity.class);
                intent.putExtra("subject_description", subjectBean.getSubtitle());
                intent.putExtra("subject_image_url", subjectBean.getBannerUrl());
                intent.putExtra("subject_id", subjectBean.getId());
                intent.putExtra("subject_title", subjectBean.getTitle());
                intent.putExtra("intent_from", subjectBean.getResWhereBean()
                        .getResWhere());
                intent.putExtra("intent_from_position",
                        subjectBean.getResWhereBean().getPosition());
                intent.putExtra("intent_res_set_bean", subjectBean.getResSetInfoBean());
                mContext.startActivity(intent);
                reportBannerClick(item, position);
                return;
            } else {
                ThemeLog.infoAlways(TAG, "toBannerDetail: subjectBean is null");
                return;
            }
        } else {
            intent.setClass(mContext, HomeActivity.class);
        }
        mContext.startActivity(intent);
    }

    @Override
    public void unregister() {
        // The cancel key, TAG plus toString, is the same key requestBanners sends, so this
        // instance's pending banner request is dropped along with the subscriptions.
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    /**
     * Reports that the banner at the given position is exposed.
     *
     * @param mSendOut
     *            StatCache
     * @param position
     *            position
     * @param callback
     *            BannerCallback
     */
    public void exposeBanner(StatCache mSendOut, int position, FontHeadBannerFragment.BannerCallback callback) {

        // The callback gets the bean after its where-bean is stamped with the zero-based position
        // and "5"; a position past the end skips both this step and the cache step below.
        if (bannerBeans != null && position < bannerBeans.size()) {
            ResSetDataBean banner = bannerBeans.get(position);
            banner.getResWhereBean().setPosition(position);
            banner.getResWhereBean().setResWhere("5");
            callback.dispatchValue(banner);
        }

        // The cached exposure event uses a one-based position, the current time in milliseconds
        // and the "font_main_page" page name. Without a StatCache only the callback above runs.
        if (mSendOut == null || bannerBeans == null || position >= bannerBeans.size()) {
            return;
        }
        ResSetDataBean resSetData = bannerBeans.get(position);
        if (resSetData != null) {
            mSendOut.saveBannerEvent(resSetData.getResSetId(), position + 1,
                    resSetData.getResSetName(), System.currentTimeMillis(),
                    "font_main_page");
        }
    }

    public void requestBanners() {
        // The first argument is the event tag the result is posted under and equals the tag on
        // onGetFontAdItems and onGetFontAdItemsError. The last argument is the cancel key used by
        // unregister.
        CardCollectionModel.loadCardListBySpaceId(
                "FontHeadBannerFragmentPresenter_GET_BANNER_ADITEMS_FONT", BannerSlot.FONT_MAINPAGE_BANNERS, -1,
                ResourceType.FONT, pageIndex, 3, 0, TAG + toString());
    }

    /**
     * Delivered on the main thread, so showBanners changes the lists and calls the view there.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "FontHeadBannerFragmentPresenter_GET_BANNER_ADITEMS_FONT")
    public void onGetFontAdItems(CardCollectionModel collection) {
        ThemeLog.info(TAG, "onGetFontAdItems()");
        showBanners(collection);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "FontHeadBannerFragmentPresenter_GET_BANNER_ADITEMS_FONT")
    public void onGetFontAdItemsError(ResultCode resultCode) {
        // Errors are only logged; the lists and the view keep the previous banners.
        ThemeLog.infoAlways(TAG, "onGetAdItemsError code " + resultCode);
    }

    /**
     * Results under the refresh tag go through the same showBanners rebuild as the first load.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "FontHeadBannerFragmentPresenter_REFRESH_BANNER_ADITEMS_FONT")
    public void onRefreshFontAdItems(CardCollectionModel collection) {
        ThemeLog.info(TAG, "onRefreshFontAdItems()");
        showBanners(collection);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "FontHeadBannerFragmentPresenter_REFRESH_BANNER_ADITEMS_FONT")
    public void onRefreshFontAdItemsError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "onRefreshAdItemsCacheError code " + resultCode);
    }

    /**
     * Short log tag, also joined with toString to form the request key shared by requestBanners
     * and unregister.
     */
    public static final String TAG = "v";
}
