/*
 * Static entry point of the ad SDK. init stores the context and app id through Utils and Config,
 * then finishes setup on a pooled worker thread. Every public show or request method first checks
 * isAdInit and then hands off to NormalAdManager or to the ad object itself. generateCommonAd
 * turns a server JSON response into RePortAd-wrapped Ad objects; along the way it writes
 * server-sent switches into ReportTrackerManager, Config and shared preferences. onDestroy
 * releases the dex manager, the download receiver and the thread pools, in that order.
 */
package com.zendalia.ssp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.receiver.DownloadReceiver;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.report.exception.ReportExceptionManager;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.host.RequestIpManager;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAdUtil;
import com.zendalia.ssp.base.core.sdk.CommonAd.RePortAd;
import com.zendalia.ssp.base.hotfix.DexManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.AdListener;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.listener.SearchAdListener;
import com.zendalia.ssp.sdk.normal.NativeAd;
import com.zendalia.ssp.sdk.normal.NormalAdManager;
import com.zendalia.ssp.sdk.normal.SearchAd;
import com.zendalia.ssp.sdk.normal.SplashAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求管理类
 */
public final class AdManager {

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private AdManager() {
    }

    /**
     * 广告下载安装成功状态
     */
    public enum AppDownloadState {
        /**
         * 广告展示
         */
        APP_SHOW,
        /**
         * 用户操作开始下载
         */
        APP_START_DOWNLOAD,
        /**
         * 广告下载完成
         */
        APP_DOWNLOAD_COMPLETE,
        /**
         * 广告安装完成
         */
        APP_INSTALL_COMPLETE,
    }

    /**
     * Process-wide share-click callback, written and read only through the two static accessors at
     * the end. It stays null until setAdShareClickListener is called.
     */
    static AdShareClickListener adShareClickListener;

    /**
     * 初始化
     *
     * @param context 上下文对象
     * @param appId   请填写APPID
     * @return 初始化成功与否
     */
    public static boolean init(Context context, final String appId) {
        // 默认释放版本
        return init(context, appId, false);
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     * @param appId   请填写APPID
     * @param isDebug 是否debug版本
     * @return 初始化成功与否
     */
    public static boolean init(final Context context, final String appId, boolean isDebug) {
        // 判断是否有上下文和APPID
        if (context == null || TextUtils.isEmpty(appId)) {
            // A null context or empty app id is rejected before any global state is touched, so
            // Utils and Config stay unset and isAdInit keeps returning false.
            return false;
        }

        // A repeated init returns true at once. Its isDebug and appId arguments are ignored, so
        // the first successful call's environment and app id stay in force.
        if (isAdInit()) {
            return true;
        }

        // The environment is set before Utils and Config are initialised. Later readers of
        // Config.getNetEnvironment, such as ReportAdManager's constructor and crashTest, therefore
        // see the chosen mode.
        Config.setNetEnvironment(isDebug ? Config.NetEnvironment.DEBUG : Config.NetEnvironment.ONLINE);

        // 初始化工具类，其他管理类依赖其中的Context
        Utils.init(context, isDebug);

        // 初始化配置
        Config.init(appId);

        // 放到线程中执行
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // initManager runs asynchronously. init has already returned true before the
                // exception handler, the IP prefetch and the download receiver are in place.
                initManager(context);
            }
        });

        return true;
    }

    /**
     * The exception handler is installed before the other steps run. The receiver is registered on
     * the application context rather than the caller's context, and DownLoadManager receives only
     * a weak reference to the given context.
     */
    private static void initManager(Context context) {
        // 初始化上报异常
        ReportExceptionManager.getInstance().initExceptionHandler();
        // 预先搞一下ip
        RequestIpManager.getInstance().requestIp();
        //初始化全局的下载监听
        DownloadReceiver.registerReceiver(context.getApplicationContext());
        // 实例化下载管理类
        DownLoadManager.getInstance(new WeakReference<>(context));
    }

    /**
     * 检测广告库的初始化
     *
     * @return 是否已初始化
     */
    public static boolean isAdInit() {
        // Both values must be present: Utils.init supplies the context and Config.init the app id.
        // A caller that skipped init is treated as uninitialised, as is one whose init was
        // rejected for an empty app id.
        if (Utils.getContext() == null || TextUtils.isEmpty(Config.mAppId)) {
            LogUtils.d("未初始化！Utils.getContext()==" + Utils.getContext());
            return false;
        }
        return true;
    }

    /**
     * SDK销毁释放资源
     */
    public static void onDestroy() {
        // Without initialisation there is no context for unregistering the receiver, so nothing is
        // released.
        if (!isAdInit()) {
            return;
        }
        // 销毁dex管理类
        DexManager.getInstance(Utils.getContext()).release();
        //销毁广播
        DownloadReceiver.unregisterReceiver(Utils.getContext());
        // 销毁线程池
        ThreadManager.onDestroy();
    }

    /**
     * 根据json生成广告集合
     */
    public static ArrayList<CommonAd> generateCommonAd(String str) {
        // 如果未初始化，则不需要生成广告集合
        if (!isAdInit()) {
            return null;
        }
        if (Utils.getContext() == null) {
            return null;
        }
        try {
            // Parse failures are printed and turned into null, including a required field that is
            // missing. Callers therefore get null both for an uninitialised SDK and for a
            // malformed or failed response.
            return getBeanFromJson(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取下载中的CommonAd对象
     *
     * @param clickUrl
     * @return
     */
    public static CommonAd getDownloadingCommonAdItem(String clickUrl) {
        // 如果未初始化，则不需要生成广告集合
        if (!isAdInit()) {
            return null;
        }
        if (Utils.getContext() == null) {
            return null;
        }
        String packageName = Utils.getContext().getPackageName();
        // An in-progress download is looked up only when the host app's package name starts with
        // this fixed prefix. For any other host the method returns null.
        if (packageName.startsWith("cn.dradaria.")) {
            return CommonAdUtil.query(clickUrl);
        } else {
            return null;
        }
    }

    /**
     * 将JSon数据准化成实体对象，同时将一些初始化值给设定上
     */
    private static synchronized ArrayList<CommonAd> getBeanFromJson(String json) throws JSONException {
        // A null or empty response yields null rather than an empty list.
        if (TextUtils.isEmpty(json)) {
            LogUtils.e("json 为空！");
            return null;
        }

        JSONObject baseJsonObj = new JSONObject(json);

        // error_code is required, and a missing field throws JSONException. Any nonzero code, 6
        // included, returns null before parserSwitch runs, so switches are applied only from
        // successful responses.
        int errorCode = baseJsonObj.getInt("error_code");// 错误码
        if (errorCode == 6) {
            return null;
        } else if (errorCode != 0) {
            return null;
        }
        // 解析开关
        parserSwitch(baseJsonObj);
        // 解析广告
        ArrayList<CommonAd> realAdArray = new ArrayList<>();
        // The switches are applied before any ad is parsed, so they are kept even if a later ad
        // entry throws and the whole result is discarded.
        JSONArray adms = baseJsonObj.getJSONArray("adms");
        if (adms == null) {
            LogUtils.w("服务器返回的广告集合为null");
            return realAdArray;
        }
        for (int i = 0; i < adms.length(); i++) {
            // optJSONObject returns null for entries that are not objects, and those are skipped.
            // A malformed object still throws from parserAd and discards the whole list. Each
            // parsed Ad is wrapped in a RePortAd before being added.
            JSONObject object = adms.optJSONObject(i);
            if (object != null) {
                RePortAd realAd = new RePortAd(parserAd(object));
                realAdArray.add(realAd);
            }
        }
        return realAdArray;
    }

    /**
     * 解析开关
     */
    private static void parserSwitch(JSONObject baseJsonObj) throws JSONException {
        // 曝光过期时间（单位为秒）
        long expiration_time = baseJsonObj.getLong("expiration_time");
        // expiration_time and get_ad_in_same_view_interval are required, because getLong throws if
        // they are absent. A value of zero or below leaves the current setting untouched. Both
        // arrive in seconds: for example, 300 becomes 300000 ms.
        if (expiration_time > 0) {// 字段有效
            // 毫秒
            ReportTrackerManager.EXPIRATION_TIME = expiration_time * 1000;
        }
        // banner轮播时间
        long get_ad_in_same_view_interval = baseJsonObj.getLong("get_ad_in_same_view_interval");

        if (get_ad_in_same_view_interval > 0) {// 字段有效
            // 毫秒/轮播间隔时间
            Config.BANNER_REQUEST_INTERVAL = get_ad_in_same_view_interval * 1000;
        }

        // 解析dex自更新开关
        SharedPreferences.Editor edit = Utils.getSp().edit();
        // Each optional switch sits in its own try block, so one missing field does not skip the
        // others. A missing field leaves the previously stored preference unchanged once commit
        // runs. swich equal to 1 stores true, and any other integer stores false.
        try {
            edit.putBoolean("dex_update_switch", baseJsonObj.getInt("swich") == 1);
        } catch (Exception e) {
            LogUtils.w("无自更新开关字段返回");
        }

        // 解析上报异常开关的更新
        try {
            // brkdwn is stored as the raw integer, unlike the boolean switches around it.
            edit.putInt("is_report_crash_log_switch", baseJsonObj.getInt("brkdwn"));
        } catch (Exception e) {
            LogUtils.w("无上报异常开关字段返回");
        }

        // 解析是否弹框提示的更新
        try {
            edit.putBoolean("dwlconfirm", baseJsonObj.getInt("dwlconfirm") == 1);
        } catch (Exception e) {
            LogUtils.w("无下载二次确认开关字段返回");
        }

        // 解析广告logo的更新
        try {
            // Same pattern as dwnlconfirm: only the value 1 turns the logo switch on.
            edit.putBoolean("lg_swh", baseJsonObj.getInt("lg_swh") == 1); // logo开关
        } catch (Exception e) {
            LogUtils.w("无logo开关字段返回");
        }

        // 提交修改
        edit.commit();
    }

    /**
     * json 转Ad类
     */
    private static Ad parserAd(JSONObject jsonObject) throws JSONException {
        // A missing adslot_id, ad_type, interaction_type, w, h, creative_type or clkurl throws
        // JSONException. So does a missing sub-object for the chosen creative type, or a missing
        // bundle for download types. Any of these fails the whole response.
        Ad ad = new Ad();
        //保存源数据
        ad.mSourceData = jsonObject.toString();
        // 广告位ID
        ad.adSlotId = jsonObject.getString("adslot_id");
        // 广告类型, 1 banner广告, 3 精选广告，4 开屏广告，5 信息流广告,...
        ad.setAdType(jsonObject.getInt("ad_type"));
        // 广告展现方式,1 URL网页展现 2 应用下载 3 deeplink方式 4deep link+下载
        ad.setInteractionType(jsonObject.getInt("interaction_type"));

        // 广告的尺寸,宽
        ad.w = jsonObject.getInt("w");
        // 广告的尺寸,高
        ad.h = jsonObject.getInt("h");
        // 各类监测链接分组存储
        ad.trackerGroup = new SparseArray<>();
        // logo 开关
        try {
            // lg and lgsrc share one try block. If lg is present but lgsrc is missing, lg is kept
            // and lgsrc stays unset.
            ad.lg = jsonObject.getInt("lg");
            // logo 资源地址
            ad.lgsrc = jsonObject.getString("lgsrc");
        } catch (JSONException e) {
            LogUtils.w("lg or lgsrc is null");
        }

        // 请求
        try {
            // rqto, rdto and ctop are read in order, and the first missing one stops the rest. If
            // rdto is missing, for example, rqto is kept while rdto and ctop stay unset.
            ad.setRqto(jsonObject.getInt("rqto"));
            ad.setRdto(jsonObject.getInt("rdto"));
            ad.setCtop(jsonObject.getInt("ctop"));
        } catch (JSONException e) {
            LogUtils.w("rqto or rdto or ctop is null");
        }


        // 广告面板类型 2：动画 3：混合型 5：native模版
        ad.creative_type = jsonObject.getInt("creative_type");
        // Only the image, mix and native creative types read extra fields. Type 1 and unknown
        // types read nothing more.
        switch (ad.creative_type) {
            case 1: // 无数据返回
                break;
            case Ad.CRE_TYPE_IMAGE:
                // 广告图片地址
                ad.imgurl = jsonObject.getString("imgurl");
                break;
            case Ad.CRE_TYPE_MIX:
                // 混合型
                JSONObject mixJsonObject = jsonObject.getJSONObject("mix");
                Ad.Mix mix = new Ad.Mix();
                ad.mix = mix;
                // 标题
                mix.title = mixJsonObject.getString("title");
                // 广告副标题
                mix.sub_title = mixJsonObject.getString("sub_title");
                // 广告图片地址
                mix.imgurl = mixJsonObject.getString("imgurl");
                // 广告动画地址
                mix.acimgurl = mixJsonObject.getString("acimgurl");
                // 背景色
                mix.bg_color = mixJsonObject.getString("bg_color");
                // 文字颜色
                mix.text_color = mixJsonObject.getString("text_color");
                break;
            case Ad.CRE_TYPE_DEFAULT:
                // native模版
                JSONObject nativeJosnObject = jsonObject.getJSONObject("nativ");
                Ad.Native nativ = new Ad.Native();
                ad.nativ = nativ;
                // 类型
                nativ.type = nativeJosnObject.getInt("type");
                // 标题
                nativ.title = nativeJosnObject.getString("title");
                // summary
                nativ.sub_title = nativeJosnObject.getString("sub_title");
                // 图片
                nativ.imgurl = add2List(nativeJosnObject, "imgurl");
                // source
                nativ.source = nativeJosnObject.getString("source");
                break;
            default:
                break;
        }

        // 具体的落地页面地址，或者deep link地址
        ad.clkurl = jsonObject.getString("clkurl");
        // 下载类型
        if (jsonObject.has("dl_type")) {
            // dl_type, app_name, dl_url and soft_src are guarded with has, so their absence leaves
            // the Ad defaults instead of failing.
            ad.dl_type = jsonObject.getInt("dl_type");
        }
        // 应用名称
        if (jsonObject.has("app_name")) {
            ad.app_name = jsonObject.getString("app_name");
        }
        // app下载地址
        if (jsonObject.has("dl_url")) {
            ad.dl_url = jsonObject.getString("dl_url");
        }
        // 软件下载源
        if (jsonObject.has("soft_src")) {
            ad.soft_src = jsonObject.getString("soft_src");
        }

        // trackerGroup keys are as follows. Key 0 holds impressions for every ad and key 1 holds
        // clicks. Keys 2 to 5 hold download start, download complete, install and activation for
        // types 2 and 4. Key 6 holds deeplink wake-up for type 4, and key 7 holds exposure. A
        // missing array stores null under its key.
        ad.trackerGroup.put(0, add2List(jsonObject, "imptrackers"));

        // Types 1 and 3 get only click trackers. Types 2 and 4 also require bundle, and type 4
        // adds the wake-up list.
        switch (ad.interaction_type) {
            case 1: // URL网页展现
            case 3: // deeplink
                ad.trackerGroup.put(1, add2List(jsonObject, "clktrackers"));
                break;
            case 2: // 应用下载
                ad.trackerGroup.put(1, add2List(jsonObject, "clktrackers"));
                // 宿主AndroidManifest.xml 文件中应用程序包名
                ad.bundle = jsonObject.getString("bundle");
                ad.trackerGroup.put(2, add2List(jsonObject, "dwnlst"));

                ad.trackerGroup.put(3, add2List(jsonObject, "dwnltrackers"));
                ad.trackerGroup.put(4, add2List(jsonObject, "intltrackers"));
                ad.trackerGroup.put(5, add2List(jsonObject, "actvtrackers"));
                break;
            case 4: // deeplink+下载
                ad.trackerGroup.put(1, add2List(jsonObject, "clktrackers"));
                // 宿主AndroidManifest.xml 文件中应用程序包名
                ad.bundle = jsonObject.getString("bundle");
                ad.trackerGroup.put(2, add2List(jsonObject, "dwnlst"));
                ad.trackerGroup.put(3, add2List(jsonObject, "dwnltrackers"));
                ad.trackerGroup.put(4, add2List(jsonObject, "intltrackers"));
                ad.trackerGroup.put(5, add2List(jsonObject, "actvtrackers"));

                ad.trackerGroup.put(6, add2List(jsonObject, "dplkwkup"));
                break;
            default:
                // 其他展现方式不解析曝光链接
                return ad;
        }
        // banner的曝光链接
        ad.trackerGroup.put(7, add2List(jsonObject, "exposuretrackers"));
        return ad;
    }

    /**
     * Copies a JSON array into a String array. A missing key or a non-array value is printed and
     * gives null. Each element is cast to String: a missing element becomes null, and a non-string
     * element throws ClassCastException out of this method.
     */
    private static String[] add2List(JSONObject jsonObject, String key) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            int length = jsonArray.length();
            String[] array = new String[length];
            for (int i = 0; i < length; i++) {
                array[i] = (String) jsonArray.opt(i);
            }
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 非线上环境下触发空指针异常，用于崩溃测试
     */
    public static void crashTest() {
        // In the online environment this returns at once. In any other environment it dereferences
        // null and throws a NullPointerException.
        if (Config.getNetEnvironment() == Config.NetEnvironment.ONLINE) {
            return;
        }
        String str = null;
        str.toString();

    }

    /**
     * 启动banner类型广告
     *
     * @param activity 当前activity对象
     * @param adSlotId 广告位id
     * @param duration banner显示时长，秒为单位
     */
    public static void showBanner(Activity activity, String adSlotId, int duration) {
        // Delegates to the four-argument overload with a null listener.
        showBanner(activity, adSlotId, duration, null);
    }

    /**
     * 启动banner类型广告
     *
     * @param activity 当前activity对象
     * @param adSlotId 广告位id
     * @param duration banner显示时长，秒为单位
     * @param listener 广告状态回调函数，包含了展示成功，点击，跳入详情页等回调
     */
    public static void showBanner(Activity activity, String adSlotId, int duration, AdListener listener) {
        // Calls made before init are ignored, and the listener is never invoked here.
        if (!isAdInit()) {
            return;
        }
        NormalAdManager.showBanner(activity, adSlotId, duration, listener);
    }

    /**
     * 展开全插页广告
     *
     * @param activity 当前activity对象
     * @param adSlotId 广告位id
     */
    public static void showInsertAdView(Activity activity, String adSlotId) {
        showInsertAdView(activity, adSlotId, null);
    }

    /**
     * 展开全插页广告
     *
     * @param activity 当前activity对象
     * @param adSlotId 广告位id
     * @param listener 广告状态回调函数，包含了展示成功，点击，跳入详情页等回调
     */
    public static void showInsertAdView(Activity activity, String adSlotId, AdListener listener) {
        if (!isAdInit()) {
            return;
        }
        NormalAdManager.showInsertAdView(activity, adSlotId, listener);
    }

    /**
     * 启动开机广告
     *
     * @param activity 当前activity对象
     * @param splashAd SplashAd对象
     */
    public static void showSplashAd(Activity activity, SplashAd splashAd) {
        if (!isAdInit()) {
            return;
        }
        // Same as the three-argument overload with a null listener.
        NormalAdManager.showSplashAd(activity, splashAd, null);
    }

    /**
     * 启动开机广告
     *
     * @param activity 当前activity对象
     * @param splashAd SplashAd对象
     * @param listener 广告状态回调函数，包含了展示成功，点击，跳入详情页等回调
     */
    public static void showSplashAd(Activity activity, SplashAd splashAd, AdListener listener) {
        if (!isAdInit()) {
            return;
        }
        NormalAdManager.showSplashAd(activity, splashAd, listener);
    }

    /**
     * 展开开机广告
     *
     * @param activity      当前activity对象
     * @param nextActivity  广告结束后启动的下一个activity
     * @param splashAdSlote 请填写开机广告位id
     */
    public static <T extends Activity> void showSplashAd(Activity activity, final Class<T> nextActivity, String splashAdSlote) {
        // -1 is the timeout this overload passes when none is given. NormalAdManager decides what
        // it means.
        showSplashAd(activity, nextActivity, splashAdSlote, null, -1);
    }

    /**
     * 展开开机广告
     *
     * @param activity      当前activity对象
     * @param nextActivity  广告结束后启动的下一个activity
     * @param splashAdSlote 请填写开机广告位id
     * @param timeOut       可以配置开机广超时时间 默认为 -1
     */
    public static <T extends Activity> void showSplashAd(Activity activity, final Class<T> nextActivity, String splashAdSlote, int timeOut) {
        showSplashAd(activity, nextActivity, splashAdSlote, null, timeOut);
    }

    /**
     * 展开开机广告
     *
     * @param activity      当前activity对象
     * @param nextActivity  广告结束后启动的下一个activity
     * @param splashAdSlote 请填写开机广告位id
     * @param listener      广告状态回调函数，包含了展示成功，点击，跳入详情页等回调
     */
    public static <T extends Activity> void showSplashAd(Activity activity, final Class<T> nextActivity,
                                                         String splashAdSlote, AdListener listener) {
        if (!isAdInit()) {
            return;
        }
        // Passes the same -1 default timeout as the three-argument overload.
        NormalAdManager.showSplashAd(activity, nextActivity, splashAdSlote, listener, -1);
    }

    /**
     * 展开开机广告
     *
     * @param activity      当前activity对象
     * @param nextActivity  广告结束后启动的下一个activity
     * @param splashAdSlote 请填写开机广告位id
     * @param listener      广告状态回调函数，包含了展示成功，点击，跳入详情页等回调
     * @param timeOut       开机广告超时时间
     */
    public static <T extends Activity> void showSplashAd(Activity activity, final Class<T> nextActivity,
                                                         String splashAdSlote, final AdListener listener, final int timeOut) {
        if (!isAdInit()) {
            return;
        }
        NormalAdManager.showSplashAd(activity, nextActivity, splashAdSlote, listener, timeOut);
    }

    /**
     * 原生广告
     */
    public static void reqNativeAd(NativeAd nativeAd, NativeAdListener nativeAdListener) {
        if (!isAdInit()) {
            return;
        }
        // A null NativeAd is ignored, so the listener is not called.
        if (nativeAd != null) {
            nativeAd.requestAd(nativeAdListener);
        }
    }

    /**
     * 搜索广告接口
     *
     * @param searchAd
     * @param searchAdListener
     */
    public static void reqSearchAd(SearchAd searchAd, SearchAdListener searchAdListener) {
        if (!isAdInit()) {
            return;
        }
        // A null SearchAd is ignored, so the listener is not called.
        if (searchAd != null) {
            searchAd.requestAd(searchAdListener);
        }
    }

    /**
     * 设置分享点击监听
     */
    public static void setAdShareClickListener(AdShareClickListener adShareClickListener) {
        // The last call wins, and passing null clears the callback.
        AdManager.adShareClickListener = adShareClickListener;
    }

    public static AdShareClickListener getAdShareClickListener() {
        return adShareClickListener;
    }

}
