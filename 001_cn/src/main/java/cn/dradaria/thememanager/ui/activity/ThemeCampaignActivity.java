/*
 * Hosts a campaign web page in a WebView and serves as both its JavaScript bridge and the view for
 * a ThemeCampaignPresenter. onPrepare reads the campaign id, resource type and reporting beans
 * from the launching intent, reports the click, configures the WebView and registers the
 * presenter. checkAutoLogin asks the presenter for the campaign's resources and shows loading;
 * success then loads the URL and failure shows the error page. The IPromotionInterface methods,
 * which log themselves as JavaScript calls, answer device and account queries or launch native
 * screens, while presenter callbacks push progress and status back into the page through
 * javascript: URLs. The applyDialog field is shared by the progress, success, error and destroy
 * paths.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.dradaria.promotion.IPromotionInterface;
import cn.dradaria.promotion.PromotionImpl;
import cn.dradaria.promotion.PromotionUtils;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResourceRequest;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.presenter.DetailPresenter;
import cn.dradaria.thememanager.presenter.ThemeCampaignPresenter;
import cn.dradaria.thememanager.push.PushUtil;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.ResourceManagerView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.DeviceUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.NeoStoreLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeCampaignActivity extends WebViewActivity<DetailPresenter> implements IPromotionInterface, ResourceManagerView {
    private static final String TAG = "ThemeCampaignActivity";
    private ResWhereBean resWhereBean;
    private ResourceRequest jsResData;
    private ResSetInfoBean resSetBean;
    /**
     * Defaults to THEME and is replaced only for launches that are not the promotion view action.
     */
    private ResourceType varietyType = ResourceType.THEME;
    /**
     * Campaign id, used as the presenter's tab id, as the res-set id in push reports, for clearing
     * push data and as the argument of the page's report callback.
     */
    private int activityId;
    /**
     * True when the activity is recreated from saved state; it suppresses the click reports and is
     * passed to the presenter as its editable flag.
     */
    private boolean recreateAfterApply = false;
    /**
     * Current progress dialog, or null when none has been created or the last one was dismissed.
     */
    private ProgressDialogHelper applyDialog;
    @Override
    protected void onPrepare() {
        super.onPrepare();
        ThemeAppInitManager.getInstance().initIfNoHomeActivity();
        // Promotion launches carry the URL in the "uri" extra and the id as a string; a missing or
        // non-numeric id throws and lands in the catch, which asks the activity to finish.
        if ("cn.dradaria.promotion.view".equals(getIntent().getAction())) {
            url = getIntent().getStringExtra("uri");

            try {
                activityId = Integer.valueOf(getIntent().getStringExtra("activityId"));
            } catch (Exception e) {
                e.printStackTrace();
                this.finish();
            }
        } else {
            // Other launches pass the id and the type as ints; a missing id gives 0 and a missing
            // type gives getType(1).
            activityId = getIntent().getIntExtra("activityId", 0);
            varietyType = ResourceType.getType(getIntent().getIntExtra("varietyType", 1));
        }
        // data only feeds the first click report below; jsResData is kept in a field with the same
        // where-bean.
        ResourceRequest data = new ResourceRequest();
        jsResData = new ResourceRequest();
        resWhereBean = (ResWhereBean) getIntent().getSerializableExtra("intent_res_where_bean");
        data.setResWhere(resWhereBean);
        jsResData.setResWhere(resWhereBean);
        resSetBean = (ResSetInfoBean) getIntent().getSerializableExtra("intent_res_set_bean");
        // For push launches the click is reported twice, first with the bean as received, then
        // after it is rewritten so its id is the campaign id, its where is "push" and its category
        // is "activity". TextUtils.equals treats a null category as not "push".
        if (resSetBean != null && TextUtils.equals(resSetBean.getResSetCategory(), "push")) {
            data.setResSetInfo(resSetBean);
            // Skipped after recreation so restoring the screen does not report the same click
            // again.
            if (!recreateAfterApply) {
                BigDataReporter.reportResSetClick(data.getDataMap());
            }
            resSetBean.setResSetId(activityId);
            resSetBean.setResSetWhere(resSetBean.getResSetCategory());
            resSetBean.setResSetCategory("activity");
            jsResData.setResSetInfo(resSetBean);
            if (!recreateAfterApply) {
                BigDataReporter.reportResSetClick(jsResData.getDataMap());
            }
        } else {
            jsResData.setResSetInfo(resSetBean);
        }
        // The bridge object is exposed only when isStoreUrl accepts the URL; for any other URL the
        // "androidJs" interface is removed instead.
        PromotionImpl impl = PromotionImpl.obtainFunctionImpl(this, this.getApplicationContext());
        if (isStoreUrl(url)) {
            webView.addJavascriptInterface(impl, "neoJSBridge");
        } else {
            webView.removeJavascriptInterface("androidJs");
        }
        // Pages always bypass the cache, text scaling is pinned at 100 percent whatever the system
        // font size, and media may play without a tap.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The presenter is built only after the beans above are final, since it receives
        // varietyType, resSetBean and resWhereBean.
        presenter = new ThemeCampaignPresenter(this, this, varietyType, resSetBean, resWhereBean);
        presenter.setEditable(recreateAfterApply);
        presenter.register();
        PushUtil.cleanPushData(10, activityId);
    }

    @Override
    protected void checkAutoLogin() {
        presenter.onTabChanged(activityId);
        showLoading();

    }

    @Override
    public int getCountDown() {
        return 0;
    }

    @Override
    public String getDeviceId_2() {
        String imei = DeviceUtil.getImei();
        ThemeLog.debug(TAG, " js invoke getDeviceId " + imei);
        return imei;
    }

    @Override
    public String getModelType() {

        NeoStoreLog.debugWithTag(TAG, "%s js invoke getModelType %s ", new Object[]{"neoJSBridge", Build.MODEL});
        return Build.MODEL;
    }

    @Override
    public String getNubiaBrand() {
        NeoStoreLog.debugWithTag(TAG, "%s js invoke getNubiaBrand %s", new Object[]{"neoJSBridge", Build.BRAND});
        return Build.BRAND;
    }

    @Override
    public int getResourceStatus(final String params) {
        ThemeLog.debug(TAG, " js invoke getResourceStatus " + params);
        try {
            presenter.onRangeChanged(Integer.valueOf(params), varietyType.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getToken() {
        // Returns the account user name as the token.
        ThemeLog.debug(TAG, " js invoke getToken");
        return AccountManager.getInstance().getUserName();
    }

    @Override
    public String getUserInfo() {
        ThemeLog.debug(TAG, " js invoke getUserInfo");
        if (AccountManager.getInstance().isUserFlagSet()) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", AccountManager.getInstance().getLoginName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
        return null;
    }

    @Override
    public void onResourcesLoadFailed() {
        showPageError();
    }

    @Override
    public void onResourcesLoaded() {
        onReload();
    }

    @Override
    public void onReload() {
        loadUrl();
    }

    @Override
    public void onCampaignReported() {
        ThemeLog.debug(TAG, "  invoke js onCampaignReportSuccess ");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("javascript:onReportTaskCallBack(" + activityId + ")");
            }
        });
    }

    @Override
    public void login() {
        AccountManager.getInstance().login(this, "0", "5");
    }

    @Override
    public void nativeCopy(String param) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            recreateAfterApply = savedInstanceState.getBoolean("recreate_after_apply");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateProgress(final int resourceId, final int progress) {
        ThemeLog.debug(TAG, "  invoke js onUpdateResourceProgress resourceId " + resourceId + " progress = " + progress);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("javascript:onUpdateResourceProgress(" + resourceId + "," + progress
                        + ",0)");
            }
        });
    }

    @Override
    public void updateStatus(final int resourceId, final int status) {
        ThemeLog.debug(TAG, "  invoke js onUpdateResourceStatus resourceId " + resourceId + " status = " + status);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("javascript:onUpdateResourceStatus(" + resourceId + "," + status + ",0)");
            }
        });
    }

    @Override
    public void onError(int errorCode) {
        ThemeLog.warnAlways(TAG, "onApplyError code: " + errorCode);
        ToastUtils.showToast(R.string.apply_theme_fail);
        updateApplyDialog(1, 8);
    }


    @Override
    public void vibrate(int time) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(1000);
        }
        ThemeLog.debug(TAG, "vibrate");
    }

    @Override
    public boolean updateApp() {
        ThemeLog.debug(TAG, " js invoke updateApp");
        return true;
    }

    @Override
    public boolean pullQQChat(String qq) {
        return false;
    }

    @Override
    public void onDestroy() {
        updateApplyDialog(1, 8);
        presenter.unregister();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        ThemeLog.debug(TAG, "  invoke js onCancelLoginCallBack ");
        webView.loadUrl("javascript:onCancelLoginCallBack()");

        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always stores true, so any recreation from saved state counts as a recreation after
        // apply.
        super.onSaveInstanceState(outState);
        outState.putBoolean("recreate_after_apply", true);
    }

    @Override
    public boolean startNativeOperation(String params1, String params2) {
        ThemeLog.debug(TAG, " js invoke startNativeOperation " + params1);
        Intent intent = PromotionUtils.uriToIntent(params1);
        if (intent != null) {
            intent.setPackage(getPackageName());
            try {
                String type = intent.getStringExtra("FUNCTION_TYPE").toUpperCase();
                if (TextUtils.equals("ACTIVITY", type)) {
                    String action  = intent.getAction();
                    ThemeLog.debug(TAG, "activity action: " + action);
                    // The three detail actions need a "data" extra built by the presenter
                    // (createResource with 0 or 1, or parseIntent for fonts); if it comes back
                    // null nothing starts and the call returns false. Any other activity action
                    // starts unchanged.
                    if ("cn.dradaria.thememanager.ThemeDetail".equals(action)) {
                        ThemeDetailIntentData thmeData = presenter.createResource(intent,0);
                        if(thmeData == null){
                            ThemeLog.infoAlways(TAG, "detailIntentData is null, can not startActivity action = "+action);
                            return false;
                        }
                        intent.putExtra("data", thmeData);
                        presenter.handleIntent(intent);
                    } else if ("cn.dradaria.thememanager.PaidThemeDetail".equals(action)) {
                        ThemeDetailIntentData thmeData = presenter.createResource(intent, 1);
                        if (thmeData == null) {
                            ThemeLog.infoAlways(TAG, "detailIntentData is null, can not startActivity action = " + action);
                            return false;
                        }
                        intent.putExtra("data",thmeData);
                        presenter.handleIntent(intent);
                    } else if ("cn.dradaria.thememanager.FontDetail".equals(action)) {
                        FontDetailIntentData fontIntent = presenter.parseIntent(intent);
                        if (fontIntent == null) {
                            ThemeLog.infoAlways(TAG, "detailIntentData is null, can not startActivity action = " + action);
                            return false;
                        }
                        intent.putExtra("data",fontIntent);
                        presenter.handleIntent(intent);
                    }
                    startActivity(intent);
                    return true;
                } else if (TextUtils.equals("SERVICE", type)) {
                    startService(intent);
                    return true;
                } else if (TextUtils.equals("BROADCAST", type)) {
                    sendBroadcast(intent);
                    return true;
                } else if (TextUtils.equals("TASK", type)) {
                    ThemeLog.debug(TAG,"startNativeOperation resourceId = " +intent.getStringExtra("resourceId"));
                    final int  resourceId = Integer.valueOf(intent.getStringExtra("resourceId"));
                    ThemeLog.debug(TAG,"startNativeOperation resourceId = " +resourceId);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            presenter.onPageChanged(resourceId);
                        }
                    });
                }
                // Any other function type is accepted as handled
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }    @Override
    public void onProgress(final int count) {
        runOnUiThread(new Runnable() {
        
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    if (applyDialog == null) {
                        updateApplyDialog(1, 0);
                    }
                    applyDialog.setProgress(count);
                }
            }
        
        });
    }

    @Override
    public void onSuccess() {
        ThemeLog.infoAlways(TAG, "onApplyComplete apply theme complete");
        ToastUtils.showToast(R.string.apply_theme_success);
        updateApplyDialog(1, 8);
    }

    @Override
    public void showMobileNetworkDialog(DialogInterface.OnClickListener listener) {
        ThemeLog.debug(TAG, "showConfirmDownloadDialog");
        DialogUtil.showMobileNetDialog(this, listener);
    }

    @Override
    public void updateApplyDialog(int type, int state) {
        // State 0 shows the dialog for the given type, any other state dismisses it
        if (state == 0) {
            showApplyDialog(type);
        } else {
            // The field is cleared only when the dialog was showing; a dialog that exists but is
            // not showing stays referenced.
            if (applyDialog != null && applyDialog.isShowing()) {
                applyDialog.dismiss();
                applyDialog = null;
            }
        }
    
    }
    /**
     * Creates a new non-cancelable dialog and stores it in applyDialog, replacing any earlier
     * reference. Type 2 shows the order-info message as determinate, types 1 and 3 show the
     * configuring message as indeterminate, and other types keep the default message.
     */
    private void showApplyDialog(int type) {
        ThemeLog.debug(TAG, "createApplyThemeDialog");
        applyDialog = new ProgressDialogHelper(this);
        applyDialog.setCancelable(false);
        switch (type) {
        case 2:
            applyDialog.setMessage(getResources().getString(R.string.get_order_info));
            applyDialog.setIndeterminate(false);
            break;
        case 3:
            applyDialog.setMessage(getString(R.string.theme_configurating));
            applyDialog.setIndeterminate(true);
            break;
        case 1:
            String msg = getString(R.string.theme_configurating);
            applyDialog.setMessage(msg);
            applyDialog.setIndeterminate(true);
            break;
        default:
            break;
        }
        if(!applyDialog.isShowing()){
            applyDialog.show();
        }
    }

    @Override
    public void setTitleIfEmpty(WebView view, String title) {
        if (!TextUtils.isEmpty(getPageTitle()) && !view.canGoBack()) {
            setTitle(getPageTitle());
        } else {
            setTitle(title);
        }
    }
}
