/*
 * Builds ad objects and the ad manager from a hot-loadable module, and rebuilds them when that
 * module is upgraded. attach must run first: it stores the application context, app id and debug
 * flag, creates a Handler and a ModuleManager, and marks the shared interface classes as
 * host-loaded. Each create method and each getter asks the ModuleManager for an implementation by
 * module name, constructor parameter types and arguments. getAdManager caches the manager, gives
 * it an upgrade listener and initialises it. When an upgrade arrives, the new package is
 * registered, the cached objects are dropped and rebuilt on the Handler's thread, and then the
 * update listener is told.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;

import com.zendalia.ssp.base.hotfix.ModuleManager;
import com.zendalia.ssp.base.utils.LogUtils;

/**
 * 广告工厂类 单例模式，用于创建其他广告接口类
 *
 */
public class AdInfFactory {
    /**
     * Key used in every ModuleManager call, for the excluded-class list, package registration and
     * interface lookup alike.
     */
    private static String MODULE_NAME = "ssp";
    /**
     * Set once by attach and passed to init on every manager built by getAdManager, including
     * managers rebuilt after an upgrade.
     */
    private String mAppId;
    private boolean mIsDebug;
    private Context mContext;
    /**
     * Cached manager: null until the first getAdManager, and replaced by invalidateAdInf after an
     * upgrade.
     */
    private AdManager mAdManager;
    /**
     * Cached utils: nulled on upgrade so the next getAdUtils loads them from the newly registered
     * package.
     */
    private AdUtils mAdUtils;
    /**
     * Bound to the Looper of the thread that called attach; upgrade handling is posted here so
     * rebuilding runs on that thread and not on the thread that calls upgradeAvailable.
     */
    private Handler mHandler;
    private AdInterfaceUpdateListener mListener;

    private ModuleManager mModuleManager;

    /**
     * Private, so getInstance is the only way to obtain the factory.
     */
    private AdInfFactory() {

    }

    private static AdInfFactory sInstance;

    /** 获取单例 */
    @Keep
    public synchronized static AdInfFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AdInfFactory();
            LogUtils.d("AdInfFactory.getInstance: created new AdInfFactory ");
        }
        return sInstance;
    }

    /**
     * Destroys and drops the old manager and drops the utils, then creates a fresh manager at
     * once. The utils are rebuilt lazily, on the next getAdUtils call.
     */
    private void invalidateAdInf() {
        if (mAdManager != null) {
            LogUtils.d("AdInfFactory.invalidateAdInf: destroy old AdManager " + mAdManager);
            // In AdManagerImpl, onDestroy releases the DexManager, unregisters the download
            // receiver and stops ThreadManager, so this must run before the reference is dropped.
            mAdManager.onDestroy();
            mAdManager = null;
        }
        if (mAdUtils != null) {
            mAdUtils = null;
        }
        // The eager rebuild initialises the new manager and gives it its own upgrade listener, so
        // later upgrades are still caught.
        getAdManager();
    }

    /**
     * 初始化接口，必须先初始化，才能进行广告获取。
     *
     * @param appid   应用id
     * @param isDebug 是否开启调试模式
     */
    @Keep
    public void attach(Context context, String appid, boolean isDebug) {
        // Only the first call with a non-null context has any effect. Later calls with another app
        // id or debug flag are ignored, and a null context leaves the factory unattached, so every
        // create method then throws NullPointerException on mModuleManager. Keeping the
        // application context avoids holding on to an Activity.
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
            mAppId = appid;
            mIsDebug = isDebug;
            // The no-argument Handler constructor uses the current thread's Looper and throws if
            // that thread has none, so attach must be called from a Looper thread such as the main
            // thread.
            mHandler = new Handler();
            mModuleManager = new ModuleManager(context);
            LogUtils.d("AdInfFactory.attach: created new ModuleManager " + mModuleManager);
            // 这些接口类由宿主加载，不从广告模块中加载
            mModuleManager.setExcludedClasses(MODULE_NAME, new String[]{
                    "com.zendalia.ssp.sdk.inf.AdManager",
                    "com.zendalia.ssp.sdk.inf.AdUpgradeListener",
                    "com.zendalia.ssp.sdk.inf.AdUtils",
                    "com.zendalia.ssp.sdk.inf.AdUtils$NetEnvironment",
                    "com.zendalia.ssp.sdk.inf.SplashAd",
                    "com.zendalia.ssp.sdk.inf.InsertAd",
                    "com.zendalia.ssp.sdk.inf.BannerAd",
                    "com.zendalia.ssp.sdk.inf.NativeAd",
                    "com.zendalia.ssp.sdk.inf.NativeAd$NativeResponse",
                    "com.zendalia.ssp.sdk.inf.NativeAd$BindDataProxy",
                    "com.zendalia.ssp.sdk.inf.NativeAdListener",
                    "com.zendalia.ssp.sdk.inf.SearchAd",
                    "com.zendalia.ssp.sdk.inf.SearchAd$SearcheResponse",
                    "com.zendalia.ssp.sdk.inf.SearchAd$BindDataProxy",
                    "com.zendalia.ssp.sdk.inf.SearchAdListener",
                    "com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener",
                    "com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd",
                    "com.zendalia.ssp.base.core.request.ad.listener.IGetDownLoadUrlListener",
                    "com.zendalia.ssp.sdk.listener.AdListener",
            });
        }
    }

    /**
     * The Class array selects the implementation constructor (Activity, String), and the Object
     * array supplies the values in the same order. The result is logged and returned as is.
     */
    @Keep
    public BannerAd createBannerAd(Activity activity, String adSlotsId) {
        LogUtils.d("AdInfFactory.createBannerAd " + activity + ", " + adSlotsId);
        BannerAd bannerAd = mModuleManager.getModuleInterface(MODULE_NAME, BannerAd.class, null,
                new Class[]{Activity.class, String.class}, new Object[]{activity, adSlotsId});
        LogUtils.d("AdInfFactory.createBannerAd: created " + bannerAd);
        return bannerAd;
    }


    /**
     * 通过反射设参多态创建
     *
     * @param adSlotsId      广告id
     * @param showCloseBtn 是否显示关闭按钮
     */
    @Keep
    public BannerAd createBannerAd(Activity activity, String adSlotsId, boolean showCloseBtn) {
        LogUtils.d("AdInfFactory.createBannerAd " + activity + ", " + adSlotsId + ", " + showCloseBtn);
        BannerAd bannerAd = mModuleManager.getModuleInterface(MODULE_NAME, BannerAd.class, null,
                new Class[]{Activity.class, String.class, boolean.class}, new Object[]{activity, adSlotsId, showCloseBtn});
        LogUtils.d("AdInfFactory.createBannerAd: created " + bannerAd);
        return bannerAd;
    }

    /**
     * 创建一个插页广告
     */
    @Keep
    public InsertAd createInsertAd(Activity activity, String adSlotsId) {
        LogUtils.d("AdInfFactory.createInsertAd adSlotId:" + adSlotsId);
        InsertAd insertAd = mModuleManager.getModuleInterface(MODULE_NAME, InsertAd.class, null,
                new Class[]{Activity.class, String.class}, new Object[]{activity, adSlotsId});
        LogUtils.d("AdInfFactory.createInsertAd: created " + insertAd);
        return insertAd;
    }

    /**
     * 创建一个开屏广告
     */
    @Keep
    public SplashAd createSplashAd(Activity activity, Class clazz, String adSlotsId) {
        // The Class argument is passed as the second constructor argument, between the Activity
        // and the slot id.
        LogUtils.d("AdInfFactory.createSplashAd adSlotId:" + adSlotsId);
        SplashAd splashAd = mModuleManager.getModuleInterface(MODULE_NAME, SplashAd.class, null,
                new Class[]{Activity.class, Class.class, String.class}, new Object[]{activity, clazz, adSlotsId});
        LogUtils.d("AdInfFactory.createSplashAd: created " + splashAd);
        return splashAd;
    }

    /**
     * 创建一个信息流广告
     *
     * @param adSlotsId 广告id
     */
    @Keep
    public NativeAd createNativeAd(Activity activity, String adSlotsId) {
        LogUtils.d("AdInfFactory.createNativeAd " + activity + ", " + adSlotsId);
        NativeAd nativeAd = mModuleManager.getModuleInterface(MODULE_NAME, NativeAd.class, null,
                new Class[]{Activity.class, String.class}, new Object[]{activity, adSlotsId});
        LogUtils.d("AdInfFactory.createNativeAd: created " + nativeAd);
        return nativeAd;
    }

    /**
     * 创建一个搜索广告
     */
    @Keep
    public SearchAd createSearchAd(Activity activity, String adSlotsId, String app_id) {
        // The extra app id is a third String argument, and its position in the type array must
        // match its position in the value array.
        LogUtils.d("AdInfFactory.createSearchAd " + activity + ", " + adSlotsId + ", "+ app_id);
        SearchAd searchAd = mModuleManager.getModuleInterface(MODULE_NAME, SearchAd.class, null,
                new Class[]{Activity.class, String.class,String.class}, new Object[]{activity, adSlotsId,app_id});
        LogUtils.d("AdInfFactory.createSearchAd: created " + searchAd);
        return searchAd;
    }
    
    /**
     * 获取管理中心接口
     */
    @Keep
    public AdManager getAdManager() {
        // Null types and null arguments ask for the no-argument constructor, which AdManagerImpl
        // provides. The listener is set before init because AdManagerImpl.init hands the stored
        // listener to DexManager, so setting it afterwards would leave DexManager without it.
        if (mAdManager == null) {
            mAdManager = mModuleManager.getModuleInterface(MODULE_NAME, AdManager.class, null, null, null);
            LogUtils.d("AdInfFactory.getAdManager: created new AdManager " + mAdManager + " @ " + (mAdManager == null ? null : mAdManager.getClass().getClassLoader()));
            // If the module yields no manager, nothing is initialised and the next call tries
            // again.
            if (mAdManager != null) {
                mAdManager.setAdUpgradeListener(new AdUpgradeListener() {

                    @Override
                    public void upgradeAvailable(String path, final String version) {
                        LogUtils.d("AdInfFactory.upgradeAvailable: install module " + path + " " + version);
                        // The new package is registered before the reload is posted, so the
                        // rebuild in invalidateAdInf loads from it.
                        mModuleManager.provideModulePackage(MODULE_NAME, version, path, null, false);
                        // Example: version "2" arrives, the package is registered, then on the
                        // Handler thread the old manager is destroyed, a new one is created and
                        // initialised, and onUpdated("2") fires, so getAdManager now returns the
                        // new instance.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                invalidateAdInf();
                                if (mListener != null) {
                                    mListener.onUpdated(version);
                                }
                            }
                        });
                    }
                });
                mAdManager.init(mContext, mAppId, mIsDebug);
            }
        }
        return mAdManager;
    }

    /**
     * 获取工具箱接口
     */
    @Keep
    public AdUtils getAdUtils() {
        // Unlike getAdManager, no init call is made on the newly created utils.
        if (mAdUtils == null) {
            mAdUtils = mModuleManager.getModuleInterface(MODULE_NAME, AdUtils.class, null, null, null);
            LogUtils.d("AdInfFactory.getAdUtils: created new AdUtils " + mAdUtils + " @ " + (mAdUtils == null ? null : mAdUtils.getClass().getClassLoader()));
        }
        return mAdUtils;
    }

    /**
     * 设置广告接口动态更新监听器。
     *
     * @param listener 更新监听器
     */
    @Keep
    public void setUpdateListener(AdInterfaceUpdateListener listener) {
        // Replaces any earlier listener; passing null turns the callback off, because the upgrade
        // runnable checks for null.
        this.mListener = listener;
    }

    /**
     * 用于监听广告接口是否更新。
     */
    @Keep
    public interface AdInterfaceUpdateListener {

        /**
         * 当接口更新成功时调用此回调。可通过 {@link AdInfFactory#getAdManager()} - {@link AdInfFactory#getAdUtils()}
         * 方法获取最新的广告功能实例。
         * @param version 更新的接口版本。
         */
        void onUpdated(String version);
    }
}
