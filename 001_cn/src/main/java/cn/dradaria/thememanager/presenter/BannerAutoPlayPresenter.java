/*
 * Fills an auto-play banner view from card collections delivered over EventBus, and turns banner
 * taps and exposures into navigation and statistics events. requestAdItems starts a load whose
 * result arrives in onGetAdItems. If that load reports a ResultCode error, requestCachedAdItems
 * starts a second load under the cache tag, and its result takes the same path. showBanners
 * rebuilds two parallel lists, mBanners for the banner records and mDatas for their typed
 * payloads, kept the same length so one index serves both. Advertisement payloads load
 * asynchronously, and the view is only updated once no advertisement is pending; register must
 * come before a request for its result to be received.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ad.AdLoadListener;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodDetailParser;
import cn.dradaria.thememanager.model.data.CardCollectionModel;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.activity.SecondCategoryActivity;
import cn.dradaria.thememanager.ui.viewinterface.AutoPlayBannerView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BannerAutoPlayPresenter implements Presenter {
    /**
     * Used both as the log tag and, joined with toString(), as the request tag that unregister
     * cancels.
     */
    private static final String TAG = "d";
    /**
     * Typed payload per shown banner (WebThemeModel, FontModel, WallpaperData, AodDetailParser,
     * SubjectDetailModel, Category, HotWordBean, Lottery or AdLoader); index i belongs to mBanners
     * index i.
     */
    private ArrayList<Object> mDatas = new ArrayList<>();
    private ArrayList<ResSetDataBean> mBanners = new ArrayList<>();

    /**
     * Advertisements whose loadAd callback has not fired yet; refreshBanners shows nothing while
     * this is non-empty.
     */
    private List<AdLoader> advertisements = new ArrayList<>();
    /**
     * Passed to detail screens and ResWhereBean objects on each click as the resource location
     * value.
     */
    private String resWhere;
    private AutoPlayBannerView view;

    private Activity activity;

    public BannerAutoPlayPresenter(AutoPlayBannerView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        resWhere = "1";
    }

    /**
     * banner位置
     */
    private ResSetInfoBean tranInfo(ResSetDataBean resSetDataBean) {
        if (resSetDataBean == null) {
            return null;
        }
        resSetDataBean.getResSetInfoBean().setPosition(resSetDataBean.getResWhereBean().getPosition());
        return resSetDataBean.getResSetInfoBean();
    }

    /**
     * Rebuilds both lists from scratch on every call, so a later result (for example the cached
     * one after an error) replaces earlier banners rather than adding to them.
     */
    private void showBanners(CardCollectionModel collection) {
        mDatas.clear();
        mBanners.clear();
        if (collection == null || collection.getDataCollection() == null || collection.getDataCollection().isEmpty()) {
            ThemeLog.error(TAG, "showBanners: collection is null or data is null");
            return;
        }
        // Read once per call so every card in this pass uses the same protocol and AOD decisions.
        boolean isAgreedProtocol = ThemeApplication.isAgreedProtocol();
        boolean isAodFeatureOn = SystemUtil.isAodFeatureOn();
        for (SubjectModel cardBean : collection.getDataCollection()) {
            // Only cards styled as AUTO_PLAY_BANNER are considered; only the first content
            // collection and its first item are used from each card.
            if (cardBean.getSubject() == null || ThemeDataTypes.CardType.AUTO_PLAY_BANNER != cardBean.getSubject().getStyle()) {
                ThemeLog.error(TAG, "showBanners: cardBean is null or not banner");
                continue;
            }
            ArrayList<ContentCollection> contents = cardBean.getSubject().getCards();
            if (contents == null || contents.isEmpty() || contents.get(0) == null) {
                continue;
            }
            ThemeDataTypes.CardSegmentResType resType = contents.get(0).getSource();
            // A non-banner source ends the whole pass with return, so refreshBanners is not called
            // and both lists stay as they were when the loop reached this card.
            if (ThemeDataTypes.CardSegmentResType.BANNER != resType) {
                ThemeLog.error(TAG, "showBanners resType is Error, resType: " + resType);
                return;
            }
            ArrayList<Object> datas = contents.get(0).getItems();
            if (datas == null || datas.isEmpty()) {
                ThemeLog.error(TAG, "showBanners: datas is null");
                continue;
            }
            Object dataBean = datas.get(0);
            if (!(dataBean instanceof ResSetDataBean)) {
                continue;
            }
            ResSetDataBean banner = (ResSetDataBean) dataBean;
            ResourceLinkType linkType = banner.getResSetCategory();
            ResourceType type = banner.getResType();
            // Font banners are dropped until the protocol is agreed and AOD banners when the AOD
            // feature is off, besides any banner without a payload.
            if (banner.getExtra() == null || (ResourceType.FONT == type && !isAgreedProtocol) || (ResourceType.AOD == type && !isAodFeatureOn)) {
                ThemeLog.error(TAG, "showBanners: banner.getData is null");
                continue;
            }
            // The banner is added before its payload is checked by type, and it is taken out of
            // mBanners again after the switch when nothing is added to mDatas for it.
            mBanners.add(banner);

            // Each branch casts the payload by link type and, for DETAIL, by resource type; a
            // payload whose inner data is null adds nothing to mDatas.
            switch (linkType) {
                // For example a THEME banner whose WebThemeModel has no theme version adds
                // nothing, and the check after the switch drops the banner again.
                case DETAIL:
                    if (ResourceType.THEME == type) {
                        WebThemeModel theme = (WebThemeModel) banner.getExtra();
                        if (theme.getThemeVersion() != null) {
                            mDatas.add(theme);
                        }
                    } else if (ResourceType.FONT == type) {
                        FontModel font = (FontModel) banner.getExtra();
                        if (font.getFontInfo() != null) {
                            mDatas.add(font);
                        }
                    } else if (ResourceType.WALLPAPER == type) {
                        WallpaperData wall = (WallpaperData) banner.getExtra();
                        if (wall.getWallpaper() != null) {
                            mDatas.add(wall);
                        }

                    } else if (ResourceType.AOD == type) {
                        AodDetailParser adData = (AodDetailParser) banner.getExtra();
                        if (adData.getAodDetail() != null) {
                            mDatas.add(adData);
                        }
                    }
                    break;
                case SUBJECT:
                    SubjectDetailModel subject = (SubjectDetailModel) banner.getExtra();
                    if (subject != null) {
                        mDatas.add(subject);
                    }
                    break;
                case CATEGORY:
                    if (ResourceType.THEME == type) {
                        Category subclass = (Category) banner.getExtra();
                        if (subclass != null) {
                            mDatas.add(subclass);
                        }
                    }
                    break;
                case LINK:
                    HotWordBean hotWord = (HotWordBean) banner.getExtra();
                    if (hotWord != null) {
                        mDatas.add(hotWord);
                    }
                    break;
                case LOTTERY:
                    Lottery lottery= (Lottery) banner.getExtra();
                    if(lottery != null){
                        mDatas.add(lottery);
                    }
                    break;
                case ADVERTISEMENT:
                    AdLoader ad = (AdLoader) banner.getExtra();
                    if (ad != null) {
                        ThemeLog.debug(TAG, "showBanners: advertisement = " + ad.getAdId());
                        mDatas.add(ad);
                        advertisements.add(ad);
                        // Each callback removes the ad from the pending list first, so
                        // refreshBanners only shows the view after the last outstanding ad has
                        // answered.
                        ad.loadAd(activity, ThemeDataTypes.CardType.AUTO_PLAY_BANNER, new AdLoadListener() {
                            @Override
                            public void onAdLoadSuccess() {
                                advertisements.remove(ad);
                                refreshBanners();
                            }

                            // Removing both the ad and its banner keeps mDatas and mBanners
                            // aligned after an asynchronous failure.
                            @Override
                            public void onAdLoadFailure() {
                                advertisements.remove(ad);
                                mDatas.remove(ad);
                                mBanners.remove(banner);
                                refreshBanners();
                            }
                        });
                    } else {
                        ThemeLog.error(TAG, "showBanners: advertisement is null");
                    }
                    break;
                default:
                    break;
            }
            // At most one banner is added per iteration, so comparing sizes detects that this
            // banner got no payload; after each iteration both lists have equal length.
            if (mDatas.size() < mBanners.size()) {
                mBanners.remove(mBanners.size() - 1);
            }
        }
        // With no advertisement pending, this shows the banners at once; otherwise the last ad
        // callback triggers the display.
        refreshBanners();
    }

    private void requestCachedAdItems() {
        // The first argument is the event tag for the result. It must match the @Subscriber tags
        // below, or the result is never delivered. TAG + toString() makes the request tag unique
        // per instance so unregister can cancel it.
        CardCollectionModel.loadMixCardListBySpaceId("BannerAutoPlayPresenter_GET_BANNER_ADITEMS_Cache", ThemeDataTypes.BannerSlot.getBannerSlot(1),
                -1, ResourceType.getType(1), 1, 10,
                1, TAG + toString());
    }

    private void refreshBanners() {
        // While any ad is still loading nothing is shown, so a partial list never reaches the
        // view.
        if (advertisements.isEmpty() && mBanners != null) {
            view.showBanners(mBanners);
        }
    }


    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * pos is a 0-based index into both lists; the matching payload type chooses which detail
     * screen opens and which click reports are sent.
     */
    public void onBannerClick(Activity act, int pos) {
        // Ignores a tap that arrives too soon after the previous one.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        Context context = act.getApplicationContext();
        StatisticsHelper.onEvent(context, "TapBannerTotal");
        // The bounds check is done on mDatas only; mBanners.get(pos) relies on the two lists
        // having the same length.
        if (mDatas != null && mDatas.size() > pos && mBanners != null) {
            // For example a tap on the first banner, pos 0, is reported as "pos:1".
            int bannerPos = pos + 1; //下标从1开始
            ThemeLog.debug(TAG, "toBannerDetail   pos:" + pos + ", bannerPos:" + bannerPos);
            ResSetDataBean banner = mBanners.get(pos); //下标从0开始
            if (banner != null) {
                HashMap<String, String> resMap = new HashMap<>();
                resMap.put("theme_top_banner", "pos:" + bannerPos
                        + ", banner_res_id:" + banner.getResSetId()
                        + ", banner_res_name:" + banner.getResSetName());
                StatisticsHelper.onEventWithParams(context, "banner_click", resMap);
            }
            Object obj = mDatas.get(pos);
            if (obj instanceof WebThemeModel) {
                ThemeBean theme = ((WebThemeModel) obj).getThemeVersion();
                // Attaches the banner's set info, with its position copied in by tranInfo, so the
                // detail screen and the resource click report carry it.
                theme.setResSetInfoBean(tranInfo(banner));
                CommonUtil.startThemeDetailWithSplash(act, theme, theme.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE, resWhere, true);
                BigDataReporter.reportResClick(theme.putResSetInfoAndResInfo2Map());
                // The resource click report is sent even without a banner; only the set-level
                // report needs one.
                if (banner == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
            } else if (obj instanceof FontModel) {
                FontInfo font = ((FontModel) obj).getFontInfo();
                font.setResSetInfoBean(tranInfo(banner));
                font.setResWhereBean(new ResWhereBean(resWhere));
                CommonUtil.startDetailByTypeWithSplash(act, font, ThemeDataTypes.ThemeSource.ONLINE, true);
                BigDataReporter.reportResClick(font.putResSetInfoAndResInfo2Map());
                if (banner == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
            } else if (obj instanceof WallpaperData) {
                Wallpaper wall = ((WallpaperData) obj).getWallpaper();
                List<Integer> l = new ArrayList<>();
                l.add(wall.getId());
                // Builds a single-item online wallpaper detail request holding just this wallpaper
                // id.
                WallpaperDetailEntity info = new WallpaperDetailEntity(WallpaperDetailManager.DataType.ONLINE_SINGLE, 0, null, l, 0, 0);
                // Uses position -1 when there is no banner record for this tap.
                info.setResWhere(new ResWhereBean(resWhere, (banner != null) ? banner.getResWhereBean().getPosition() : -1));
                info.setResInfo(wall.getResInfoBean());
                info.setResSetInfo(tranInfo(banner));
                CommonUtil.startWallpaperDetailWithSplash(act, info, true);
                // The wallpaper click reports are skipped when act is null.
                if (act == null) {
                    return;
                }
                wall.setResWhereBean(new ResWhereBean(resWhere, (banner != null) ? banner.getResWhereBean().getPosition() : -1));
                wall.setResSetInfoBean(tranInfo(banner));
                BigDataReporter.reportResClick(wall.putResSetInfoAndResInfo2Map());
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
            } else if (obj instanceof AodDetailParser) {
                AodBean aod = ((AodDetailParser) obj).getAodDetail();
                aod.setResSetInfoBean(tranInfo(banner));
                aod.setResWhereBean(new ResWhereBean(resWhere));
                CommonUtil.startAodDetailByObject(act, aod, ThemeDataTypes.ThemeSource.ONLINE, true);
                BigDataReporter.reportResClick(aod.putResSetInfoAndResInfo2Map());
                if (banner == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
            } else if (obj instanceof SubjectDetailModel) {
                CommonUtil.jumpToSubjectDetail(act, ((SubjectDetailModel) obj).getSubject(), resWhere, tranInfo(banner));
                if (banner == null) {
                    return;
                }
                if (act == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
            } else if (obj instanceof HotWordBean) {
                // Link banners only open the link and send no click reports.
                CommonUtil.jumpToLink(context, (HotWordBean) obj);
                return;
            } else if (obj instanceof Category) {
                Category subClass = (Category) obj;
                Intent intent = new Intent();
                intent.setClass(act, SecondCategoryActivity.class);
                intent.putExtra("intent_from", "1");
                // Sets resWhere to "1" on the category's own set info object before passing it to
                // SecondCategoryActivity; this branch also sends no click reports.
                subClass.getResSetInfoBean().setResWhere("1");
                intent.putExtra("intent_res_set_bean", subClass.getResSetInfoBean());
                intent.putExtra("ID", subClass.getID());
                intent.putExtra("TITLE", subClass.getName());
                act.startActivity(intent);
                return;
            }
            else if (obj instanceof Lottery) {
                Lottery lottery = (Lottery) obj;
                CommonUtil.startLotteryDetail(act, lottery, "banner");
                if (banner == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(banner.putResWhereAndResSetInfo2Map());
                // Lottery taps produce two set-click reports, one for the banner and one from the
                // lottery's own set info.
                BigDataReporter.reportResSetClick(lottery.putResWhereAndResSetInfo2Map());
            }
        } else {
            ThemeLog.error(TAG, "mDatas is null, or size is 0. " + mDatas);
        }
    }

    /**
     * position 0 is counted as the last banner and position p as banner p-1, so the stored
     * position is 1-based; with 3 banners, position 0 stores pos 3 (index 2) and position 2 stores
     * pos 2 (index 1). Positions not below the banner count are ignored.
     */
    public void reportBannerExposure(StatCache cache, int position) {
        if (cache != null && mBanners != null && position < mBanners.size()) {
            int pos = position;
            if (position == 0) {
                pos = mBanners.size();
            }
            ResSetDataBean banner = mBanners.get(pos - 1);
            if (banner != null) {
                cache.saveBannerEvent(banner.getResSetId(), pos, banner.getResSetName(), System.currentTimeMillis(), "font_main_page");
            }
        }
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels any outstanding load started by this instance, matching the last argument both
        // load calls pass.
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    /**
     * Same call as requestCachedAdItems except for the result tag and the seventh argument (2
     * here, 1 there).
     */
    public void requestAdItems() {
        CardCollectionModel.loadMixCardListBySpaceId("BannerAutoPlayPresenter_GET_BANNER_ADITEMS", ThemeDataTypes.BannerSlot.getBannerSlot(1),
                -1, ResourceType.getType(1), 1, 10,
                2, TAG + toString());
    }

    /**
     * Both handlers for this tag are told apart by event type: a CardCollectionModel result goes
     * to onGetAdItems, a ResultCode to onGetAdItemsError.
     */
    @Subscriber(tag = "BannerAutoPlayPresenter_GET_BANNER_ADITEMS", mode = ThreadMode.MAIN, singlePost = false)
    public void onGetAdItems(CardCollectionModel collection) {
        showBanners(collection);
    }

    @Subscriber(tag = "BannerAutoPlayPresenter_GET_BANNER_ADITEMS_Cache", mode = ThreadMode.MAIN, singlePost = false)
    public void onGetAdItemsCache(CardCollectionModel collection) {
        showBanners(collection);
    }

    /**
     * A failed cached load is only logged, so after both loads fail the view keeps whatever it
     * last showed.
     */
    @Subscriber(tag = "BannerAutoPlayPresenter_GET_BANNER_ADITEMS_Cache", mode = ThreadMode.MAIN, singlePost = false)
    public void onGetAdItemsCacheError(ResultCode code) {
        ThemeLog.error(TAG, "onGetAdItemsCacheError code " + code);
    }

    @Subscriber(tag = "BannerAutoPlayPresenter_GET_BANNER_ADITEMS", mode = ThreadMode.MAIN, singlePost = false)
    public void onGetAdItemsError(ResultCode code) {
        // A failed primary load falls back to the cached load, whose result arrives in
        // onGetAdItemsCache.
        ThemeLog.error(TAG, "onGetAdItemsError code " + code);
        requestCachedAdItems();
    }

}
