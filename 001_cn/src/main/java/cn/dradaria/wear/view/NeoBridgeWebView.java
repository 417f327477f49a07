/*
 * Bridges a campaign web page and the native store: methods annotated for script access let the
 * page read account and device values, send statistics, open native screens and start, pause or
 * open app downloads. Status queries go through getAppStatus2, which finds or builds an
 * AppDownloadTask, registers one TaskListener per task with DownloadManager and keeps it in
 * trackedApps and progressListeners. Those listeners, and the EventBus subscribers, push updates
 * back into the page by loading javascript: URLs. The shared callbackSource field, set by
 * whichever getter the page called last, picks the JavaScript callback names that appUpdate and
 * refreshDrawCount use. setCampaign must run before the page drives installs, shares or resource
 * status, because those paths read mainPageData and campaignBean. EventBus registration follows
 * attach and detach, and detaching also revokes every registered task listener.
 */
package cn.dradaria.wear.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.dradaria.promotion.IPromotionInterface;
import cn.dradaria.promotion.PromotionUtils;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.IllegalUpdateActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Luck;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStatInfo;
import cn.dradaria.wear.model.BundleInfo;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.Icon;
import cn.dradaria.wear.model.TaskListener;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.ui.appdetail.CommentActivity;
import cn.dradaria.wear.ui.main.StoreItemLookup;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.ui.usercenter.MyCouponActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.CachedDeviceInfo;
import cn.dradaria.wear.utils.LuckReporter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.Startup;
import cn.dradaria.wear.utils.tencent.TencentAppTracker;
import cn.dradaria.wear.viewinterface.IWebHelper;

import com.alibaba.fastjson.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class NeoBridgeWebView extends WebView implements IPromotionInterface, IWebHelper {
    /**
     * Selects the page callback style: 0, set by the neoStore* getters and also the start value,
     * means onJSpUdateAppStatus and getDoenCount; 1, set by the other getters, means
     * onUpdateResourceStatus and onReportTaskCallBack. The last getter called wins.
     */
    private int callbackSource = 0;
    /**
     * Tasks that already have a listener registered with DownloadManager; getAppStatus2 checks
     * membership here so each task gets only one listener.
     */
    private ArrayList<AppDownloadTask> trackedApps = new ArrayList<AppDownloadTask>();
    /**
     * Keeps the exact listener instance for each tracked task, so onDetachedFromWindow can revoke
     * the same object that was registered.
     */
    private HashMap<AppDownloadTask, TaskListener> progressListeners = new HashMap<AppDownloadTask, TaskListener>();
    private Activity activity;
    /**
     * Set only by setCampaign and null until then; the install action, getResourceStatus and
     * appUpdate with callbackSource 1 all dereference it.
     */
    private StoreItemLookup mainPageData;
    private CampaignBean campaignBean;

    public NeoBridgeWebView(Context context) {
        super(context);
        // The cast throws ClassCastException when the view is inflated with a context that is not
        // an Activity, so the view can only live directly inside an Activity.
        this.activity = (Activity) context;
        initWebSettings();
    }

    public NeoBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        initWebSettings();
    }

    public NeoBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = (Activity) context;
        initWebSettings();
    }

    /**
     * Empty: nothing in this view consumes activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    @JavascriptInterface
    public String neoStoreGetNickName() {
        // Marks the page as using the older callback names for later install and draw-count
        // updates.
        callbackSource = 0;
        return AccountManager.getInstance().getNickname();
    }

    @Override
    @JavascriptInterface
    public String neoStoreGetIMEI() {
        callbackSource = 0;
        return CommonUtils.getDeviceInfo();
    }

    @Override
    @JavascriptInterface
    public String neoStoreGetTokenId() {
        callbackSource = 0;
        return AccountManager.getInstance().getToken();
    }

    @JavascriptInterface
    public void neoStoreVersionCode(int i) {
        NeoStoreLog.verboseWithTag("neoJSBridge", "neoStoreVersionCode()" + i);
    }

    @Override
    @JavascriptInterface
    public void neoStoreH5Appoint(int appId, int versionId, int index) {
        // The three ints are carried in AppStatInfo fields only as containers, and the object is
        // posted under the "request_report_h5_appointment" tag for whichever subscriber handles
        // that report.
        AppStatInfo status = new AppStatInfo();
        // ReportingPresenter reads the appoint id as offset, the count, and the state as size.
        status.setSize(index);
        status.setOffset(appId);
        status.setCount(versionId);
        EventBus.getDefault().post(status, "request_report_h5_appointment");
    }

    @Override
    @JavascriptInterface
    public boolean startNativeOperation(String functionType, String extra) {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke startNativeOperation with url:%s", "neoJSBridge", functionType);
        boolean result = true;
        // 根据回调的数据组装动作数据
        Intent intent = PromotionUtils.uriToIntent(functionType);
        if (intent != null) {
            // Restricting the package means an implicit intent can resolve only to this app's own
            // components.
            intent.setPackage(activity.getPackageName());
            try {
                // Upper-casing accepts "activity" as well as "ACTIVITY"; a missing extra gives
                // null, and the resulting NullPointerException is caught below and returns false.
                String startType = intent.getStringExtra("FUNCTION_TYPE").toUpperCase();
                if (TextUtils.equals("ACTIVITY", startType)) {
                    activity.startActivity(intent);
                } else if (TextUtils.equals("SERVICE", startType)) {
                    activity.startService(intent);
                } else if (TextUtils.equals("BROADCAST", startType)) {
                    activity.sendBroadcast(intent);
                } else if (TextUtils.equals("TASK", startType)) {
                    String action = intent.getAction();
                    if ("share".equals(action)) {
                        String title = intent.getStringExtra("title");
                        String content = intent.getStringExtra("content");
                        String iconUrl = intent.getStringExtra("iconUrl");
                        String linkUrl = intent.getStringExtra("linkUrl");
                        // If campaignBean is null, buildCampaignUrl skips the query, but
                        // campaignBean.getId() on the next line throws, so the call returns false.
                        linkUrl = buildCampaignUrl(campaignBean, linkUrl);
                        String packageName = intent.getStringExtra("packageName");
                        shareApp(campaignBean.getId(), title, content, iconUrl, linkUrl, packageName);
                    }
                    // Returns at once; share and install fall through to the later checks, but one
                    // action string can match only one branch.
                    if ("openCoupon".equals(action)) {
                        openCoupon();
                        return result;
                    }

                    if ("install".equals(action)) {
                        // A missing or non-numeric softId throws NumberFormatException here, which
                        // is caught and gives false before anything is scheduled.
                        final int softId = Integer.valueOf(intent.getStringExtra("softId"));
                        final String conditionStr = intent.getStringExtra("deeplink");

                        // Bridge calls arrive on WebView's background bridge thread, so the lookup
                        // and download run on the UI thread. startNativeOperation has already
                        // returned true by then, and exceptions inside the Runnable are not caught
                        // by the try above.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // softId indexes the campaign lookup; an unknown id returns null
                                // and the install request is silently dropped.
                                AppItem appItem = mainPageData.getItemAt(softId);
                                if (appItem != null) {
                                    AppInfoBean baseInfo = appItem.getAppInfo();
                                    UpdateItem afterItem = appItem.getUpdateItem();
                                    VersionBean versionBean = afterItem.getVersionBean();
                                    int softItemId = versionBean.getVersionId();
                                    String appName = baseInfo.getAppName();
                                    String packageName = baseInfo.getPackageName();
                                    int versionCode = versionBean.getVersionCode();
                                    Icon icon = versionBean.getIcon();
                                    String iconUrl = icon.getUrl();
                                    long fileSize = versionBean.getFileSize();
                                    // The item's version code fills downloadApp's fileId slot.
                                    // from is 1 here, and the deeplink string comes from the
                                    // intent extra.
                                    downloadApp(campaignBean.getId(), softItemId, appName, packageName, versionCode, iconUrl, fileSize, conditionStr, 1);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        } else result = false;
        return result;
    }

    private String buildCampaignUrl(CampaignBean campaignBean, String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            url = "http://" + url;
        }
        NeoStoreLog.debugWithTag("neoJSBridge", "%s request come from neostore %s", "neoJSBridge", url);
        StringBuilder assembleUrl = new StringBuilder(url);
        if (campaignBean != null) {
            assembleUrl.append("?state=2&ActivityId=");
            assembleUrl.append(campaignBean.getId());
            assembleUrl.append("&type=");
            assembleUrl.append(campaignBean.getType());
        }
        url = assembleUrl.toString();
        NeoStoreLog.debugWithTag("neoJSBridge", "%s request come from neostore,assemble %s", "neoJSBridge", url);
        return url;
    }

    @Override
    @JavascriptInterface
    public boolean pullQQChat(String qq) {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke pullQQChat qq:%s", "neoJSBridge", qq);
        String pullQQChartURL = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pullQQChartURL)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    @Override
    public void neoStoreLogin() {
        NeoStoreLog.debugWithTag("neoJSBridge", "Login to nubia...");
        // Has the same effect as login(): both only call Startup.init with the host activity.
        Startup.init(activity);
    }

    @JavascriptInterface
    @Override
    public void login() {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke login", "neoJSBridge");
        Startup.init(activity);
    }

    @JavascriptInterface
    @Override
    public boolean updateApp() {
        // Only logs and reports success; no update is started.
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke updateApp", "neoJSBridge");
        return true;
    }

    @JavascriptInterface
    @Override
    public void dataStatics(String type, String key, String value) {
        HashMap<String, Object> param = new HashMap<>();
        param.put(key, value);
        BigDataReporter.reportEvent(type, param);
        NeoStoreLog.debugWithTag("neoJSBridge", "BridgeWebView-dataStatics-eventName:%s -extra:%s", type, param);
    }

    @JavascriptInterface
    @Override
    public void dataStaticsJson(String type, String extra) {
        NeoStoreLog.debugWithTag("neoJSBridge", "BridgeWebView-dataStaticsJson-eventName:%s -json:%s", type, extra);
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        try {
            HashMap<String, Object> ext = new HashMap<>();
            JSONObject object = new JSONObject(extra);
            Iterator ite = object.keys();
            String key;
            while (ite.hasNext()) {
                key = (String) ite.next();
                String value = object.getString(key);
                ext.put(key, value);
            }

            BigDataReporter.reportEvent(type, ext);
            NeoStoreLog.debugWithTag("neoJSBridge", "BridgeWebView-dataStatics-eventName:%s -extra:%s", type, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @Override
    public void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator the call is skipped, but the log line still runs.
        if (vibrator.hasVibrator()) { // 判断手机硬件是否有振动器
            vibrator.vibrate(milliseconds);
        }
        NeoStoreLog.debugWithTag("neoJSBridge", "vibrate");
    }

    @JavascriptInterface
    @Override
    public String getToken() {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke getToken %s", "neoJSBridge", AccountManager.getInstance().getToken());
        // Switches later install and draw-count callbacks to the newer page function names.
        callbackSource = 1;
        return AccountManager.getInstance().getToken();
    }

    @Override
    @JavascriptInterface
    public String getNubiaBrand() {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke getNubiaBrand %s", "neoJSBridge", Build.BRAND);
        callbackSource = 1;
        return Build.BRAND;
    }

    @Override
    @JavascriptInterface
    public String getModelType() {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke getModelType %s ", "neoJSBridge", Build.MODEL);
        callbackSource = 1;
        return Build.MODEL;
    }

    @Override
    @JavascriptInterface
    public String getDeviceId_2() {
        // Takes the id from CachedDeviceInfo, unlike neoStoreGetIMEI, which uses
        // CommonUtils.getDeviceInfo.
        String id = CachedDeviceInfo.getImei();
        NeoStoreLog.infoWithTag("neoJSBridge", "%s js invoke getDeviceId %s", "neoJSBridge", id);
        callbackSource = 1;
        return id;
    }

    @Override
    @JavascriptInterface
    public int getResourceStatus(String softId) {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke getResourceStatus with softId:%s", "neoJSBridge", softId);
        try {
            int id = Integer.parseInt(softId);
            AppItem appItem = mainPageData.getItemAt(id);
            if (appItem != null) {
                AppInfoBean baseInfo = appItem.getAppInfo();
                VersionBean versionBean = appItem.getUpdateItem().getVersionBean();
                // softId goes into getAppStatus2's versionId slot and the item's version id into
                // externalId, matching the ids the from=1 callbacks report.
                return getAppStatus2(id, versionBean.getVersionId(), baseInfo.getPackageName(), versionBean.getVersionCode(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    @JavascriptInterface
    public void nativeCopy(String copy) {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke nativeCopy:%s", "neoJSBridge", copy);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the text on the system clipboard as plain text under the fixed label "label".
        ClipData clip = ClipData.newPlainText("label", copy);
        cm.setPrimaryClip(clip);
    }

    @JavascriptInterface
    @Override
    public String getUserInfo() {
        NeoStoreLog.debugWithTag("neoJSBridge", "%s js invoke getUserInfo", "neoJSBridge");
        callbackSource = 1;
        String userinfo = null;
        if (AccountManager.getInstance().isVerified()) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", AccountManager.getInstance().getNickname());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userinfo = json.toString();
        }
        return userinfo;
    }

    private void initWebSettings() {
        // Mixed-content control exists from API 21; from then on, http subresources on https pages
        // are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        getSettings().setDefaultFontSize(15);
        WebSettings.ZoomDensity density = getZoomDensity();
        getSettings().setDefaultZoom(density);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // JavaScript and DOM storage are enabled because the page logic and the bridge callbacks
        // run as script.
        getSettings().setJavaScriptEnabled(true);
        getSettings().supportZoom();
        getSettings().setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21, CookieSyncManager must be created before cookies are used; from 21 on,
        // CookieManager handles syncing itself.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(getContext());
        }
        cookieManager.setAcceptCookie(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDefaultTextEncodingName("UTF-8");
        // 扩展支持自动播放
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * 根据屏幕密度选择默认缩放
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        // Maps exact densities: 120 gives CLOSE, 160 gives MEDIUM, 240 gives FAR, and anything
        // else, such as 320 or 480, falls back to MEDIUM.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case 120:
                return WebSettings.ZoomDensity.CLOSE;
            case 160:
                return WebSettings.ZoomDensity.MEDIUM;
            case 240:
                return WebSettings.ZoomDensity.FAR;
            default:
                return WebSettings.ZoomDensity.MEDIUM;
        }
    }

    @Override
    @JavascriptInterface
    public void openApp(int luckId, String packagename) {
        NeoStoreLog.debugWithTag("neoJSBridge", "openApp() packagename : " + packagename);
        try {
            PackageManager packageManager = AppContext.getApplication().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packagename);
            AppContext.getApplication().startActivity(intent);
            LuckReporter.reportLuckOrActivity(String.valueOf(luckId), 3, packagename, null);
        } catch (Exception e) {
        }

    }

    @Override
    @JavascriptInterface
    public void luckReport(final int luckId, final int reportType, final String packageName) {
        NeoStoreLog.debugWithTag("neoJSBridge", "luckReport() report id : " + luckId + " type : " + reportType + " packageName : " + packageName);
        // Forwards the page's report unchanged, with the id converted to a string.
        LuckReporter.reportLuckOrActivity(String.valueOf(luckId), reportType, packageName, null);
    }

    @Override
    @JavascriptInterface
    public void neoStoreSearch() {
        NeoStoreLog.debugWithTag("neoJSBridge", "SearchActivity start");
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    @Override
    public void neoStoreComment(int versionId, String packageName) {
        NeoStoreLog.debugWithTag("neoJSBridge", "neoStoreComment() packagename : " + packageName);
        // Unverified users get no feedback here, unlike openCoupon, which shows a login dialog.
        if (!AccountManager.getInstance().isVerified()) {
            return;
        }
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("versionId", versionId);
        intent.putExtra("packageName", packageName);
        // The comment screen receives an empty app name; only versionId and packageName come from
        // the page.
        intent.putExtra("appName", "");
        activity.startActivity(intent);
    }

    /**
     * Verified users see their coupons; others get a login prompt with the look_after_login text.
     */
    private void openCoupon() {
        if (AccountManager.getInstance().isVerified()) {
            Intent intent = new Intent(activity, MyCouponActivity.class);
            activity.startActivity(intent);
        } else {
            CommonUtils.showLoginDialog(activity, AppContext.getResources().getString(R.string.look_after_login));
        }
    }

    /**
     * Acts as the download button for one app. It builds a VersionBean from the page arguments,
     * finds the matching DownloadManager task or binds a new one, resolves the current
     * InstallAction and performs the next step: start, restart, pause, retry, install, open or
     * nothing. fileId is used as the version code. Steps that need the network stop and show a
     * toast when offline.
     */
    public void downloadApp(final int luckId, final int versionId, final String appName, final String packageName, final int fileId, final String iconUrl, final long fileSize, final String deeplink, final int from) {
        NeoStoreLog.debugWithTag("neoJSBridge", "neoJSBridge neoStoreDownloadAppAction() softItemId : " + versionId + " appName : " + appName +
                " packageName " + packageName + " versionCode " + fileId + " luckId " + luckId + iconUrl + " fileSize : " + fileSize + " deeplink:" + deeplink);

        // Callers include the background bridge thread, so the whole state change runs on the UI
        // thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Luck luck = new Luck();
                luck.setId(luckId);
                //创建VersionBean对象
                VersionBean versionBean = createVersionBean(appName, versionId, packageName, fileId, iconUrl);
                versionBean.setLuck(luck);
                versionBean.setFileSize(fileSize);

                UpdateItem updateItem = new UpdateItem(versionBean);
                // Tasks are keyed by version code, package name and task key, so a task created
                // earlier by getAppStatus2 for the same app is found again here.
                AppDownloadTask task = DownloadManager.getInstance().getTask(
                        versionBean.getVersionCode(),
                        versionBean.getPackageName(),
                        versionBean.getTaskKey()
                );
                if (task == null) {
                    task = updateItem.bindDownloadInfo();
                } else {
                    // A task found by lookup may have been created by a status query with an empty
                    // name and icon, so the page's values replace them.
                    if (!TextUtils.equals(task.getAppName(), appName)) {
                        task.setAppName(appName);
                    }
                    if (!TextUtils.equals(task.getImgUrl(), iconUrl)) {
                        task.setImgUrl(iconUrl);
                    }
                }
                // The size is set only while the task has none. Example: total 0 with fileSize
                // 1048576 sets it; fileSize 0 leaves the task unchanged.
                if (task.getTotalSize() == 0L && fileSize != 0) {
                    task.setTotalSizeIfZero(fileSize);
                }
                NeoStoreLog.debugWithTag("neoJSBridge", "installationPackage is %s and %s", task.getExpansionInfo(), luckId);
                // The luck id is attached once: luckId 12 stores "12" only if no expansion info
                // exists yet, and luckId 0 is never stored.
                if (TextUtils.isEmpty(task.getExpansionInfo()) && luckId != 0) {
                    task.setExpansionInfo(String.valueOf(luckId));
                }
                DownloadStatus status = task.getStatus();
                UpdateStatus installState = task.getInstallState();

                InstallAction action = resolveButtonStatus(task, installState, status);
                NeoStoreLog.debugWithTag("neoJSBridge", action.name() + task.getAppName() + task.getPackageName());
                // The action is resolved and logged before this check, but an invalid task takes
                // no action.
                if (!task.isValid()) {
                    return;
                }
                switch (action) {
                    case DOWNLOAD_IDL:
                        //判断网络
                        if (!isNetworkAvailable()) {
                            return;
                        }
                        DownloadManager.getInstance().addAndStartTask(task);
                        reportCampaign(0, getOriginalUrl(), String.valueOf(luckId), versionBean.getVersionId());
                        break;
                    case DOWNLOAD_APPOINT:
                        //判断网络
                        if (!isNetworkAvailable()) {
                            return;
                        }
                        DownloadManager.getInstance().restartTask(task);
                        break;
                    // Pressing while waiting, connecting or downloading pauses the task.
                    case DOWNLOAD_WAIT:  //等待，连接
                    case DOWNLOAD_CONNECT:  //连接
                    case DOWNLOADING: //下载中
                        DownloadManager.getInstance().restoreAndPauseTask(task);
                        break;
                    // A paused task is retried, and the resume is also tracked as a click with
                    // code 900.
                    case DOWNLOAD_PAUSE: //暂停
                        //判断网络
                        if (!isNetworkAvailable()) {
                            return;
                        }
                        DownloadManager.getInstance().retryTask(task);
                        TencentAppTracker.trackClick(task.getPackageName(), 900, task.getExternal());
                        break;
                    case DOWNLOAD_COMPLETE:
                        // A finished download whose install state is illegal opens the
                        // illegal-update screen instead of installing.
                        if (task.getInstallState() == UpdateStatus.STATUS_ILLEGAL_APPLICATION) {
                            IllegalUpdateActivity.start(AppContext.getApplication(), task.getAppId(), task.getVersionCode(), task.getPackageName(), task.getSource());
                            return;
                        }
                        DownloadManager.getInstance().startTaskIfReady(task);
                        break;

                    case INSTALL_NEWEST://已安装
                        // When the newest version is installed, the button opens the app or its
                        // deeplink rather than downloading.
                        openAppOrDeeplink2(luckId, task.getPackageName(), deeplink);
                        return;
                    case INSTALL_UPDATE: //可升级
                        //判断网络
                        if (!isNetworkAvailable()) {
                            return;
                        }
                        DownloadManager.getInstance().addAndStartTask(task);
                        reportCampaign(0, getOriginalUrl(), String.valueOf(luckId), versionBean.getVersionId());
                        break;
                    case INSTALL_UPDATE_ILLEGAL:
                        //判断网络
                        if (!isNetworkAvailable()) {
                            return;
                        }
                        IllegalUpdateActivity.start(AppContext.getApplication(), task.getAppId(), task.getVersionCode(), task.getPackageName(), task.getSource());
                        break;
                    // Nothing to do while an install is in progress.
                    case INSTALLING: //安装中
                        break;
                    case UNINSTALL:
                        //判断网络
                        if (!isNetworkAvailable()) {
                            return;
                        }
                        DownloadManager.getInstance().addAndStartTask(task);
                        reportCampaign(0, getOriginalUrl(), String.valueOf(luckId), versionBean.getVersionId());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 组装上报的新的versionBean对象
     */
    private VersionBean createVersionBean(String appName, int versionId, String packageName, int fileId, String iconUrl) {
        VersionBean versionBean = new VersionBean();
        versionBean.setAppName(appName);
        versionBean.setVersionId(versionId);
        versionBean.setPackageName(packageName);
        versionBean.setVersionCode(fileId);
        Icon icon = new Icon();
        icon.setUrl(iconUrl);
        versionBean.setIcon(icon);

        versionBean.setSource("NeoBridgeWebView");
        return versionBean;
    }

    /**
     * Used by status queries, which know no name or icon; both are left empty and downloadApp may
     * fill them in later.
     */
    private VersionBean buildVersionBean(int versionId, String packageName, int fileId) {
        String appName = "";
        String iconUrl = "";
        return createVersionBean(appName, versionId, packageName, fileId, iconUrl);
    }

    /**
     * Converts the resolved action into the numeric code the page expects. Waiting and connecting
     * share code 2, idle and not installed share 0, and update and illegal update share 1.
     * Example: a paused task resolves to DOWNLOAD_PAUSE and returns 5.
     */
    public int getStatusCode(AppDownloadTask downloadTask) {
        UpdateStatus installState = downloadTask.getInstallState();
        DownloadStatus status = downloadTask.getStatus();
        InstallAction action = resolveButtonStatus(downloadTask, installState, status);
        switch (action) {
            case UNINSTALL:
            case DOWNLOAD_IDL:
                return 0;
            case INSTALL_UPDATE:
            case INSTALL_UPDATE_ILLEGAL:
                return 1;
            case DOWNLOAD_APPOINT:
                return 3;
            case DOWNLOAD_WAIT:  //等待，连接
            case DOWNLOAD_CONNECT:  //连接
                return 2;
            case DOWNLOADING: //下载中
                return 4;
            case DOWNLOAD_PAUSE: //暂停
                return 5;
            case DOWNLOAD_COMPLETE:
                return 6;
            case INSTALL_NEWEST://已安装
                return 7;
            case INSTALLING: //安装中
                return 8;
            default:
                return 0;
        }
    }

    @JavascriptInterface
    @Override
    public int neoStoreGetAppStatus(int versionId, String appName, int fileId) {
        return getAppStatus2(0, versionId, appName, fileId, 0);
    }

    /**
     * Returns the task's current status code and, the first time a task is seen, registers a
     * listener that forwards progress and state changes to the page. Example:
     * neoStoreGetAppStatus(55, "com.x", 3) during a download at 30% leads to
     * javascript:onJSpUdateAppStatus(55,"com.x",4,30).
     */
    public int getAppStatus2(final int versionId, final int externalId, final String packageName, final int fileId, final int from) {
        NeoStoreLog.debugWithTag("neoJSBridge", "neoJSBridge getAppStatus()   softId :" + versionId + " softItemId: " + externalId + " packageName: " + packageName +
                " versionCode : " + fileId + " froms:" + from);
        final VersionBean versionBean = buildVersionBean(externalId, packageName, fileId);
        UpdateItem afterItem = new UpdateItem(versionBean);
        // Assigned once in either branch so the anonymous listener below can capture it.
        final AppDownloadTask appDownloadTask;
        AppDownloadTask task = DownloadManager.getInstance().getTask(
                versionBean.getVersionCode(),
                versionBean.getPackageName(),
                versionBean.getTaskKey()
        );
        if (task == null) {
            task = afterItem.bindDownloadInfo();
            appDownloadTask = task;
        } else {
            appDownloadTask = task;
        }
        int statusCode = getStatusCode(appDownloadTask);
        // Membership uses AppDownloadTask equality. A task that is already tracked keeps its first
        // listener, with the from value and ids captured then, even if a later call uses different
        // ones.
        if (!trackedApps.contains(appDownloadTask)) {
            trackedApps.add(appDownloadTask);
            final AppDownloadTask finalAppDownloadTask = appDownloadTask;
            TaskListener listener = new TaskListener() {
                @Override
                public void onProgress(int progress, long speed) {
                    NeoStoreLog.debugWithTag("neoJSBridge", finalAppDownloadTask.getAppName() + " onPackageDownloadProgressChange status : "
                            + getStatusCode(finalAppDownloadTask) + ",progress:" + progress);
                    // from 0 reports by externalId and package name; from 1 reports by versionId
                    // and always sends 0 as the third argument.
                    if (from == 0) {
                        NeoBridgeWebView.this.loadUrl("javascript:onJSpUdateAppStatus(" + externalId + "," + "\"" + packageName + "\"," + getStatusCode(finalAppDownloadTask) + "," + progress + ")");
                    } else if (1 == from) {
                        NeoBridgeWebView.this.loadUrl("javascript:onUpdateResourceProgress(" + versionId + "," + progress + "," + 0 + ")");
                    }

                }

                @Override
                public void onTaskChanged(DownloadStatus newStatus) {
                    NeoStoreLog.debugWithTag("neoJSBridge", finalAppDownloadTask.getAppName() + " onPackageDownloadStatusChange status : "
                            + getStatusCode(finalAppDownloadTask) + ",newStatus:" + newStatus);
                    if (from == 0) {
                        NeoBridgeWebView.this.loadUrl("javascript:onJSpUdateAppStatus(" + externalId + "," + "\"" + packageName + "\"," + getStatusCode(finalAppDownloadTask) + "," + finalAppDownloadTask.getProgress() + ")");
                    } else if (1 == from) {
                        NeoBridgeWebView.this.loadUrl("javascript:onUpdateResourceStatus(" + versionId + "," + getStatusCode(finalAppDownloadTask) + "," + 0 + ")");
                    }
                }
            };
            // The listener is registered first and then stored, so the detach path can find it to
            // revoke.
            DownloadManager.getInstance().applyTaskAction(appDownloadTask, listener);
            progressListeners.put(appDownloadTask, listener);
        }
        return statusCode;
    }

    /**
     * Reads the download status first and uses the install state only where the download says
     * nothing decisive. Example: STATUS_IDL with 500 bytes already fetched gives DOWNLOAD_IDL, and
     * with none it falls back to the install state. STATUS_SUCCESS gives INSTALL_NEWEST when the
     * newest version is installed, DOWNLOAD_COMPLETE when the file exists, and otherwise the
     * install state. A null status makes the switch throw NullPointerException.
     */
    private InstallAction resolveButtonStatus(AppDownloadTask downloadTask, UpdateStatus installState, DownloadStatus status) {
        if (downloadTask == null)
            return InstallAction.UNINSTALL;
        switch (status) {
            case STATUS_IDL:
                if (downloadTask.getCurrentSize() > 0) {
                    return InstallAction.DOWNLOAD_IDL;
                } else {
                    return statusFromInstallState(installState);
                }
            case STATUS_DISCARD:
                return statusFromInstallState(installState);
            case STATUS_SUCCESS: //下载完成
                if (installState == UpdateStatus.STATUS_NEWEST)
                    return InstallAction.INSTALL_NEWEST;
                if (downloadTask.hasLocalFile()) {
                    return InstallAction.DOWNLOAD_COMPLETE;
                } else {
                    return statusFromInstallState(installState);
                }
            case STATUS_DOWNLOADING: //下载中
                return InstallAction.DOWNLOADING;
            case STATUS_IN_INSTALLTION: //安装中
                return InstallAction.INSTALLING;
            case STATUS_WAITING: //等待
                return InstallAction.DOWNLOAD_WAIT;
            case STATUS_APPOINT:
                return InstallAction.DOWNLOAD_APPOINT;
            case STATUS_PAUSE://暂停
                return InstallAction.DOWNLOAD_PAUSE;
            case STATUS_CONNECT:  //连接
                return InstallAction.DOWNLOAD_CONNECT;
            case STATUS_INSTALL_FINISH:
                // After an install finishes, the state is re-read from the task instead of using
                // the installState argument.
                UpdateStatus updateStatus = downloadTask.loadInstallState();
                return statusFromInstallState(updateStatus);
            default:
                return InstallAction.DOWNLOAD_IDL;
        }
    }

    /**
     * Any other state, including ones not listed, counts as not installed; a null state throws
     * NullPointerException in the switch.
     */
    private InstallAction statusFromInstallState(UpdateStatus installState) {
        switch (installState) {
            case STATUS_NO_INSTALLED:       //未安装
                return InstallAction.UNINSTALL;
            case STATUS_NEWEST:             //最新版本已安装
                return InstallAction.INSTALL_NEWEST;
            case STATUS_NEED_UPDATE:        //需要升级
                return InstallAction.INSTALL_UPDATE;
            case STATUS_ILLEGAL_APPLICATION://非法应用
                return InstallAction.INSTALL_UPDATE_ILLEGAL;
            default:
                return InstallAction.UNINSTALL;
        }
    }

    /**
     * Only logs the campaign id, page URL and version id here.
     */
    protected void reportCampaign(int i, String url, String campaignId, int versionId) {
        NeoStoreLog.debugWithTag("neoJSBridge", "campaignId:" + campaignId + " url:" + url + " versionId:" + versionId);
    }

    private boolean isNetworkAvailable() {
        // Returns false and shows the no-network toast when there is no connection of any type.
        if (CommonUtils.getNetworkType(AppContext.getApplication()) == ConnectionType.TYPE_NONE) {
            ToastUtils.showToast(R.string.no_net_download, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * 打开应用或者直接按照deeplink指定条件打开
     */
    public void openAppOrDeeplink2(int luckId, String packageName, String deeplink) {
        NeoStoreLog.debugWithTag("neoJSBridge", "openAppOrDeeplink() packagename : " + packageName + ",deeplink:" + deeplink + ", luckId: " + luckId);
        try {
            Intent intent;
            if (!TextUtils.isEmpty(deeplink)) {
                String decodeDeeplink = decodeBase64(deeplink);
                NeoStoreLog.debugWithTag("neoJSBridge", "openAppOrDeeplink() decodeDeeplink:" + decodeDeeplink);
                Uri content_url = Uri.parse(decodeDeeplink);
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(content_url);
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // since there is no calling activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    AppContext.getApplication().startActivity(intent);
                } catch (Exception e) {
                    NeoStoreLog.debugWithTag("neoJSBridge", "openAppOrDeeplink() deeplink:" + decodeDeeplink + " failed ,so open app");
                    intent = AppContext.getApplication().getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    AppContext.getApplication().startActivity(intent);
                }
            } else {
                intent = AppContext.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                AppContext.getApplication().startActivity(intent);
            }
            if (campaignBean != null && campaignBean.getType() != 6) {
                LuckReporter.reportLuckOrActivity(String.valueOf(luckId), 3, packageName, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" for empty or null input; otherwise decodes the Base64 and builds the string with
     * the platform default charset.
     */
    private String decodeBase64(String str) {
        String res = "";
        if (!com.alibaba.wlc.util.StringUtils.isEmpty(str)) {
            byte[] decodedBytes = Base64.decodeFast(str);
            res = new String(decodedBytes);
        }
        return res;
    }

    public void setCampaign(StoreItemLookup mainPageData, CampaignBean campaignBean) {
        // A null campaignBean throws here before either field is assigned, so both fields keep
        // their old values.
        NeoStoreLog.infoWithTag("neoJSBridge", "bridge webview campaignId : " + campaignBean.getId());
        this.mainPageData = mainPageData;
        this.campaignBean = campaignBean;
    }

    @Override
    @JavascriptInterface
    public String getVersionName() {
        String packageNameString;
        try {
            packageNameString = AppContext.getApplication().getPackageName();
            String versionNameString = AppContext.getApplication().getPackageManager().getPackageInfo(packageNameString, 0).versionName;
            NeoStoreLog.debugWithTag("neoJSBridge", "versionNameString : " + versionNameString);
            return versionNameString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    @JavascriptInterface
    public void shareApp(int campaignId, String title,
                         String content, String imgUr, String linkUrl,
                         String packageName) {
        NeoStoreLog.debugWithTag("neoJSBridge",
                "shareApp() title : " + title + " content : " + content + " imgUr : " + imgUr +
                        " linkUrl " + linkUrl + " packageName " + packageName);

        // Logs the share details, then returns early when the tap counts as a double click.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
    }

    @Override
    @JavascriptInterface
    public void neoStoreDownloadAppAction(int luckId, int versionId, String appName,
                                          String packageName, int fileId,
                                          String iconUrl, long fileSize) {
        // The page-driven download path: it has no deeplink and uses from=0, so for an installed
        // app downloadApp opens it through its launch intent.
        downloadApp(luckId, versionId, appName, packageName, fileId, iconUrl, fileSize, null, 0);
    }

    @Override
    @JavascriptInterface
    public int getCountDown() {
        // Always returns -1.
        NeoStoreLog.debugWithTag("neoJSBridge", "getCountDown");
        return -1;
    }

    @Override
    @JavascriptInterface
    public void showToast(String toast) {
        NeoStoreLog.debugWithTag("neoJSBridge", "showToast");
        ToastUtils.showToastText(toast, Toast.LENGTH_LONG);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the @Subscriber methods receive
        // events only while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each tracked task's listener is revoked so DownloadManager stops calling loadUrl on a
        // detached view.
        EventBus.getDefault().unregister(this);
        for (AppDownloadTask task : trackedApps) {
            TaskListener listener = progressListeners.get(task);
            DownloadManager.getInstance().revokeTaskAction(task, listener);
        }
    }

    @Subscriber(tag = "app_install_update")
    public void appUpdate(String pkgInfo) {
        for (AppDownloadTask task : trackedApps) {
            if (task != null && task.getPackageName().equals(pkgInfo)) {
                task.loadInstallState();
                NeoStoreLog.debugWithTag("neoJSBridge", task.getAppName() + " appUpdate status : " + getStatusCode(task) + ",progress:" + task.getProgress());
                if (callbackSource == 0) {
                    // Uses the task's own app id, not the externalId the page passed to the status
                    // query.
                    this.loadUrl("javascript:onJSpUdateAppStatus(" + task.getAppId() + "," + "\"" + pkgInfo + "\"," + getStatusCode(task) + "," + task.getProgress() + ")");
                } else if (1 == callbackSource) {
                    this.loadUrl("javascript:onUpdateResourceStatus(" + mainPageData.getItemByName(pkgInfo).getAppInfo().getSoftId() + "," + getStatusCode(task) + "," + 0 + ")");
                }
            }
        }

    }

    /**
     * Tells the page to refresh its draw count. Example with luckId "12": style 0 loads
     * getDoenCount(12,"<token>") with the current token, and style 1 loads
     * onReportTaskCallBack(12).
     */
    public void refreshDrawCount(String luckId) {
        NeoStoreLog.infoWithTag("neoJSBridge", " %s refreshDrawCount luckID: %s from:%d", "neoJSBridge", luckId, callbackSource);
        if (callbackSource == 0) {
            this.loadUrl("javascript:getDoenCount(" + luckId + "," + "\"" + AccountManager.getInstance().getToken() + "\")");
        } else if (1 == callbackSource) {
            this.loadUrl("javascript:onReportTaskCallBack(" + luckId + ")");
        }
    }

    @Subscriber(tag = "bundle_status_changed")
    public void onBundleStatusChanged(BundleInfo bundleInfo) {
        // Always uses one callback name, whatever callbackSource is; bundle id and package name
        // are quoted and status is passed as a bare value.
        this.loadUrl("javascript:onBundleStatusChanged(" + "\"" + bundleInfo.bundleId + "\"," + "\"" + bundleInfo.packageName + "\"," + bundleInfo.status + ")");
    }
}
