/*
 * Runs the launch splash screen. It fetches a splash collection and then does one of three things:
 * it hands the first item to an ad SDK, shows a server image with a brand strip, or falls back to
 * a short default. At the end it tells a SplashListener how the screen finished. Control starts in
 * showSplash, which stores the host Activity and listener and calls getSplash; the async result
 * passes through showSplashResponse and showSplashItem into loadAdvertisement or the image
 * loaders. All timing runs through one SplashHandler: construction posts a fallback finish
 * message, the ad and default paths clear it, and a loaded image replaces it with a progress
 * countdown. Taps on the image or brand strip reach onImageClick, which builds an Intent from the
 * item's link and resource type, starts the target screen and records statistics.
 */
package cn.dradaria.thememanager.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.ad.AdManagerProxy;
import cn.dradaria.thememanager.ad.EmptyAdListener;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodDetailIntentData;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.SplashCollection;
import cn.dradaria.thememanager.model.data.SplashCollectionModel;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.activity.FontSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.activity.RingMainActivity;
import cn.dradaria.thememanager.ui.activity.RingSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.SecondCategoryActivity;
import cn.dradaria.thememanager.ui.activity.SubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WallpaperSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.wear.R;

import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.normal.SplashAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "SplashView";
    private ImageView splashImage;
    private ImageView brandImage;
    /**
     * Circular skip button. Its progress runs from 0 to 100, driven by MSG_COUNT_DOWN ticks in
     * SplashHandler.
     */
    private CircleProgressView skipProgress;
    /**
     * Host activity stored by showSplash and used to launch targets and the ad SDK. It stays null
     * until showSplash runs, so callbacks that read it depend on that call coming first.
     */
    private Activity activity;
    private SplashListener listener;
    /**
     * First item of the fetched collection. It stays null until a non-empty collection arrives,
     * and while it is null onImageClick does nothing.
     */
    private SplashCollection.SplashItem splashItem;
    /**
     * Set at construction. The countdown subtracts the time elapsed since then, so fetch and
     * image-load time count against showDuration.
     */
    private long startTime;
    /**
     * Total splash time in milliseconds. onSuccess overwrites it with the collection total times
     * 1000, so a total of 3 gives 3000.
     */
    private long showDuration = 2000;
    // 1: show the skip button with count down progress
    private int splashType = 1;
    /**
     * Set only by the ad click callback. onWindowFocusChanged ignores focus changes until it is
     * true.
     */
    private boolean adClicked;
    /**
     * Tick count of the current countdown. The handler divides by it for the progress percentage,
     * and a value of 0 ends the countdown without a progress update.
     */
    private int countDownTicks;
    /**
     * Created in initViews before anything posts to it, so the other methods can use it without a
     * null check.
     */
    private SplashHandler countDownHandler;

    public SplashView(Context context) {
        super(context);
        initViews();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Hands the screen to the ad SDK. cancelCountDown first drops the construction fallback so it
     * cannot end the splash under the ad. If the SDK is initialised, a SplashAd is built for the
     * loader's id, with HomeActivity as target, its own countdown, and a jump to the target on
     * failure; from then on the SDK owns the timing. If the SDK is not initialised, the splash
     * finishes at once instead of waiting.
     */
    private void loadAdvertisement(final AdLoader loader) {
        cancelCountDown();
        ThemeLog.debug(TAG, "loadAdvertisement showSplashAd adIsInit = " + AdManager.isAdInit());
        ThemeLog.debug(TAG, "loadAdvertisement showSplashAd adId = " + loader.getAdId());
        if (AdManager.isAdInit()) {
            SplashAd splashAd = new SplashAd(activity, HomeActivity.class, String.valueOf(loader.getAdId()));
            splashAd.showCountDown(true);
            splashAd.setIsJumpTargetWhenFail(true);
            splashAd.setBrandPormotionImg(R.drawable.bg_splash);
            AdManagerProxy.showSplashAd(activity, splashAd, new EmptyAdListener() {

                // Only clicks are observed. Setting adClicked lets onWindowFocusChanged treat the
                // later return to this window as a skip.
                @Override
                public void onClickAd(int clickType) {
                    super.onClickAd(clickType);
                    adClicked = true;
                }
            });
        } else {
            ThemeLog.infoAlways(TAG, "loadAdvertisement AdManager is not init");
            // The queue was just emptied by cancelCountDown, so this is the only pending message
            // and onCountDownFinished follows right away.
            countDownHandler.sendEmptyMessage(SplashHandler.MSG_COUNT_DOWN_FINISH);
        }
    }

    /**
     * Only the first item is used; a null, item-less or empty collection goes to the default
     * splash. For ADVERTISEMENT items the code casts getData() to AdLoader, so such items must
     * carry one.
     */
    private void showSplashItem(SplashCollection collection) {
        if (collection != null && collection.getItems() != null && !collection.getItems().isEmpty()) {
            splashItem = collection.getItems().get(0);
            if (splashItem.getIntentType() == ThemeDataTypes.ResourceLinkType.ADVERTISEMENT) {
                ThemeLog.debug(TAG, "showView mSplashItemData ad = " + splashItem.getSplashName());
                loadAdvertisement((AdLoader) splashItem.getData());
            } else {
                ThemeLog.debug(TAG, "showView mSplashItemData normal = " + splashItem.getSplashName());
                // No countdown starts here; it waits for the splash image's load callback. If that
                // callback never runs, the splash ends only through the construction fallback, if
                // it is still queued.
                loadBrandImage(splashItem.getBrandUrl());
                loadSplashImage(splashItem.getImageUrl());
            }
        } else {
            ThemeLog.debug(TAG, "showView loadSplashDefault");
            showDefaultSplash();
        }
    }

    /**
     * A null model and a model with empty JSON are both treated as nothing to show. onError passes
     * null on purpose to reach the default branch.
     */
    private void showSplashResponse(SplashCollectionModel mAdvertisement) {
        if (mAdvertisement != null && !TextUtils.isEmpty(mAdvertisement.getJson())) {
            ThemeLog.debug(TAG, "onResponseGetSplash showView");
            showSplashItem(mAdvertisement.getCollection());
        } else {
            ThemeLog.debug(TAG, "onResponseGetSplash loadSplashDefault");
            showDefaultSplash();
        }
    }

    /**
     * Shows the bundled brand drawable while loading and on failure, so the strip is never blank.
     * The strip gets the same click handler as the main image, so tapping either opens the same
     * target.
     */
    private void loadBrandImage(String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.splash_image_brand).showImageOnFail(R.drawable.splash_image_brand)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        ImageLoaderHelper.getInstance().displayImage(url, brandImage, options);
        brandImage.setOnClickListener(this);
    }

    // whether a splash item with this link type and resource type can be handled
    public static boolean canShowForType(ThemeDataTypes.ResourceLinkType intentType, ThemeDataTypes.ResourceType linkType) {
        // A null link type and the LINK, ADVERTISEMENT and LOTTERY types are accepted whatever the
        // resource type. SUBJECT, CATEGORY and DETAIL depend on the resource type, and any other
        // link type, such as ONLINE_RING, falls to default and returns false.
        if (intentType == null) {
            return true;
        }
        switch (intentType) {
            case LINK:
                return true;
            case SUBJECT:
                // THEME, WALLPAPER and RINGTONE subjects are always accepted. FONT is accepted
                // only once the protocol is agreed, so a FONT subject before agreement returns
                // false.
                return ThemeDataTypes.ResourceType.THEME == linkType || (ThemeDataTypes.ResourceType.FONT == linkType && ThemeApplication.isAgreedProtocol()) || ThemeDataTypes.ResourceType.WALLPAPER == linkType
                        || ThemeDataTypes.ResourceType.RINGTONE == linkType;
            case ADVERTISEMENT:
                return true;
            case CATEGORY:
                return ThemeDataTypes.ResourceType.THEME == linkType;
            case DETAIL:
                // DETAIL drops RINGTONE but adds AOD, gated on the system feature. These four
                // types match the four detail branches in onImageClick.
                return ThemeDataTypes.ResourceType.THEME == linkType || (ThemeDataTypes.ResourceType.FONT == linkType && ThemeApplication.isAgreedProtocol())
                        || ThemeDataTypes.ResourceType.WALLPAPER == linkType || (ThemeDataTypes.ResourceType.AOD == linkType && SystemUtil.isAodFeatureOn());
            case LOTTERY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses getImageOption, which sets no placeholder. Only onLoadingComplete is overridden, so the
     * click handler, countdown, shown report and exposure reports all wait for a bitmap. A failed
     * load leaves the image unclickable with no countdown.
     */
    private void loadSplashImage(String url) {
        ThemeLog.info(TAG, "loadSplashView url = " + url);
        ImageLoaderHelper.getInstance().displayImage(url, splashImage, getImageOption(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // If the host activity is already destroyed, the click, countdown and display
                // report are skipped. The listener call and the exposure reports below still run.
                if (!activity.isDestroyed()) {
                    splashImage.setOnClickListener(SplashView.this);
                    startCountDown();
                    reportImageShown();
                }
                if (listener != null) {
                    listener.onSplashImageLoaded();
                }

                // report exposure
                if (splashItem != null) {
                    // Reports resource-set exposure for the item. Lottery items also report
                    // exposure for their own data, which the code casts to Lottery.
                    BigDataReporter.reportResSetExposure(splashItem.putResWhereAndResSetInfo2Map());
                    // lottery items also report their own exposure
                    if (splashItem.getIntentType() == ThemeDataTypes.ResourceLinkType.LOTTERY){
                        ThemeLog.debug(TAG, "report lottery exposure");
                        BigDataReporter.reportResSetExposure(((Lottery)splashItem.getData()).putResWhereAndResSetInfo2Map());
                    }
                }
            }
        });
    }

    /**
     * Inflates the layout into this FrameLayout and styles the skip button. Max progress 100
     * matches the percentage formula in SplashHandler.
     */
    private void initViews() {
        inflate(getContext(), R.layout.splash_layout, this);
        splashImage = (ImageView) findViewById(R.id.image);
        brandImage = (ImageView) findViewById(R.id.brand_image);
        skipProgress = (CircleProgressView) findViewById(R.id.skip_btn);
        skipProgress.setBackgroundColor(getResources().getColor(R.color.color_black_60));
        skipProgress.setMaxProgress(100);
        skipProgress.setProgressColor(getResources().getColor(R.color.color_skip_progress));
        skipProgress.setCenterText(getContext().getString(R.string.skip));
        skipProgress.setProgressWidth(5);
        skipProgress.setArcStyle(Paint.Style.FILL);
        // The no-argument Handler constructor binds to the calling thread's Looper. Countdown
        // messages and the listener callbacks they trigger therefore arrive on the thread that
        // built the view.
        countDownHandler = new SplashHandler(this);
        // This is a fallback: unless cancelCountDown runs first, the listener gets
        // onCountDownFinished one second after construction. loadAdvertisement and
        // showDefaultSplash cancel it. startCountDown also removes it, since the image path then
        // ends through its own countdown.
        countDownHandler.sendEmptyMessageDelayed(SplashHandler.MSG_COUNT_DOWN_FINISH, 1000L);
        // Zero point for calculateShowTime.
        startTime = System.currentTimeMillis();
    }

    /**
     * Used when there is nothing to show. Click handlers are removed so a stale item cannot
     * navigate, and all pending messages are replaced by a single finish 200 ms later.
     */
    private void showDefaultSplash() {
        // Without the image view this path returns early and leaves any pending message in place.
        if (splashImage == null) {
            ThemeLog.infoAlways(TAG, "splashImage is null");
            return;
        }
        splashImage.setOnClickListener(null);
        brandImage.setOnClickListener(null);
        cancelCountDown();
        countDownHandler.sendEmptyMessageDelayed(SplashHandler.MSG_COUNT_DOWN_FINISH, 200L);
    }

    /**
     * Milliseconds since construction; with startTime 10000 and now 10300 it returns 300.
     */
    private long calculateShowTime() {
        long delayTime = System.currentTimeMillis() - startTime;
        ThemeLog.debug(TAG, "calculateSplashShowTime:  " + delayTime);
        return delayTime;
    }

    /**
     * Remaining time is showDuration minus elapsed; for example 2000 - 300 = 1700 ms.
     */
    private void startCountDown() {
        long time = showDuration - calculateShowTime();
        ThemeLog.debug(TAG, "countDownStart: time = " + time);
        // number of 16ms progress ticks; the remainder is used as the first delay
        countDownTicks = (int) Math.ceil(time / 16);
        // Removes both message kinds so only this chain runs and the one-second fallback cannot
        // end the splash early.
        countDownHandler.removeMessages(SplashHandler.MSG_COUNT_DOWN);
        countDownHandler.removeMessages(SplashHandler.MSG_COUNT_DOWN_FINISH);
        Message msg = countDownHandler.obtainMessage(SplashHandler.MSG_COUNT_DOWN, countDownTicks);
        long delayTime = time % 16;
        ThemeLog.debug(TAG, "countDownStart: delayTime = " + delayTime);
        countDownHandler.sendMessageDelayed(msg, delayTime);
        // The skip button is shown and made clickable only for display type 1. Other types still
        // run the countdown, but the button keeps its layout visibility.
        if (1 == splashType) {
            skipProgress.setOnClickListener(this);
            skipProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the splash item's link type and resource type into a target screen. Each handled case
     * builds the Intent and statistics map, then reaches a shared tail that records the tap,
     * cancels the timers and calls onSplashJump. Any exception, such as a failed cast of
     * getData(), is logged and swallowed, which leaves the timers running and the listener
     * uncalled.
     */
    private void onImageClick() {
        ThemeLog.debug(TAG, "onImageClick");
        try {
            if (splashItem != null) {
                Intent intent = new Intent();
                // Every target launched through this Intent receives from_main_skip set to true.
                intent.putExtra("from_main_skip", true);
                HashMap<String, String> map = new HashMap<>();
                ThemeDataTypes.ResourceLinkType linkType = splashItem.getIntentType();
                Object data = splashItem.getData();
                ThemeDataTypes.ResourceType resType = splashItem.getResType();
                // Label by resource type, used only inside statistics values. It stays empty for
                // other types such as RINGTONE.
                String resourceTypeName = "";
                if (ThemeDataTypes.ResourceType.THEME == resType) {
                    resourceTypeName = "主题";
                } else if (ThemeDataTypes.ResourceType.FONT == resType) {
                    resourceTypeName = "字体";
                } else if (ThemeDataTypes.ResourceType.WALLPAPER == resType) {
                    resourceTypeName = "壁纸";
                } else if (ThemeDataTypes.ResourceType.AOD == resType) {
                    resourceTypeName = "熄屏显示";
                }

                // 需要设置resSetInfo，里面包含启动图的信息
                intent.putExtra("intent_from", "17");
                intent.putExtra("intent_res_set_bean", splashItem.getResSetInfoBean());

                ThemeLog.debug(TAG, "onImageClick type = " + linkType);
                ThemeLog.debug(TAG, "onImageClick resType = " + resType);
                // When data or link type is missing, only ONLINE_RING with null data navigates.
                // Every other such case records a tap and returns without cancelling, so the
                // countdown keeps running and the splash ends by itself.
                if (data == null || linkType == null) {
                    if (data == null && ThemeDataTypes.ResourceLinkType.ONLINE_RING == linkType) {
                        ThemeLog.debug(TAG, "onImageClick  ONLINE_RING");

                        intent.setClass(activity, RingMainActivity.class);
                        activity.startActivity(intent);

                        map.put("TapSplashPageOnlineRing", resourceTypeName + " SplashName:" + splashItem.getSplashName());
                        StatisticsHelper.onEventWithParams(getContext(), "TapSplashPageCount", map);
                        cancelCountDown();
                        if (listener != null) {
                            listener.onSplashJump();
                        }
                        return;
                    }
                    map.put("TapSplashPageExtra", resourceTypeName + " SplashName:" + splashItem.getSplashName());
                    StatisticsHelper.onEventWithParams(getContext(), "TapSplashPageCount", map);
                    return;
                }
                // Link types without a case, such as ADVERTISEMENT or ONLINE_RING with data, hit
                // default and return with no statistics and no jump.
                switch (linkType) {
                    // Only THEME categories open SecondCategoryActivity. Any other resource type
                    // starts nothing, yet still breaks into the shared tail and calls
                    // onSplashJump.
                    case CATEGORY:
                        if (ThemeDataTypes.ResourceType.THEME == resType) {
                            ThemeLog.debug(TAG, "onImageClick  CATEGORY  THEME");
                            Category category = (Category) data;

                            intent.setClass(activity, SecondCategoryActivity.class);
                            intent.putExtra("intent_from", "17");
                            // Tags the category's own bean with "17" in place. Putting it under
                            // the same key replaces the splash item's bean added earlier.
                            category.getResSetInfoBean().setResWhere("17");
                            intent.putExtra("intent_res_set_bean", category.getResSetInfoBean());
                            intent.putExtra("ID", category.getID());
                            intent.putExtra("TITLE", category.getName());
                            activity.startActivity(intent);

                            map.put("TapSplashPageCatogory",
                                    resourceTypeName + " CatogoryName:" + category.getName());
                            map.put("res_id", String.valueOf(category.getID()));
                            ThemeDataTypes.ResourceType type = category.getType();
                            if (type != null) {
                                map.put("variety_type", String.valueOf(type.getType()));
                            }
                            map.put("res_name", category.getName());
                        }
                        break;
                    // The four subject branches differ only in the target activity. Each passes
                    // subtitle, banner URL, id and title plus the splash item's resource-set bean.
                    case SUBJECT:
                        if (ThemeDataTypes.ResourceType.THEME == resType) {
                            ThemeLog.debug(TAG, "onImageClick subject theme");
                            Subject subject = (Subject) data;
                            intent.setClass(activity, SubjectDetailActivity.class);
                            intent.putExtra("subject_description", subject.getSubtitle());
                            intent.putExtra("subject_image_url", subject.getBannerUrl());
                            intent.putExtra("subject_id", subject.getId());
                            intent.putExtra("subject_title", subject.getTitle());

                            // 注意把启动图的信息跳转到这里
                            intent.putExtra("intent_from", "17");
                            intent.putExtra("intent_res_set_bean", splashItem.getResSetInfoBean());

                            activity.startActivity(intent);

                            map.put("TapSplashPageSubject", resourceTypeName + " SubjectName:" + subject.getTitle());
                            map.put("res_id", String.valueOf(subject.getId()));
                            ThemeDataTypes.ResourceType type = subject.getType();
                            if (type != null) {
                                map.put("variety_type", String.valueOf(type.getType()));
                            }
                        } else if (ThemeDataTypes.ResourceType.FONT == resType) {
                            ThemeLog.debug(TAG, "onImageClick subject font");
                            Subject subject = (Subject) data;
                            intent.setClass(activity, FontSubjectDetailActivity.class);
                            intent.putExtra("subject_description", subject.getSubtitle());
                            intent.putExtra("subject_image_url", subject.getBannerUrl());
                            intent.putExtra("subject_id", subject.getId());
                            intent.putExtra("subject_title", subject.getTitle());

                            // 注意把启动图的信息跳转到这里
                            intent.putExtra("intent_from", "17");
                            intent.putExtra("intent_res_set_bean", splashItem.getResSetInfoBean());

                            activity.startActivity(intent);

                            map.put("TapSplashPageSubject", resourceTypeName + " SubjectName:" + subject.getTitle());
                            map.put("res_id", String.valueOf(subject.getId()));
                            ThemeDataTypes.ResourceType type = subject.getType();
                            if (type != null) {
                                map.put("variety_type", String.valueOf(type.getType()));
                            }
                        } else if (ThemeDataTypes.ResourceType.WALLPAPER == resType) {
                            ThemeLog.debug(TAG, "onImageClick subject wallpaper");
                            Subject subject = (Subject) data;

                            intent.setClass(activity, WallpaperSubjectDetailActivity.class);
                            intent.putExtra("subject_description", subject.getSubtitle());
                            intent.putExtra("subject_image_url", subject.getBannerUrl());
                            intent.putExtra("subject_id", subject.getId());
                            intent.putExtra("subject_title", subject.getTitle());

                            // 注意把启动图的信息跳转到这里
                            intent.putExtra("intent_from", "17");
                            intent.putExtra("intent_res_set_bean", splashItem.getResSetInfoBean());

                            activity.startActivity(intent);

                            map.put("TapSplashPageSubject", resourceTypeName + " SubjectName:" + subject.getTitle());
                            map.put("res_id", String.valueOf(subject.getId()));
                            ThemeDataTypes.ResourceType type = subject.getType();
                            if (type != null) {
                                map.put("variety_type", String.valueOf(type.getType()));
                            }
                        } else if (ThemeDataTypes.ResourceType.RINGTONE == resType) {
                            ThemeLog.debug(TAG, "onImageClick subject ringtone");
                            Subject subject = (Subject) data;
                            intent.setClass(activity, RingSubjectDetailActivity.class);
                            intent.putExtra("subject_description", subject.getSubtitle());
                            intent.putExtra("subject_image_url", subject.getBannerUrl());
                            intent.putExtra("subject_id", subject.getId());
                            intent.putExtra("subject_title", subject.getTitle());

                            // 注意把启动图的信息跳转到这里
                            intent.putExtra("intent_from", "17");
                            intent.putExtra("intent_res_set_bean", splashItem.getResSetInfoBean());

                            activity.startActivity(intent);

                            map.put("TapSplashPageSubject", resourceTypeName + " SubjectName:" + subject.getTitle());
                            map.put("res_id", String.valueOf(subject.getId()));
                            ThemeDataTypes.ResourceType type = subject.getType();
                            if (type != null) {
                                map.put("variety_type", String.valueOf(type.getType()));
                            }
                        }
                        // report subject click
                        if (splashItem != null) {
                            BigDataReporter.reportResSetClick(splashItem.putResWhereAndResSetInfo2Map());
                        }
                        break;
                    // Each detail branch needs both the resource type and the runtime class of
                    // data to match. On a mismatch nothing starts, but the set click is still
                    // reported and the shared tail runs. resClickMap holds the per-resource click
                    // payload.
                    case DETAIL:
                        Map<String, Object> resClickMap = null;
                        if (ThemeDataTypes.ResourceType.THEME == resType && data instanceof ThemeBean) {
                            ThemeLog.debug(TAG, "onImageClick  DETAIL  THEME");

                            ThemeBean detailInfo = (ThemeBean) data;
                            ThemeDetailIntentData detailIntentData = new ThemeDetailIntentData(0, ThemeDataTypes.ThemeSource.ONLINE, detailInfo);
                            // 启动图带过来的信息
                            detailIntentData.setResSetInfo(splashItem.getResSetInfoBean());

                            CommonUtil.startThemeDetailFromSplash(activity, detailInfo.getPayType(), detailIntentData);

                            // 统计信息
                            map.put("TapSplashPageDetail", resourceTypeName + " ThemeName:" + detailInfo.getThemeName());
                            map.put("res_id", String.valueOf(detailInfo.getID()));
                            // The fixed codes "1", "3", "4" and "5" tag theme, font, wallpaper and
                            // AOD detail taps in the statistics.
                            map.put("variety_type", "1");
                            map.put("res_name", detailInfo.getThemeName());
                            // With no version the value becomes the empty string, so the key is
                            // always present.
                            map.put("res_item_id", String.valueOf(detailInfo.getVersion() != null ? detailInfo.getVersion()
                                    .getID() : ""));

                            // 大数据资源点击上报
                            resClickMap = detailInfo.putResSetInfoAndResInfo2Map();
                            BigDataReporter.reportResClick(resClickMap);

                        } else if (ThemeDataTypes.ResourceType.FONT == resType && data instanceof FontInfo) {
                            ThemeLog.debug(TAG, "onImageClick detail font");

                            FontInfo fontInfo = (FontInfo) data;
                            FontDetailIntentData fontDetailIntentData = new FontDetailIntentData(fontInfo.getFontId(), fontInfo.getFontName(),
                                    ThemeDataTypes.ThemeSource.ONLINE, null, null, fontInfo);

                            // 启动图带过来的信息
                            fontDetailIntentData.setResSetInfo(splashItem.getResSetInfoBean());

                            CommonUtil.startFontDetailFromSplash(activity, fontDetailIntentData);

                            // 统计信息
                            map.put("TapSplashPageDetail", resourceTypeName + " FontName:" + fontInfo.getFontName());
                            map.put("res_id", String.valueOf(fontInfo.getFontId()));
                            map.put("variety_type", "3");
                            map.put("res_name", fontInfo.getFontName());
                            map.put("res_item_id", String.valueOf(fontInfo.getVersion() != null ? fontInfo.getVersion().getId() : ""));

                            // 大数据资源点击上报
                            resClickMap = fontInfo.putResSetInfoAndResInfo2Map();
                            BigDataReporter.reportResClick(resClickMap);

                        } else if (ThemeDataTypes.ResourceType.WALLPAPER == resType && data instanceof Wallpaper) {
                            Wallpaper wallpaper = (Wallpaper) data;
                            // A single-id list with ONLINE_SINGLE opens the detail for this one
                            // wallpaper.
                            List<Integer> ids = new ArrayList<>();
                            ids.add(wallpaper.getId());
                            WallpaperDetailEntity detailEntity = new WallpaperDetailEntity(WallpaperDetailManager.DataType.ONLINE_SINGLE, 0, null,
                                    ids, 0, 0, wallpaper);
                            // 启动图带过来的信息
                            detailEntity.setResSetInfo(splashItem.getResSetInfoBean());

                            CommonUtil.startWallpaperDetailFromSplash(activity, detailEntity);

                            map.put("TapSplashPageDetail", resourceTypeName + " WallpaperName:" + wallpaper.getName());
                            map.put("res_id", String.valueOf(wallpaper.getId()));
                            map.put("variety_type", "4");
                            map.put("res_name", wallpaper.getName());
                            // String.valueOf turns a null MD5 into the text "null".
                            map.put("res_md5", String.valueOf(wallpaper.getFileMd5()));

                            // 大数据资源点击上报
                            resClickMap = wallpaper.putResSetInfoAndResInfo2Map();
                            BigDataReporter.reportResClick(resClickMap);

                        } else if (ThemeDataTypes.ResourceType.AOD == resType && data instanceof AodBean) {
                            ThemeLog.debug(TAG, "onImageClick detail aod");

                            AodBean aodBean = (AodBean) data;
                            AodDetailIntentData aodDetailIntentData = new AodDetailIntentData(aodBean, ThemeDataTypes.ThemeSource.ONLINE);
                            // 启动图带过来的信息
                            aodDetailIntentData.setResSetInfo(splashItem.getResSetInfoBean());
                            CommonUtil.startAodDetailFromSplash(activity, aodDetailIntentData);

                            map.put("TapSplashPageDetail", resourceTypeName + " AodName:" + aodBean.getAodName());
                            map.put("res_id", String.valueOf(aodBean.getAodId()));
                            map.put("variety_type", "5");
                            map.put("res_name", aodBean.getAodName());
                            map.put("res_item_id", String.valueOf(aodBean.getAodVersion() != null ? aodBean.getAodVersion()
                                    .getVersionId() : ""));

                            // 大数据资源点击上报
                            resClickMap = aodBean.putResSetInfoAndResInfo2Map();
                            BigDataReporter.reportResClick(resClickMap);
                        }

                        // report resource set click
                        if (splashItem != null) {
                            BigDataReporter.reportResSetClick(splashItem.putResWhereAndResSetInfo2Map());
                        }
                        break;
                    // LOTTERY skips the resource-type check. It casts data to Lottery, opens its
                    // detail with the source label "splash", and reports two set clicks: one for
                    // the splash item and one for the lottery.
                    case LOTTERY:
                        ThemeLog.debug(TAG, "lottery click");
                        Lottery lottery = (Lottery) data;
                        CommonUtil.startLotteryDetail(activity, lottery, "splash");

                        if (activity != null){
                            BigDataReporter.reportResSetClick(splashItem.putResWhereAndResSetInfo2Map());
                            Map<String,Object> temp_map = lottery.putResWhereAndResSetInfo2Map();
                            BigDataReporter.reportResSetClick(temp_map);
                        }
                        break;
                    // LINK also ignores resource type. The hot word's description is the URL
                    // loaded in the web view and its title is the page title.
                    case LINK:
                        HotWordBean hotWord = (HotWordBean) data;
                        intent.setClass(activity, WebViewActivity.class);
                        intent.putExtra("webview_load_url", hotWord.getDescription());
                        intent.putExtra("push_web_title", hotWord.getTitle());
                        activity.startActivity(intent);
                        map.put("TapSplashPageLink", "LinkName:" + hotWord.getTitle());
                        break;
                    default:
                        return;
                }
                // Shared tail, reached by break from any handled case. Cancelling before
                // onSplashJump stops a queued finish from arriving after the jump.
                StatisticsHelper.onEventWithParams(getContext(), "TapSplashPageCount", map);
                cancelCountDown();
                if (listener != null) {
                    listener.onSplashJump();
                }
            }
        } catch (Exception e) {
            // The message is logged and nothing is rethrown.
            ThemeLog.warnAlways(TAG, "imageCLick Exception: " + e.getMessage());
        }
    }

    /**
     * Memory and disk caching, with RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888, and
     * exact scaling. Unlike the brand options, no placeholder is set.
     */
    private DisplayImageOptions getImageOption() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Fetches asynchronously with a per-instance tag built from TAG and toString(). Errors go to
     * the default splash. On success, display type and duration are updated before showing, so
     * startCountDown later reads the server values.
     */
    private void getSplash() {
        SplashCollectionModel.fetch(new ResultCallback() {
                                        @Override
                                        public void onError(ResultCode code, String message) {
                                            showSplashResponse(null);
                                        }

                                        @Override
                                        public void onSuccess(Object response) {
                                            // A null response does nothing here; only a
                                            // still-pending fallback message ends the splash then.
                                            if (response != null) {
                                                SplashCollectionModel advertisementModel = (SplashCollectionModel) response;
                                                SplashCollection collection = advertisementModel.getCollection();
                                                splashType = collection.getDisplayType();
                                                showDuration = collection.getTotal() * 1000;
                                                showSplashResponse(advertisementModel);
                                            }
                                        }
                                    }, TAG + toString()
        );
    }

    /**
     * Counts one display and sets the common reporting fields from a where map built with "17".
     */
    private void reportImageShown() {
        StatisticsHelper.onEvent(getContext(), "SplashImageDispalyCount");
        BigDataReporter.putCommonFields(BigDataReporter.putWhereMap(null, "17"));
    }

    /**
     * Removes every pending message of both kinds, including the construction fallback. After this
     * the listener gets nothing from the handler until a new message is posted. It does nothing
     * while the handler is null.
     */
    public void cancelCountDown() {
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Entry point for the host. The activity and listener must be set here before the fetch,
     * because the fetch and image callbacks read them.
     */
    public void showSplash(Activity context, SplashListener listener) {
        ThemeLog.debug(TAG, "showSplash");
        this.activity = context;
        this.listener = listener;
        setVisibility(VISIBLE);
        getSplash();
    }

    @Override
    public void onClick(View v) {
        // Image and brand strip share one click target.
        if (R.id.image == v.getId() || R.id.brand_image == v.getId()) {
            onImageClick();
        } else if (R.id.skip_btn == v.getId()) {
            StatisticsHelper.onEvent(getContext(), "TapSplashPageSkip");
            cancelCountDown();
            if (listener != null) {
                listener.onSplashSkipped();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (adClicked && listener != null) {
            if (hasWindowFocus) {
                skipProgress.setVisibility(View.GONE);
                listener.onSplashSkipped();
            } else {
                cancelCountDown();
            }
        }
    }

    /**
     * Host callbacks. onSplashJump follows a navigation from a tap, onSplashSkipped follows the
     * skip button or a return after an ad click, onCountDownFinished comes from either handler
     * message kind, and onSplashImageLoaded fires when the server image arrives.
     */
    public interface SplashListener {

        void onSplashJump();

        void onSplashSkipped();

        void onCountDownFinished();

        void onSplashImageLoaded();
    }

    /**
     * Static nested class holding only a weak reference, so queued messages do not keep the view
     * or its activity reachable. Once the view is collected, messages are dropped.
     */
    private static class SplashHandler extends Handler {

        private static final int MSG_COUNT_DOWN_FINISH = 2;
        private static final int MSG_COUNT_DOWN = 1;
        WeakReference<SplashView> viewRef;

        public SplashHandler(SplashView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (MSG_COUNT_DOWN == msg.what) {
                // obj holds the ticks left before this tick. With 106 ticks the first message
                // becomes 105, and the progress is 100 - 105*100/106 = 100 - 99 = 1 in integer
                // arithmetic. The message carrying 1 drops to 0 and ends the countdown.
                Integer timeLeft = (Integer) msg.obj;
                timeLeft--;
                // The countDownTicks check avoids dividing by zero when a countdown was started
                // with zero ticks.
                if (timeLeft > 0 && view.countDownTicks != 0) {
                    view.skipProgress.setProgress(100 - (timeLeft * 100 / view.countDownTicks));
                    Message message = obtainMessage(MSG_COUNT_DOWN, timeLeft);
                    // Each step is rescheduled 16 ms later.
                    sendMessageDelayed(message, 16);
                } else {
                    if (view.listener != null) {
                        view.listener.onCountDownFinished();
                    }
                }
            } else if (msg.what == MSG_COUNT_DOWN_FINISH) {
                if (view.listener != null) {
                    view.listener.onCountDownFinished();
                }
            }
        }
    }
}
