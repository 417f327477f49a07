/*
 * Takes install requests from other apps: the "refer" extra names the caller, and "appList" is a
 * JSON array of apps, each with a package name under "pN" and an app name under "aN". For each
 * entry it reuses or creates an AppDownloadTask in DownloadManager, queues the task when the app
 * is not installed, and records a per-app code. It then starts DownloadService with an action
 * chosen from the caller's flag and the network. Finally it broadcasts the collected results back
 * to refer through ThirdResultSender and logs one analytics event.
 */
package cn.dradaria.wear.third;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.db.LauncherDownloadSupport;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * Description: 第三方下载服务
 *******************************************************************************/
public class ThirdDownloadManagerService extends IntentService {
    private static final String TAG = "ThirtyDownloadManagerService";
    private static final String EVENT = "third_download_manager";
    public ThirdDownloadManagerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String referName = intent.getStringExtra("refer");
            String appListJson = intent.getStringExtra("appList");
            NeoStoreLog.infoWithTag(TAG, "refer is %s and appList is %s", referName, appListJson);
            // Failures before any task is touched are sent as result 1: code 1001 for a missing
            // refer, sent with no target package, and 1000 for a missing, empty or unparsable
            // list.
            if (TextUtils.isEmpty(referName)) {
                ThirdResultSender.sendInstallResult("", 1, 1001, "");
                return;
            }
            if (TextUtils.isEmpty(appListJson)) {
                ThirdResultSender.sendInstallResult(referName, 1, 1000, "");
                return;
            }

            try {
                JSONArray appList = new JSONArray(appListJson);
                int appLength = appList.length();
                if(appLength == 0){
                    ThirdResultSender.sendInstallResult(referName, 1, 1000, "");
                    return;
                }
                JSONArray resultList = new JSONArray();
                for (int i=0; i<appLength; i++) {

                    // Each entry adds one object holding "rC", and "pN" when it could be read, to
                    // resultList even when it fails, so the reply has one item per entry.
                    JSONObject needsInstalling = new JSONObject();
                    try {
                        JSONObject appObj = appList.getJSONObject(i);
                        // getString throws for a missing "pN" or "aN", which sends that entry to
                        // the 2001 branch; the other fields use opt getters that default to "" or
                        // 0.
                        String packageName = appObj.getString("pN");
                        needsInstalling.put("pN", packageName);
                        String appName = appObj.getString("aN");

                        String versionName = appObj.optString("vN");
                        int versionCode = appObj.optInt("vC");
                        String iconFilepath = appObj.optString("fP");
                        long appSize =  appObj.optInt("fZ");
                        // The request id is the negated hash of the package name; for example,
                        // package "a" hashes to 97 and gets -97.
                        int requestId = - packageName.hashCode();

                        // An existing task with the same version code and package is reused, so a
                        // repeated request does not create a second task; only new tasks get the
                        // metadata below and are cached.
                        AppDownloadTask task = DownloadManager.getInstance().getTask(versionCode, packageName, "nubiaStore");
                        NeoStoreLog.debugWithTag(TAG, "packageName = %s appName = %s ",packageName, appName);
                        if (task == null) {
                            task = new AppDownloadTask();
                            task.setPackageName(packageName);
                            task.setAppName(appName);
                            task.setVersionCode(versionCode);
                            task.setVersionName(versionName);
                            task.setTotalSizeIfZero(appSize);
                            task.setImgUrl("file://" + iconFilepath);
                            task.setRequestId(requestId);
                            DownloadManager.getInstance().cacheTask(task);
                        }
                        // The caller is set on reused tasks as well, so the latest refer replaces
                        // any earlier one.
                        task.setRefer(referName);
                        task.loadInstallState();
                        // Only apps whose loaded state is STATUS_NO_INSTALLED are queued and get
                        // rC 0; any other state gets 2000 and is not queued.
                        if(task.getInstallState() == UpdateStatus.STATUS_NO_INSTALLED){

                            needsInstalling.put("rC", 0);
                            DownloadManager.getInstance().addPendingTask(task, false);
                        }else{
                            needsInstalling.put("rC", 2000);
                        }

                        resultList.put(needsInstalling);

                    } catch (Exception e) {
                        // concrete error
                        needsInstalling.put("rC", 2001);
                        // A failing entry is recorded with rC 2001, and the loop goes on to the
                        // next entry.
                        resultList.put(needsInstalling);
                    }
                }

                //检验是否应该有此网络状态  yes 即开始下载,no 提醒用户是否下载
                int errorCode = 100;
                // The overall errorCode is 100, or 200 when LauncherDownloadSupport reports that
                // it is not available; in both cases it is sent with result 0.
                if (!LauncherDownloadSupport.isAvailable()) {
                    errorCode = 200;
                }

                // With "startDownload" true, "action_start_package_condition" is used whatever the
                // network; otherwise "action_start_package" needs a connected, unmetered network,
                // and every other case falls to "action_start_package_appoint".
                boolean fromUser = intent.getBooleanExtra("startDownload", false);
                String action;
                if (fromUser) {
                    action = "action_start_package_condition";
                }else {
                    if(!NetworkUtils.isMeteredNetwork(getApplicationContext()) && CommonUtils.isNetworkAvailable(getApplicationContext()) ){
                        action = "action_start_package";
                    } else {
                        action = "action_start_package_appoint";
                    }
                }
                // DownloadService is started even when no entry was queued.
                DownloadService.startAction(getApplicationContext(), action);
                String results = resultList.toString();
                if (!TextUtils.isEmpty(results)) {
                    ThirdResultSender.sendInstallResult(referName, 0, errorCode, results);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("success_call_back", referName);
                    AnalyticsHelper.trackEventWithValues(this, EVENT, map);
                }

            } catch (JSONException e) {
                // Only a parse failure of the whole list gets a reply here; any other exception is
                // printed, and the caller receives no broadcast.
                e.printStackTrace();
                ThirdResultSender.sendInstallResult(referName , 1, 1000, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
