/*
 * Reports download, install, uninstall and search-driven download actions to RequestProxy
 * endpoints, BigDataReporter and AnalyticsHelper. Most report methods post a Runnable to one
 * background HandlerThread created when the class loads. The work therefore leaves the caller's
 * thread and runs one report at a time, in posting order. Each runnable first drops its report
 * when ActivityManager says a monkey test is driving the device. The static search fields are
 * written by setSearchState and resetSearchState and read by the download-action runnable when it
 * runs, not when it was posted.
 */
package cn.dradaria.wear.utils;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.utils.stat.SearchType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计的工具类，实现搜索页搜索行为、下载行为的统计上报
 */
public class ReportHelper {

    // 搜索方式，默认无搜索
    public static int searchType = -1;
    // 下载位置
    public static int position = 0;
    // 关键字
    public static String keyword;

    /**
     * Bound to the looper of the ReportDownload thread, where every posted report runs in order.
     * This class never quits that thread.
     */
    private static Handler handler;

    static {
        // start has to come before getLooper, which blocks until the new thread has prepared its
        // looper. Background priority keeps reporting from competing with UI work.
        HandlerThread mDownloadStatusThread = new HandlerThread(
                "ReportDownload", Process.THREAD_PRIORITY_BACKGROUND);
        mDownloadStatusThread.start();
        handler = new Handler(mDownloadStatusThread.getLooper());
    }

    /**
     * A searchType of -1 is the no-search marker that makes reportDownloadAction leave out
     * SearchType, Keyword and Position.
     */
    public static void resetSearchState() {
        searchType = -1;
        position = 0;
        keyword = "";
    }

    /**
     * 同步之前暂存的下载行为的数据
     */
    static void reportStoredDownload(int softItemId) {
        // Runs on whichever thread calls it; the report runnables call it, so in those cases it
        // runs on the handler thread.
        sendStoredDownload(softItemId);
    }

    /**
     * 上报取消下载
     *
     * @param softItemId softItemId
     * @param action     下载动作
     */
    public static void reportDownloadCancel(final int softItemId, final int action) {
        // Posting returns at once; the report is built and sent later on the handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUserNotMonkey()) {
                    return;
                }

                try {
                    // DownloadState codes in this class come in pairs: failure 0 or 2, success 1
                    // or 3, cancel 4 or 5, pause 6 or 7, continue 8 or 9. Action 0 picks the
                    // second number of each pair, so here action 0 gives 5 and any other value
                    // gives 4.
                    int state = action == 0 ? 5 : 4;
                    // report to SoftReq
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("SoftItemId", softItemId);
                    json.put("DownloadState", state);
                    report.put(json);
                    // logReportJson logs the array and returns it unchanged, so requestStr is the
                    // serialised array, e.g. [{"Time":…,"SoftItemId":12,"DownloadState":5}].
                    final String requestStr = logReportJson(report, "reportDownloadCancel").toString();
                    RequestProxy.getInstance().reportFeedback(requestStr,
                            new ReportCallback("reportDownloadCancel", requestStr));
                    //new install action analytics report
                    HashMap<String, String> map = new HashMap<>();
                    String label;
                    // Action 1 gives installLabel8 and every other value gives installLabel7, so
                    // action 0 reports state 5 together with installLabel7.
                    if (action == 1){
                        label = AnalyticsHelper.installLabel8;
                    } else {
                        label = AnalyticsHelper.installLabel7;
                    }
                    map.put("INSTALL_ACTION", label);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), "new_install_action", map);
                    NeoStoreLog.debugFormat("report download cancel %s", requestStr);
                    // resend the download record stored in PreferenceUtils
                    reportStoredDownload(softItemId);

                } catch (JSONException e) {
                    // JSONException is a subclass of Exception, so it has to be caught first. Both
                    // handlers only print the stack trace, and the rest of the report is dropped.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 搜索结果列表中设置相关参数
     * @param key  searchType
     * @param pos  位置列表中的位置
     */
    public static void setSearchState(String key, int pos) {
        // keyword is not set here. An empty key clears all three fields. The association-app key
        // gives type 0 at position 0. The search-more key sets type -1 and keeps position. Any
        // other key gives type 1 with pos.
        if (TextUtils.isEmpty(key)) {
            resetSearchState();
        } else if (key.equals(SearchType.SEARCH_ASSOCIATION_APP.name())) {
            searchType = 0;
            position = 0;
        }else if (key.equals(SearchType.SEARCH_MORE.name())) {
            searchType = -1;
        }else {
            searchType = 1;
            position = pos;
        }
    }

    /**
     * 下载按钮
     *
     * @param softItemId     softItemId
     * @param downloadAction 为0时上报的DownloadAction为1，否则为0
     */
    public synchronized static void reportDownloadAction(final String source, final int softItemId, final int downloadAction) {
        // synchronized guards only the posting; the runnable runs later on the handler thread,
        // outside the lock.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUserNotMonkey()) {
                    return;
                }
                try {
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("SoftItemId", softItemId);
                    String label;
                    // The search fields are added only when a search type is set and keyword is
                    // non-empty, using the static values at the moment the runnable runs. Position
                    // is sent 1-based, so a stored position of 0 is reported as 1.
                    if (searchType != -1 && !TextUtils.isEmpty(keyword)) {
                        json.put("SearchType", searchType);
                        json.put("Keyword", keyword);
                        json.put("Position", position + 1);
                    }
                    // downloadAction 0 reports DownloadAction 1, which is counted as
                    // actionUpdateCount with installLabel4. Any other value reports 0, counted as
                    // actionInstallCount with installLabel1.
                    int action =  (downloadAction == 0 ? 1 : 0);
                    json.put("DownloadAction", action);
                    report.put(json);
                    final String requestStr = logReportJson(report, "reportAction").toString();

                    // 直接发送到第二个queue
                    RequestProxy.getInstance().reportIssue(requestStr,
                            new ReportCallback("reportAction", requestStr));

                    // report click event to bigData
                    HashMap<String, Object> map = buildReportParams(softItemId, source);
                    if (action == 0) {
                        label = "actionInstallCount";
                        BigDataReporter.reportOldEvents(label, map);

                    } else if (action == 1) {
                        label = "actionUpdateCount";
                        BigDataReporter.reportOldEvents(label, map);
                    }

                    //new install action analytics report
                    HashMap<String, String> actionValues = new HashMap<>();
                    if (action == 0){
                        label = AnalyticsHelper.installLabel1;
                    }else{
                        label = AnalyticsHelper.installLabel4;
                    }
                    actionValues.put("INSTALL_ACTION", label);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), "new_install_action", actionValues);
                    NeoStoreLog.debugFormat("report download action %s", requestStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * report install success
     * package the data and do the statistics
     *
     * @param softItemId    softItemId
     * @param installAction 安装或者更新 0 安装  其他 更新
     */
    public static void reportInstallSuccess(final String source, final int softItemId, final int installAction, final int naturalAdFlag, final String traceId, final Map extensionContent) {
        // SoftReq always gets InstallState 1, with installAction passed through as given. BigData
        // gets installSuccessCount for 0 and updateSuccessCount for 1, and nothing for other
        // values. Analytics uses installLabel3 for 0 and installLabel6 for any other value.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUserNotMonkey()) {
                    return;
                }
                try {
                    // report to SoftReq
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("SoftItemId", softItemId);
                    json.put("InstallState", 1);
                    json.put("InstallAction", installAction);
                    report.put(json);
                    final String requestStr = logReportJson(report, "reportInstall").toString();
                    NeoStoreLog.debugFormat("report install %s", requestStr);
                    RequestProxy.getInstance().reportSuggestion(requestStr,
                            new ReportCallback("reportInstall", requestStr));

                    // report install success to bigData
                    HashMap<String, Object> map = buildReportParams(softItemId, source);
                    String label = "";
                    if (installAction == 0) {
                        label = "installSuccessCount";
                        BigDataReporter.reportOldEvents(label, map);
                    } else if (installAction == 1) {
                        label = "updateSuccessCount";
                        BigDataReporter.reportOldEvents(label, map);
                    }

                    //new install action analytics report
                    HashMap<String, String> actionValues = new HashMap<>();
                    if (installAction == 0){
                        label = AnalyticsHelper.installLabel3;
                    }else{
                        label = AnalyticsHelper.installLabel6;
                    }
                    actionValues.put("INSTALL_ACTION", label);
                    NeoStoreLog.debugFormat("report install %s", label);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), "new_install_action", actionValues);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This second part is outside the try, so it runs even when the first part failed.
                // extensionContent must be non-null, because putAll on null throws
                // NullPointerException and nothing here catches it.
                HashMap<String, Object> params = new HashMap<String, Object>();
                String eventName = "";
                if (installAction == 0){
                    eventName = "安装成功";
                } else {
                    eventName = "更新安装成功";
                }
                // traceId is merged first and the remaining entries are added on top. downloadType
                // and naturalAdFlag are put last, so they replace any same-named keys from
                // extensionContent or the merges. The event names mean install success and update
                // install success.
                BigDataReporter.mergeJsonString(params, traceId);
                params.putAll(extensionContent);
                params.put("softItemId", softItemId);
                //把信息合并至参数中
                BigDataReporter.mergeJsonString(params, source);
                params.put("downloadType", eventName);
                params.put("naturalAdFlag", naturalAdFlag);
                BigDataReporter.reportInstallSuccess(params, traceId);
            }
        });
    }

    /**
     * report download success
     * package the data and do the statistics
     *
     * @param softItemId     softItemId
     * @param downloadAction 下载的意图，0 为更新下载，其他为初始下载
     */
    public static void reportDownloadSuccess(final String source, final int softItemId, final int downloadAction, final long apkSize, final String traceId, final Map extensionContent) {
        // downloadAction 0 gives DownloadState 3 and downloadUpdateCount; any other value gives 1
        // and downloadInstallCount. The analytics and text labels test for 1 instead: 1 gives
        // installLabel2 with download success, and other values give installLabel5 with update
        // download success.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUserNotMonkey()) {
                    return;
                }
                try {
                    int downloadState;
                    if (downloadAction == 0) {
                        downloadState = 3;  //更新下载
                    } else {
                        downloadState = 1;  //初始下载
                    }

                    // report to SoftReq
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("SoftItemId", softItemId);
                    json.put("DownloadState", downloadState);
                    report.put(json);
                    final String requestStr = logReportJson(report, "reportDownloadSuccess").toString();
                    RequestProxy.getInstance().reportFeedback(requestStr, new ReportCallback("reportDownloadSuccess", requestStr));
                    // report to bigData
                    HashMap<String, Object> map = buildReportParams(softItemId, source);
                    String label = "";
                    if(downloadState == 1){
                        label = "downloadInstallCount";
                        BigDataReporter.reportOldEvents(label, map);
                    }else if(downloadState == 3){
                        label = "downloadUpdateCount";
                        BigDataReporter.reportOldEvents(label, map);
                    }

                    //new install action analytics report
                    HashMap<String, String> actionValues = new HashMap<>();
                    if (downloadAction == 1){
                        label = AnalyticsHelper.installLabel2;
                    } else{
                        label = AnalyticsHelper.installLabel5;
                    }
                    actionValues.put("INSTALL_ACTION", label);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), "new_install_action", actionValues);


                    NeoStoreLog.debugFormat("report download success %s", requestStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Like the install report, this part is outside the try, so it runs even after a
                // failure above and needs a non-null extensionContent. apkSize is put after the
                // source merge, and the stored download record is resent last.
                HashMap<String, Object> params = new HashMap<String, Object>();
                String label = "";
                if (downloadAction == 1){
                    label = "下载成功";
                } else {
                    label = "更新下载成功";
                }
                params.putAll(extensionContent);
                params.put("softItemId", softItemId);
                //把信息合并至参数中
                BigDataReporter.mergeJsonString(params, source);
                params.put("downloadType", label);
                params.put("apkSize",apkSize);
                BigDataReporter.reportAppExposure(params,traceId);
                // resend the download record stored in PreferenceUtils
                reportStoredDownload(softItemId);

            }
        });
    }


    /**
     * report download failure
     * package the data and do the statistics
     *
     * @param softItemId   softItemId
     * @param action       下载的意图 更新(0) 或 下载(1)
     * @param errorCode  错误代码
     */
    public static void reportDownloadFailure(final String source, final int softItemId,final int action,final String errorCode, final Map extensionContent) {
        // Action 0 reports DownloadState 2 and any other value reports 0. The SoftReq request
        // carries ErrorCode and no callback, so an error response is not logged, and the JSON does
        // not go through logReportJson.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (!isUserNotMonkey()) {
                    return;
                }
                try {
                    int downloadState ;
                    if (action == 0) {
                        downloadState = 2;  //更新下载失败
                    } else{
                        downloadState = 0;  //下载失败
                    }
                    // report to SoftReq
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("SoftItemId", softItemId);
                    json.put("DownloadState", downloadState);
                    json.put("ErrorCode", errorCode);
                    report.put(json);
                    RequestProxy.getInstance().reportFeedback(report.toString(), null);
                    NeoStoreLog.debugFormat("report download failed  %s", report.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Action 1 is labelled download failed and other values update download failed.
                // errorCode and downloadType are put after the source merge, so they replace
                // same-named keys, and this map goes to reportPositionExposure without a traceId.
                HashMap<String, Object> params = new HashMap<String, Object>();
                String label = "";
                if (action == 1){
                    label = "下载失败";
                } else {
                    label = "更新下载失败";
                }
                params.putAll(extensionContent);
                params.put("softItemId", softItemId);
                //把信息合并至参数中
                BigDataReporter.mergeJsonString(params, source);
                params.put("errorCode",errorCode);
                params.put("downloadType", label);
                BigDataReporter.reportPositionExposure(params);

            }
        });
    }

    /**
     * Runs on the caller's thread with no monkey check. The arguments are forwarded in a different
     * order: actionName before eventName, and comment1 before comment.
     */
    public static void reportEvent(String platform, String eventName, String actionName, String comment, String comment1) {
        RequestProxy.getInstance().reportHijack(platform, actionName, eventName, comment1, comment);
    }


    /**
     * timestamp is in milliseconds from System.currentTimeMillis; source is merged after the three
     * fixed entries.
     */
    private static HashMap<String, Object> buildReportParams(int softId, String source){
        HashMap<String, Object> map = new HashMap<>();
        map.put("timestamp",System.currentTimeMillis());
        map.put("deviceid", CommonUtils.getDeviceInfo());
        map.put("softItemId", softId);
        BigDataReporter.mergeJsonString(map, source);
        return map;
    }

    /**
     * Returns its argument unchanged, so a call site can log and serialise in one expression.
     */
    private static JSONArray logReportJson(JSONArray value, String key) {
        NeoStoreLog.debugFormat("key  = %s value = %s", key , value);
        return value;
    }

    /**
     * 重新发送本地暂存的下载记录
     */
    private static void sendStoredDownload(int softItemId){
        // The stored id is read under the softItemId as a decimal string, so 42 reads key "42";
        // the default of -1 means nothing is stored. The record is sent with the current account
        // token and no callback. The entry is not removed here, so every call resends it for as
        // long as it stays stored.
        int storedReqId = PreferenceUtils.getUserInt(AppContext.getApplication(), softItemId + "", -1);
        if (storedReqId != -1) {
            RequestProxy.getInstance().reportDownloadSuccess(storedReqId, AccountManager.getInstance().getToken(), null);
        }
    }

    /**
     * 上报暂停下载
     *
     * @param softItemId softItemId
     * @param action     下载动作
     */
    public static void reportDownloadPause(final int softItemId, final int action) {
        // Action 0 gives DownloadState 7 and any other value gives 6; analytics uses
        // installLabel10 for 1 and installLabel9 otherwise. As with cancel, the stored record is
        // resent only when all earlier steps succeed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUserNotMonkey()) {
                    return;
                }
                try {
                    int state = action == 0 ? 7 : 6;
                    // report to SoftReq
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("SoftItemId", softItemId);
                    json.put("DownloadState", state);
                    report.put(json);
                    final String requestStr = logReportJson(report, "reportDownloadPause").toString();
                    RequestProxy.getInstance().reportFeedback(requestStr,
                            new ReportCallback("reportDownloadPause", requestStr));
                    //analytics report
                    HashMap<String, String> map = new HashMap<>();
                    String label;
                    if (action == 1) {
                        label = AnalyticsHelper.installLabel10;
                    } else {
                        label = AnalyticsHelper.installLabel9;
                    }
                    map.put("INSTALL_ACTION", label);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), "new_install_action", map);
                    NeoStoreLog.debugFormat("report download pause %s", requestStr);
                    // resend the download record stored in PreferenceUtils
                    reportStoredDownload(softItemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报卸载
     * @param packageName 包名 必填
     */
    public static void reportUninstall(final String packageName, final int versionCode) {
        // Keyed by package name and version code rather than softItemId, and sent to
        // reportComplaint without a callback. The BigData uninstallCount map is built by hand
        // because there is no source to merge.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //自动化测试不上报
                if (!isUserNotMonkey()) {
                    return;
                }
                try {
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("PackageName", packageName);
                    json.put("VersionCode", versionCode);
                    report.put(json);
                    NeoStoreLog.debugFormat("report uninstall %s", report.toString());
                    RequestProxy.getInstance().reportComplaint(report.toString(), null);
                    // bigData report
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("timestamp", System.currentTimeMillis());
                    map.put("deviceid", CommonUtils.getDeviceInfo());
                    map.put("packageName", packageName);
                    String label = "uninstallCount";
                    BigDataReporter.reportOldEvents(label, map);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The declared checked exception is what forces ReportCallback.onError to wrap this call in a
     * try.
     */
    private static void logKeyValue(String key, String value) throws UnsupportedEncodingException {
        NeoStoreLog.debugFormat("key  = %s value = %s", key , value);
    }

    /**
     * 上报继续下载
     *
     * @param softItemId softItemId
     * @param action     下载动作
     */
    public static void reportDownloadContinue(final int softItemId, final int action) {
        // Action 0 gives DownloadState 9 and any other value gives 8; analytics uses
        // installLabel12 for 1 and installLabel11 otherwise. Unlike cancel and pause, this report
        // does not resend the stored download record.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUserNotMonkey()) {
                    return;
                }
                try {
                    int state = action == 0 ? 9 : 8;
                    // report to SoftReq
                    JSONArray report = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Time", CommonUtils.getCurrentTimeSeconds());
                    json.put("SoftItemId", softItemId);
                    json.put("DownloadState", state);
                    report.put(json);
                    final String requestStr = logReportJson(report, "reportDownloadContinue").toString();
                    RequestProxy.getInstance().reportFeedback(requestStr,
                            new ReportCallback("reportDownloadContinue", requestStr));
                    //analytics report
                    HashMap<String, String> map = new HashMap<>();
                    String label;
                    if (action == 1) {
                        label = AnalyticsHelper.installLabel12;
                    } else {
                        label = AnalyticsHelper.installLabel11;
                    }
                    map.put("INSTALL_ACTION", label);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), "new_install_action", map);
                    NeoStoreLog.debugFormat("report download continue %s", requestStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 当前是否不是由 monkey 测试驱动
     * @return 非 monkey 时为 true
     */
    private static boolean isUserNotMonkey() {
        return !ActivityManager.isUserAMonkey();
    }

    /**
     * ReportHelper中对Request调用的统一回调
     */
    private static class ReportCallback implements ApiCallback {

        /**
         * action names the report in the log, and data holds the exact request string that was
         * sent.
         */
        private String action;
        private String data;

        public ReportCallback(String action, String data) {
            this.action = action;
            this.data = data;
        }

        // 打印上报的动作和内容
        @Override
        public void onError(AppException e, String results) {
            // Logs the action and the request string when the report comes back as an error;
            // onSuccess does nothing.
            try {
                logKeyValue(action, data);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSuccess(Object sent, String prgress) {
        }
    }

}
