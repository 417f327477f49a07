/*
 * Shared base for subject detail screens: it reads the launch extras, reports page statistics, and
 * builds a list footer with up to two promotional banners. onCreate makes the Forwarder and
 * inflates the footer, so addFooterView and showFooterBanner only work after it has run.
 * showFooterBanner calls bindFooterBanners, which tags each banner item and passes it to
 * showBannerImage. showBannerImage either shows an ad or loads a thumbnail and sets a click
 * handler, and that handler sends onBannerClick to the matching detail, category, link or lottery
 * screen. The statsEnabled latch and the pause and resume hooks control whether statistics calls
 * are made at all.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.thememanager.ad.AdLoadListener;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.ad.AdManagerProxy;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.ui.viewinterface.ClickView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.Forwarder;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.CornerType;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for subject detail activity.
 */
public abstract class SubjectDetailActivityBase<T> extends Activity implements ClickView {

    /**
     * Made in onCreate and cleared in onDestroy; the null check there covers a destroy that comes
     * before creation finished.
     */
    Forwarder<T> presenter;
    String intentFrom;
    /**
     * -1 means no position was given; it matches the default used when reading
     * "intent_from_position".
     */
    int fromPosition = -1;

    /**
     * Read from the launch intent and used by handlePushIntent when it builds the report map.
     */
    ResSetInfoBean resSetInfoBean;

    private LinearLayout bannerContainer;
    private ThemeImageBadger wholeBanner, halfBanner1, halfBanner2;
    private View footerView;

    /**
     * Latches to true once the protocol has been agreed; after that the check is skipped in
     * onPause and onResume.
     */
    private boolean statsEnabled = false;
    /**
     * True until the scroll offset reaches 1; it stops setLightStatusBar from being called again
     * while the state has not changed.
     */
    private boolean darkStatusIcon = true;



    /**
     * Get page name for statistics.
     *
     * @return page name
     */
    public abstract String getPageName();

    /**
     * Get resource where.
     */
    public abstract String getResWhere();

    /**
     * Subclasses must call this themselves, since onCreate does not. resSetInfoBean has to be
     * assigned before handlePushIntent runs, because that method reads the field rather than the
     * intent.
     */
    void loadIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        intentFrom = getIntent().getStringExtra("intent_from");
        fromPosition = getIntent().getIntExtra("intent_from_position", -1);
        resSetInfoBean = (ResSetInfoBean) getIntent().getSerializableExtra("intent_res_set_bean");
        handlePushIntent(getIntent(), intentFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw under the status bar, which is why setDarkStatusIcon switches the
        // icon tone as the page scrolls.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        presenter = new Forwarder<T>();
        // The footer is inflated once here, so each later banner binding reuses the same views.
        initFootView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(presenter != null) {
            presenter.clearCache();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(!statsEnabled) {
            statsEnabled = CommonUtil.hasAgreedProtocol(this);
        }
        // Page end and pause are reported only when the protocol is agreed, matching the start and
        // resume calls made in onResume.
        if(statsEnabled) {
            if(getPageName() != null && !TextUtils.isEmpty(getPageName())) {
                // statistics
                StatisticsHelper.onPageEnd(getPageName());
            }
            StatisticsHelper.onPause(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtil.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!statsEnabled) {
            statsEnabled = CommonUtil.hasAgreedProtocol(this);
        }
        // The statistics start is put off until the main queue is idle, so it does not slow down
        // the first frame.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if(statsEnabled) {
                    if(getPageName() != null && !TextUtils.isEmpty(getPageName())) {
                        //statistics
                        StatisticsHelper.onPageStart(getPageName());
                    }
                    StatisticsHelper.onResume(getApplicationContext());
                }
                // Returning false removes the handler after one run, so each onResume reports
                // once.
                return false;
            }
        });
    }

    private void initFootView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.subject_deatil_footview,null);
        bannerContainer = (LinearLayout)footerView.findViewById(R.id.ll_banner);
        wholeBanner = (ThemeImageBadger)footerView.findViewById(R.id.whole_banner);
        halfBanner1 = (ThemeImageBadger)footerView.findViewById(R.id.half_banner_1);
        halfBanner2 = (ThemeImageBadger)footerView.findViewById(R.id.half_banner_2);
    }

    /**
     * The options use RGB_565 and exact scaling with rounded corners, and show the default
     * drawable while loading, on failure and for an empty URL. One set is built per call and
     * shared by the ad path and the thumbnail path.
     */
    private void showBannerImage(ThemeDataTypes.CardType style, ThemeImageBadger imageBadger, final ResSetDataBean resSetDataBean,final int position) {
        final DisplayImageOptions bannerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.bg_image_default)
                .showImageOnFail(R.drawable.bg_image_default)
                .showImageOnLoading(R.drawable.bg_image_default)
                .build();
        // The exposure is reported before the extra is checked, so it is counted even when the
        // method returns early with nothing bound.
        BigDataReporter.reportResSetExposure(resSetDataBean.putResWhereAndResSetInfo2Map());
        Object dataExtra = resSetDataBean.getExtra();
        if(null == dataExtra) {
            return;
        }
        if(dataExtra instanceof AdLoader) {
            AdLoader adLoader = (AdLoader) dataExtra;
            ThemeLog.debug("BaseSubjectDetail", "showBannerImage showAd adId = " + adLoader.getAdId());
            // Ad type 2 goes to the banner ad display; any other type is treated as a native ad.
            if(adLoader.getAdType() == 2) {
                AdManagerProxy.showBannerAd(SubjectDetailActivityBase.this,style,imageBadger,adLoader);
                imageBadger.setBannerAdVisibility(false, true);
            } else {
                // A native ad without a response is loaded on demand, and the views are bound in
                // the callback. If the load fails, the whole banner container is hidden, which
                // also hides the other half banner.
                if(adLoader.getNativeResponse() == null) {
                    ThemeLog.debug("BaseSubjectDetail", "showBannerImage showAd NativeResponse is null");
                    adLoader.loadAd(this, style, new AdLoadListener() {
                        @Override
                        public void onAdLoadSuccess() {
                            ThemeLog.debug("BaseSubjectDetail", "showBannerImage loadNativeAd onResponseSuccess");
                            AdManagerProxy.bindNativeAdData(adLoader, imageBadger, bannerOptions);
                            imageBadger.setBannerAdVisibility(true, false);
                        }

                        @Override
                        public void onAdLoadFailure() {
                            ThemeLog.infoAlways("BaseSubjectDetail", "showBannerImage loadNativeAd onResponseError");
                            bannerContainer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    ThemeLog.debug("BaseSubjectDetail", "showBannerImage showAd NativeResponse is not null");
                    AdManagerProxy.bindNativeAdData(adLoader, imageBadger, bannerOptions);
                    imageBadger.setBannerAdVisibility(true, false);
                }
            }
            // Ads never show the corner badge, whichever branch bound them.
            imageBadger.setCornerType(null);
        } else {
            imageBadger.setBannerAdVisibility(false, false);

            // A lottery gets a corner label built from its text and state, and a second exposure
            // report of its own on top of the one at the start.
            if(dataExtra instanceof Lottery) {
                Lottery lottery = (Lottery) dataExtra;
                imageBadger.setCornerType(new CornerType(lottery.getCornerText(), lottery.getState()));
                BigDataReporter.reportResSetExposure(lottery.putResWhereAndResSetInfo2Map());
            }

            ImageAware imageAware = new ImageViewAware(imageBadger.getAppIcon());
            ImageLoaderHelper.getInstance().displayImage(resSetDataBean.getThumbUrl(),imageAware,bannerOptions);

            imageBadger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeLog.debug("BigDataManager", "position = " + position);
                    // The position is written into the bean at click time, so the click report
                    // carries the slot that was tapped: 0 for the first banner, 1 for the second.
                    resSetDataBean.getResWhereBean().setPosition(position);
                    onBannerClick(resSetDataBean);
                }
            });
        }
    }

    /**
     * Dispatches on the link category, with the resource type as a second key for DETAIL and
     * CATEGORY. LINK and CATEGORY report no set click. LOTTERY reports two: one for the set and
     * one for the lottery itself.
     */
    private void onBannerClick(ResSetDataBean resSetDataBean) {
        ThemeDataTypes.ResourceLinkType resourceLinkType = resSetDataBean.getResSetCategory();
        ThemeDataTypes.ResourceType resourceType = resSetDataBean.getResType();
        Object data = resSetDataBean.getExtra();
        Intent intent = new Intent();
        switch (resourceLinkType) {
            case SUBJECT: {
                BigDataReporter.reportResSetClick(resSetDataBean.putResWhereAndResSetInfo2Map());
                // Here the extra is cast to SubjectDetailModel with no type check.
                CommonUtil.jumpToSubjectDetailByType(this, ((SubjectDetailModel) data).getSubject(), getResWhere(), resSetDataBean.getResWhereBean().getPosition(), resSetDataBean.getResSetInfoBean());
            }
            break;
            case DETAIL:
                BigDataReporter.reportResSetClick(resSetDataBean.putResWhereAndResSetInfo2Map());
                // Each detail branch needs both the resource type and the extra class to match; if
                // neither pair matches, the click is reported and nothing else happens.
                if (ThemeDataTypes.ResourceType.THEME == resourceType && data instanceof WebThemeModel) {
                    ThemeLog.debug("BaseSubjectDetail", "onBanner click theme detail");
                    ThemeBean themeInfo = ((WebThemeModel) data).getThemeVersion();
                    // The where and set info are copied onto the theme before launch, so the
                    // detail screen and the click report after it carry the banner's context.
                    themeInfo.setResWhereBean(resSetDataBean.getResWhereBean());
                    themeInfo.setResSetInfoBean(resSetDataBean.getResSetInfoBean());
                    CommonUtil.startThemeDetailWithSplash(this, themeInfo, themeInfo.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE, getResWhere(), true);
                    BigDataReporter.reportResClick(themeInfo.putResSetInfoAndResInfo2Map());
                } else if (ThemeDataTypes.ResourceType.FONT == resourceType && data instanceof FontModel) {
                    ThemeLog.debug("BaseSubjectDetail", "onBannerClick detail font");
                    FontInfo fontInfo = ((FontModel) data).getFontInfo();
                    fontInfo.setResWhereBean(resSetDataBean.getResWhereBean());
                    fontInfo.setResSetInfoBean(resSetDataBean.getResSetInfoBean());
                    CommonUtil.startDetailByType(this,fontInfo , ThemeDataTypes.ThemeSource.ONLINE, true);
                    BigDataReporter.reportResClick(fontInfo.putResSetInfoAndResInfo2Map());
                } else if (ThemeDataTypes.ResourceType.WALLPAPER == resourceType && data instanceof WallpaperData) {
                    Wallpaper detail = ((WallpaperData)data).getWallpaper();
                    List<Integer> mOnlineIDList = new ArrayList<Integer>();
                    mOnlineIDList.add(detail.getId());
                    // The detail list is built from the one online wallpaper id, with start index
                    // 0.
                    WallpaperDetailEntity entity = new WallpaperDetailEntity(WallpaperDetailManager.DataType.ONLINE_SINGLE, 0, null, mOnlineIDList, 0, 0);
                    entity.setResWhere(resSetDataBean.getResWhereBean());
                    entity.setResInfo(detail.getResInfoBean());
                    entity.setResSetInfo(resSetDataBean.getResSetInfoBean());
                    CommonUtil.startWallpaperDetailWithSplash(this, entity, true);
                    detail.setResWhereBean(resSetDataBean.getResWhereBean());
                    detail.setResSetInfoBean(resSetDataBean.getResSetInfoBean());
                    BigDataReporter.reportResClick(detail.putResSetInfoAndResInfo2Map());
                }
                break;
            case CATEGORY:
                // Only theme categories open SecondCategoryActivity; categories of other resource
                // types do nothing. The intent built above is used only in this branch.
                if (ThemeDataTypes.ResourceType.THEME == resourceType) {
                    ThemeLog.debug("BaseSubjectDetail", "onBannerClick theme category");
                    Category category = (Category) data;
                    intent.setClass(this, SecondCategoryActivity.class);
                    intent.putExtra("intent_from", getResWhere());
                    // The category's set info is changed in place to this page's resWhere before
                    // it is put into the intent.
                    category.getResSetInfoBean().setResWhere(getResWhere());
                    intent.putExtra("intent_res_set_bean", category.getResSetInfoBean());
                    intent.putExtra("ID", category.getID());
                    intent.putExtra("TITLE", category.getName());
                    startActivity(intent);
                }
                break;
            case LINK:
                if (data instanceof HotWordBean) {
                    CommonUtil.jumpToLink(this, (HotWordBean) data);
                }
                break;
            case LOTTERY:
                ThemeLog.debug("BaseSubjectDetail", "lottery click");
                BigDataReporter.reportResSetClick(resSetDataBean.putResWhereAndResSetInfo2Map());
                Lottery lottery = (Lottery)data;
                BigDataReporter.reportResSetClick(lottery.putResWhereAndResSetInfo2Map());
                CommonUtil.startLotteryDetail(this,lottery,"banner");
                break;
            default:
                break;
        }
    }

    /**
     * Only the first card is used. Its first item always fills a slot, and a second item is added
     * only for the HALF_WHOLE_BANNER style. Items that are not ResSetDataBean are skipped.
     */
    private void bindFooterBanners(SubjectCard footerBanner) {
        if(footerBanner == null || footerBanner.getCards().isEmpty()) {
            return;
        }
        ContentCollection collection = footerBanner.getCards().get(0);
        if(collection == null || collection.getItems().isEmpty()) {
            return;
        }

        Object firstItem = collection.getItems().get(0);
        if(firstItem instanceof ResSetDataBean) {
            bannerContainer.setVisibility(View.VISIBLE);

            ResSetDataBean resSetDataBean = (ResSetDataBean)firstItem;
            // The card position chooses the category label: a position of 0 or less gives "topic",
            // and anything above 0 gives "banner".
            if(footerBanner.getPosition() > 0) {
                resSetDataBean.getResSetInfoBean().setResSetCategory("banner");
            } else {
                resSetDataBean.getResSetInfoBean().setResSetCategory("topic");
            }
            resSetDataBean.getResWhereBean().setPosition(0);
            resSetDataBean.getResWhereBean().setResWhere(getResWhere());
            // Every style except WHOLE_BAR_BANNER puts the first item into halfBanner1.
            if(footerBanner.getStyle() == ThemeDataTypes.CardType.WHOLE_BAR_BANNER) {
                wholeBanner.setVisibility(View.VISIBLE);
                showBannerImage(footerBanner.getStyle(),wholeBanner,resSetDataBean,0);
            } else {
                halfBanner1.setVisibility(View.VISIBLE);
                showBannerImage(footerBanner.getStyle(),halfBanner1,resSetDataBean,0);
            }

            if(footerBanner.getStyle() == ThemeDataTypes.CardType.HALF_WHOLE_BANNER) {
                if(collection.getItems().size() > 1) {
                    Object object = collection.getItems().get(1);
                    // If the second item has another type, halfBanner2 stays hidden and the first
                    // banner remains on its own.
                    if(!(object instanceof ResSetDataBean)) {
                        return;
                    }
                    halfBanner2.setVisibility(View.VISIBLE);
                    ResSetDataBean secondBean = (ResSetDataBean)object;
                    // The second slot is always labelled "banner", whatever the card position.
                    secondBean.getResSetInfoBean().setResSetCategory("banner");
                    secondBean.getResWhereBean().setPosition(1);
                    secondBean.getResWhereBean().setResWhere(getResWhere());
                    showBannerImage(footerBanner.getStyle(), halfBanner2, secondBean, 1);
                }
            }
        }
    }

    /**
     * This flips only on a change of state. Starting from true, offsets of 0.3 and 0.8 do nothing;
     * an offset of 1 sets the flag to false and calls setLightStatusBar(this, true); a later
     * offset of 0.9 sets it back and calls it with false.
     */
    protected final void setDarkStatusIcon(float offset) {
        if ((offset == 1) && darkStatusIcon) {
            ThemeLog.debug("BaseSubjectDetail", "setDarkStatusIcon true alpha = " + offset);
            darkStatusIcon = false;
            SystemUtil.setLightStatusBar(this, true);
        } else if ((offset < 1) && !darkStatusIcon) {
            ThemeLog.debug("BaseSubjectDetail", "setDarkStatusIcon false alpha = " + offset);
            darkStatusIcon = true;
            SystemUtil.setLightStatusBar(this, false);
        }
    }

    /**
     * Handle push intents.
     *
     * @param intent intent
     * @param intentFrom intent source
     */
    void handlePushIntent(Intent intent, String intentFrom) {
        // This applies only to pushes whose source is "19". Every such push is reported as a
        // click, and it also counts as an exposure when "is_normal_push" is true.
        if (TextUtils.equals(intentFrom, "19")) {
            if (intent.getBooleanExtra("is_normal_push", false)) {
                BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetMap(null, resSetInfoBean));
            }
            BigDataReporter.reportResSetClick(BigDataReporter.buildResSetMap(null, resSetInfoBean));
        }
    }

    /**
     * The footer only exists after onCreate, so calling this earlier just logs. The listener goes
     * on the more_subject button, not on the whole footer.
     */
    public void addFooterView(ListView listView, View.OnClickListener listener) {
        if(footerView != null) {
            Button checkButton = (Button)footerView.findViewById(R.id.more_subject);
            checkButton.setOnClickListener(listener);
            listView.addFooterView(footerView);
        } else {
            ThemeLog.debug("BaseSubjectDetail", "showFooterView, but footerView is null");
        }
    }

    @Override
    public void showFooterBanner(SubjectCard footerBanner) {
        ThemeLog.debug("BaseSubjectDetail", "showFooterBanner");
        bindFooterBanners(footerBanner);
    }

}
