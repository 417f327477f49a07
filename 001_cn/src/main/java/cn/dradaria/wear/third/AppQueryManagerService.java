/*
 * Answers another app's request for the store's details of one package. IntentService runs
 * onHandleIntent on its worker thread, one intent at a time; it checks the "refer" and
 * "packageName" extras, then queryApplication asks the app-store helper for that package. The
 * callback turns the reply into a result code plus optional JSON and sends it through
 * ThirdResultSender to the package named by refer. It then records one analytics event whose
 * single map key says how the query ended.
 */
package cn.dradaria.wear.third;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ModuleInfo;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:“应用查询器” intentService  处理携带过来的参数并进行接下来的业务
 */
public class AppQueryManagerService extends IntentService {

    // 包名不存在
    // 异常时上报一个特殊标
    private static final String KEY_EMPTY = "query_no_app";
    /**
     * These flags become the analytics map key chosen in onSuccess or onError, and
     * reportQueryResult pairs each one with the refer value.
     */
    private static final String KEY_EXCEPTION = "query_exception";
    private static final String KEY_SUCCESS = "query_success";
    private final static String EVENT = "third_query_manager";
    private static final String TAG = "AppQueryManagerService";

    public AppQueryManagerService() {
        super("AppQueryManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String refer = intent.getStringExtra("refer");
        String packageName = intent.getStringExtra("packageName");

        NeoStoreLog.debugWithTag(TAG, "refer->" + refer + " packageName " + packageName);
        // Refer is checked first; with no refer the result goes out as code 1001 with an empty
        // target, so the broadcast is not limited to one package.
        if (TextUtils.isEmpty(refer)) {
            ThirdResultSender.sendQueryResult("", 1001, packageName, "");
            return;
        }
        // A missing package name gives code 1000, sent only to refer.
        if (TextUtils.isEmpty(packageName)) {
            ThirdResultSender.sendQueryResult(refer, 1000, packageName, "");
            return;

        }

        queryApplication(refer, packageName);
    }

    private void queryApplication(final String refer, final String packageName) {
        final ApiCallback mApiCallBack = new ApiCallback() {

            @Override
            public void onSuccess(Object data, String rawData) {
                String flag;
                // Null data means the lookup found no app; a non-null object is cast to
                // ModuleInfo, so any other type here would throw ClassCastException inside the
                // callback.
                if (data != null) {
                    VersionBean versionBean = ((ModuleInfo) data).getInfo().getAppInfo().getVersionBean();
                    int versionCode = versionBean.getVersionCode();
                    String versionName = versionBean.getVersionName();
                    long appSize = versionBean.getAppSize();
                    String downFile = versionBean.getDownloadUrl();
                    // The reply carries five keys, and the "appName" key is filled with the
                    // requested package name.
                    JSONObject appInfo = new JSONObject();
                    try {
                        appInfo.put("appName", packageName);
                        appInfo.put("versionCode", versionCode);
                        appInfo.put("versionName", versionName);
                        appInfo.put("downloadUrl", downFile);
                        appInfo.put("appSize", appSize);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    NeoStoreLog.info("getApplicationByPackageName there is one app: " + appInfo.toString());

                    // Result 0 with the JSON string as the appInfo extra is the found case; result
                    // 1 with no appInfo, below, is the not-found case.
                    ThirdResultSender.sendQueryResult(refer, 0, packageName, appInfo.toString());
                    flag = KEY_SUCCESS;

                } else {
                    NeoStoreLog.info("getApplicationByPackageName data is null,may be there is no " + packageName);
                    ThirdResultSender.sendQueryResult(refer, 1, packageName, "");
                    flag = KEY_EMPTY;
                }
                reportQueryResult(refer, EVENT, flag);
            }

            @Override
            public void onError(AppException error, String rawData) {
                NeoStoreLog.info("getApplicationByPackageName onError " + error.toString());
                // Every request failure maps to code 1002 and the exception flag.
                ThirdResultSender.sendQueryResult(refer, 1002, packageName, "");
                reportQueryResult(refer, EVENT, KEY_EXCEPTION);
            }

        };

        // All replies, whether found, not found or failed, arrive in mApiCallBack; nothing is sent
        // from this method itself.
        AppStoreModel.getInstance().getHelper().requestAppInfoByPackage(packageName, mApiCallBack, "");

    }

    /**
     * Builds a one-entry map whose key is the outcome flag and whose value is the caller's
     * package; for example, refer "x" succeeding gives {"query_success": "x"} under event
     * "third_query_manager".
     */
    private void reportQueryResult(String referName, String event, String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, referName);
        AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), event, map);
    }

}
