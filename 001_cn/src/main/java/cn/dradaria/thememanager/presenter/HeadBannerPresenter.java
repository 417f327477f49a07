/*
 * Loads the head banner carousel for one resource type, turns the returned cards into display
 * items, and opens a detail screen and files click reports when a banner is tapped. The flow is
 * register, then getBanners, then the EventBus result reaching onGetBannerAdItems, then
 * showBanners filling the shared items and banners lists and handing items plus thumbnail URLs to
 * the view. onBannerClick and toBannerDetail later index both lists by the same adapter position,
 * so the lists must stay parallel. unregister removes the instance from the EventBus and cancels
 * its pending requests; both lists are rebuilt on every successful result.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ad.AdLoadListener;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.CardCollectionModel;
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
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.BannerSlot;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.CardSegmentResType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.activity.FontSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.RingSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WallpaperSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.ui.fragment.HeadBannerFragment;
import cn.dradaria.thememanager.ui.viewinterface.PairView;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The presenter for the head banner.
 *
 */
public class HeadBannerPresenter implements Presenter {

    /**
     * Used as the log tag and, joined with this instance's toString, as the tag for cancelling
     * requests.
     */
    private static final String TAG = "HeadBannerPresenter";

    /**
     * Used to load ads while building banners and to start the lottery screen on click.
     */
    private Activity activity;
    private PairView view;
    /**
     * Display objects in banner order (HotWordBean, WallpaperData, SubjectDetailModel, FontModel,
     * Lottery or an ad's extra); toBannerDetail picks the target screen from the runtime type of
     * the entry at the tapped position.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Source beans at the same positions as items; clicks read their statistics data and set their
     * click origin.
     */
    private ArrayList<ResSetDataBean> banners = new ArrayList<>();
    /**
     * Chooses the banner slot in getBanners, and the origin code and subject detail screen when a
     * banner is clicked.
     */
    private ResourceType resourceType;
    /**
     * Sent with the banner request; nothing here changes it, so it stays 1.
     */
    private int page = 1;

    public HeadBannerPresenter(Activity activity, PairView view, ResourceType resourceType) {
        this.activity = activity;
        this.view = view;
        this.resourceType = resourceType;
    }

    /**
     * Wraps the single wallpaper id in a one-element list for an ONLINE_SINGLE detail entity. It
     * attaches the click origin, the wallpaper's own resource info and the banner's set info, then
     * starts the detail screen with the splash flag set to true.
     */
    private void launchSingleRes(Context context, Wallpaper bean, ResWhereBean resWhere, ResSetInfoBean resSet) {
        List<Integer> list = new ArrayList<>();
        list.add(bean.getId());
        WallpaperDetailEntity detailEntity = new WallpaperDetailEntity(
                WallpaperDetailManager.DataType.ONLINE_SINGLE, 0, null, list, 0, 0);
        detailEntity.setResWhere(resWhere);
        detailEntity.setResInfo(bean.getResInfoBean());
        detailEntity.setResSetInfo(resSet);
        CommonUtil.startWallpaperDetailWithSplash(context, detailEntity, true);
    }

    @SuppressWarnings("unchecked")
    private void showBanners(CardCollectionModel cardCollections) {
        // Cleared first so a new response replaces the old one. The lists are also left empty when
        // the response has no data, and in that case the view is not called.
        items.clear();
        banners.clear();
        // A new list on each call, passed to the view with items: one thumbnail URL per item, or
        // null for an ad.
        final ArrayList<String> linkItems = new ArrayList<String>();
        if (cardCollections == null || cardCollections.getDataCollection() == null) {
            ThemeLog.error(TAG, "showBanners()  cardCollections is null");
            return;
        } else {
            ThemeLog.debug(TAG, "showBanners()  cardCollections: " + cardCollections.getDataCollection().size());
        }
        for (SubjectModel subject : cardCollections.getDataCollection()) {
            if (subject == null || subject.getSubject() == null) {
                continue;
            }
            ArrayList<ContentCollection> contentCollections = subject.getSubject().getCards();
            // Only the first card of each subject is read; later cards are ignored.
            if (contentCollections == null || contentCollections.isEmpty() || contentCollections.get(0) == null) {
                ThemeLog.error(TAG, "showBanners card is null");
                continue;
            }
            CardSegmentResType resType = contentCollections.get(0).getSource();
            // A subject whose first card is not a banner ends the whole method, so nothing more is
            // added and view.showBanners is not called for this response.
            if (CardSegmentResType.BANNER != resType) {
                ThemeLog.error(TAG, "showBanners resType is not banner, resType: " + resType);
                return;
            }
            final ArrayList<Object> datas = contentCollections.get(0).getItems();

            if (datas == null || datas.size() <= 0) {
                continue;
            }
            for (Object object : datas) {
                if (!(object instanceof ResSetDataBean)) {
                    ThemeLog.warnAlways(TAG, "showBanners  item is null:" + object);
                    continue;
                }
                final ResSetDataBean resSetDataBean = (ResSetDataBean) object;
                // The extra holds the typed payload that is cast below according to link category
                // and resource type.
                if (resSetDataBean.getExtra() == null) {
                    ThemeLog.error(TAG, "showBanners: banner.getData is null");
                    continue;
                }
                // Added to banners only together with its item, so positions in banners and items
                // line up.
                ResourceLinkType linkType = resSetDataBean.getResSetCategory();
                // LINK is checked before resource type, so a LINK bean becomes a web page banner
                // whatever its resource type.
                if (ResourceLinkType.LINK == linkType) {
                    // A LINK bean's extra must be a HotWordBean, otherwise the cast throws.
                    HotWordBean search = (HotWordBean) resSetDataBean.getExtra();
                    if (search == null) {
                        continue;
                    }
                    linkItems.add(resSetDataBean.getThumbUrl());
                    items.add(search);
                    banners.add(resSetDataBean);
                } else if (ResourceType.WALLPAPER == resSetDataBean.getResType()) {
                    if (ResourceLinkType.DETAIL == linkType) {
                        WallpaperData wp = (WallpaperData) resSetDataBean.getExtra();
                        if (wp == null || wp.getWallpaper() == null) {
                            continue;
                        }
                        linkItems.add(resSetDataBean.getThumbUrl());
                        items.add(wp);
                        banners.add(resSetDataBean);
                    } else if (ResourceLinkType.SUBJECT == linkType) {
                        SubjectDetailModel lxsubject = (SubjectDetailModel) resSetDataBean.getExtra();
                        if (lxsubject == null) {
                            continue;
                        }
                        linkItems.add(resSetDataBean.getThumbUrl());
                        items.add(lxsubject);
                        banners.add(resSetDataBean);
                    } else if (ResourceLinkType.ADVERTISEMENT == linkType) {
                        // Ad entries are appended from the load callback rather than inline, so
                        // they land wherever the list stands when the ad arrives. Each one adds
                        // the raw extra, a null thumbnail and the bean, keeping the three lists
                        // the same length. A failed load adds nothing.
                        BannerHelper.loadAds(activity, subject, new AdLoadListener() {
                            @Override
                            public void onAdLoadSuccess() {
                                items.add(resSetDataBean.getExtra());
                                linkItems.add(null);
                                banners.add(resSetDataBean);
                            }

                            @Override
                            public void onAdLoadFailure() {
                            }
                        });
                    }
                } else if (ResourceType.RINGTONE == resSetDataBean.getResType()) {

                    // Ringtone detail banners are only logged and produce no item.
                    if (ResourceLinkType.DETAIL == linkType) {
                        ThemeLog.debug(TAG, "showBanners ringtone detail");
                    } else if (ResourceLinkType.SUBJECT == linkType) {
                        SubjectDetailModel lxsubject = (SubjectDetailModel) resSetDataBean.getExtra();
                        if (lxsubject == null) {
                            continue;
                        }
                        linkItems.add(resSetDataBean.getThumbUrl());
                        items.add(lxsubject);
                        banners.add(resSetDataBean);
                    } else if (ResourceLinkType.ADVERTISEMENT == linkType) {
                        BannerHelper.loadAds(activity, subject, new AdLoadListener() {
                            @Override
                            public void onAdLoadSuccess() {
                                items.add(resSetDataBean.getExtra());
                                linkItems.add(null);
                                banners.add(resSetDataBean);
                            }

                            @Override
                            public void onAdLoadFailure() {

                            }
                        });
                    }
                } else if (ResourceType.FONT == resSetDataBean.getResType()) {
                    if (ResourceLinkType.DETAIL == linkType) {
                        FontModel fontitem = (FontModel) resSetDataBean.getExtra();
                        if (fontitem == null || fontitem.getFontInfo() == null) {
                            continue;
                        }
                        linkItems.add(resSetDataBean.getThumbUrl());
                        items.add(fontitem);
                        banners.add(resSetDataBean);
                    } else if (ResourceLinkType.SUBJECT == linkType) {
                        SubjectDetailModel subjectDetailModel = (SubjectDetailModel) resSetDataBean.getExtra();
                        if (subjectDetailModel == null) {
                            continue;
                        }
                        linkItems.add(resSetDataBean.getThumbUrl());
                        items.add(subjectDetailModel);
                        banners.add(resSetDataBean);
                    } else if (ResourceLinkType.ADVERTISEMENT == linkType) {
                        BannerHelper.loadAds(activity, subject, new AdLoadListener() {
                            @Override
                            public void onAdLoadSuccess() {
                                items.add(resSetDataBean.getExtra());
                                linkItems.add(null);
                                banners.add(resSetDataBean);
                            }

                            @Override
                            public void onAdLoadFailure() {
                            }
                        });
                    } else if (ResourceLinkType.LOTTERY == linkType) {
                        Lottery lottery = (Lottery) resSetDataBean.getExtra();
                        if (lottery == null) {
                            continue;
                        }
                        linkItems.add(resSetDataBean.getThumbUrl());
                        items.add(lottery);
                        banners.add(resSetDataBean);
                    }
                }
            }
        }
        // Entry i of items is shown with thumbnail i of linkItems.
        view.showBanners(items, linkItems);
    }

    @Override
    public void register() {
        // Must be paired with unregister so the EventBus does not keep delivering results to this
        // instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        // Removing the subscription first stops further results from reaching this instance.
        EventBus.getDefault().unregister(this);
        // Cancel the pending requests of this presenter
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }

    /**
     * Returns nothing: the response is delivered through the EventBus subscribers below, so
     * register must run first. The slot comes from BannerSlot for this resource type.
     */
    public void getBanners() {
        // Get Carousel Banner
        ThemeLog.debug(TAG, "getBanners");
        // The request tag includes this instance's toString so unregister can cancel exactly this
        // load.
        CardCollectionModel.loadCardListBySpaceId("HeadBannerFragment_GET_BANNER" + this.toString(),
                BannerSlot.getMainPageBannerType(resourceType), -1, resourceType, page, 3, 0, TAG + this.toString());
    }

    /**
     * Both handlers share the same event tag and differ only by parameter type: a
     * CardCollectionModel means success and a ResultCode means failure. They run on the main
     * thread because showBanners updates the view.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "HeadBannerFragment_GET_BANNER", singlePost = true)
    public void onGetBannerAdItems(CardCollectionModel cardCollections) {
        ThemeLog.info(TAG, "onGetBannerAdItems success");
        // Each success rebuilds both lists from scratch.
        showBanners(cardCollections);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "HeadBannerFragment_GET_BANNER", singlePost = true)
    public void onGetBannerAdItemsError(ResultCode resultCode) {
        // A failure only logs; items and banners keep their previous contents, so earlier banners
        // stay clickable.
        ThemeLog.error(TAG, "onGetBannerAdItemsError error code " + resultCode);
    }

    /**
     * Sets the click position and an origin code on the bean, hands the bean to the adapter
     * callback, then saves a banner statistic with a 1-based position. Example: position 0 gives
     * saveBannerEvent(id, 1, name, now, "theme_main_page").
     */
    public void onBannerClick(StatCache statCache, int position,
            HeadBannerFragment.BannerAdapter callback) {
        if(banners != null && position < banners.size()) {
            ResSetDataBean resSetDataBean = banners.get(position);
            resSetDataBean.getResWhereBean().setPosition(position);
            // The origin code depends on resourceType; any other type keeps the bean's existing
            // origin.
            if (resourceType == ResourceType.RINGTONE) {
                resSetDataBean.getResWhereBean().setResWhere("13");
            } else if (resourceType == ResourceType.WALLPAPER) {
                resSetDataBean.getResWhereBean().setResWhere("9");
            } else if (resourceType == ResourceType.FONT) {
                resSetDataBean.getResWhereBean().setResWhere("5");
            }
            resSetDataBean.getResWhereBean().setPosition(position);
            callback.dispatchValue(resSetDataBean);

        }
        // The bounds check is repeated here, and the statistic is saved only when a StatCache is
        // supplied.
        if (statCache != null && banners != null
                && position < banners.size()) {
            ResSetDataBean bean = (ResSetDataBean) banners
                    .get(position);
            if (bean != null) {
                statCache.saveBannerEvent(bean.getResSetId(), position + 1,
                        bean.getResSetName(), System.currentTimeMillis(),
                        "theme_main_page");
            }
        }
    }

    /**
     * Bounds-checks the position, reports the click, then dispatches on the runtime type of items
     * at that position to open a font detail, wallpaper detail, web page, subject screen or
     * lottery screen.
     */
    public void toBannerDetail(Context context, int position) {
        // Repeated taps within CommonUtil's double-click window are ignored.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // Only items is bounds-checked; banners is taken to be the same length because showBanners
        // adds to both together.
        if (items == null ||items.size() <= position||banners == null) {
            ThemeLog.error(TAG, "mDatas is null, or size is 0. " + items);
            return;
        }

        ResSetDataBean bean = banners.get(position);
        if (bean != null) {
            HashMap<String,String> map = new HashMap<>();
            // The reported position is 1-based: a tap at index 2 records "pos:3".
            map.put("wallpaper_top_banner","pos:"+(position+1)+", banner_res_id:"+bean.getResSetId()+", banner_res_name:"+bean.getResSetName());
            StatisticsHelper.onEventWithParams(applicationContext, "banner_click",map);
        }
        // Only the web page and subject branches use this intent.
        Intent intent = new Intent();
        Object object = items.get(position);
        if (object == null) {
            ThemeLog.error(TAG, "toBannerDetail Error, object is null");
            return;
        }
        if (object instanceof FontModel) {// 字体
            /* 启动字体详情页面 */
            FontInfo fontInfo = ((FontModel) object).getFontInfo();
            // The font detail screen starts before the origin is set on fontInfo; the resource
            // click report that follows carries position and code "5".
            CommonUtil.startDetailByType(context, fontInfo, ThemeSource.ONLINE, true);
            fontInfo.getResWhereBean().setPosition(position);
            fontInfo.getResWhereBean().setResWhere("5");
            BigDataReporter.reportResClick(fontInfo.putResSetInfoAndResInfo2Map());
            // Without a bean, the resource click is still reported and the set click is skipped.
            if (bean == null) {
                return;
            }
            bean.getResWhereBean().setPosition(position);
            BigDataReporter.reportResSetClick(bean.putResWhereAndResSetInfo2Map());
        } else if (object instanceof WallpaperData) {// 壁纸
            /* 启动详情页界面 */
            Wallpaper wallpaper = ((WallpaperData) object).getWallpaper();
            if (wallpaper == null) {
                ThemeLog.error(TAG, "toBannerDetail Error, WallPaperBean is null");
                return;
            }
            // One origin object with code "9" is used for both the launch and the report.
            ResWhereBean resWhere = new ResWhereBean("9",position);
            launchSingleRes(context, wallpaper, resWhere, bean != null ? bean.getResSetInfoBean() : null);
            if (context != null) {
                wallpaper.setResWhereBean(resWhere);
                wallpaper.setResSetInfoBean(bean != null ? bean
                        .getResSetInfoBean() : null);
                wallpaper.getResWhereBean().setPosition(position);
                BigDataReporter.reportResClick(wallpaper.putResSetInfoAndResInfo2Map());
            }
            if (bean == null) {
                return;
            }
            bean.getResWhereBean().setPosition(position);
            BigDataReporter.reportResSetClick(bean.putResWhereAndResSetInfo2Map());
        } else if (object instanceof HotWordBean) {// 网页
            // The description is loaded as the page URL and the title shown as the page title;
            // this branch files no click reports.
            HotWordBean push = (HotWordBean) object;

            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("webview_load_url", push.getDescription());
            intent.putExtra("push_web_title", push.getTitle());
            context.startActivity(intent);
            return;
        } else if (object instanceof SubjectDetailModel) {// 专题

            Subject subject = ((SubjectDetailModel) object).getSubject();
            if (subject == null) {
                ThemeLog.error(TAG, "toBannerDetail: subjectBean is null");
                return;
            }
            // The same three-way choice on resourceType sets the origin code here and the subject
            // screen below.
            String from = "";
            if (resourceType == ResourceType.RINGTONE) {
                from = "13";
            } else if (resourceType == ResourceType.WALLPAPER) {
                from = "9";
            } else if (resourceType == ResourceType.FONT) {
                from = "5";
            }
                intent.putExtra("intent_from", from);
                intent.putExtra("intent_from_position", position);
                intent.putExtra("intent_res_set_bean", bean != null ? bean
                        .getResSetInfoBean() : null);
            if (resourceType == ResourceType.RINGTONE) {
                intent.setClass(context, RingSubjectDetailActivity.class);
            } else if (resourceType == ResourceType.WALLPAPER) {
                intent.setClass(context, WallpaperSubjectDetailActivity.class);
            } else if (resourceType == ResourceType.FONT) {
                intent.setClass(context, FontSubjectDetailActivity.class);
            }

            // The subject screen receives the subject's subtitle, banner image, id and title as
            // extras.
            intent.putExtra("subject_description", subject.getSubtitle());
            intent.putExtra("subject_image_url", subject.getBannerUrl());
            intent.putExtra("subject_id", subject.getId());
            intent.putExtra("subject_title", subject.getTitle());

            context.startActivity(intent);
            // The subject screen is started before the null check, so it opens even without a
            // bean.
            if (bean == null) {
                return;
            }
            bean.getResWhereBean().setPosition(position);
            BigDataReporter.reportResSetClick(bean.putResWhereAndResSetInfo2Map());
        } else if (bean != null && ResourceLinkType.LOTTERY == bean.getResSetCategory()) {
            if (object instanceof Lottery) {
                Lottery currentLottery = (Lottery) object;
                CommonUtil.startLotteryDetail(activity, currentLottery, "banner");
                // The lottery screen is started before this check; the two reports are filed only
                // when an activity is present.
                if (activity == null) {
                    return;
                }
                BigDataReporter.reportResSetClick(bean.putResWhereAndResSetInfo2Map());
                // Both the banner set click and the lottery's own click are reported.
                BigDataReporter.reportResSetClick(currentLottery.putResWhereAndResSetInfo2Map());
            }
        }

    }
}
