/*
 * Asks the upgrade server whether a newer version exists. The public getVersion starts an
 * AsyncTask that collects this device's APK info, posts it encrypted with the app key and secret,
 * parses the reply into VersionData, and on the main thread tells the listener of a new version,
 * no new version, or an error code. Only one task is kept, and starting another cancels the
 * previous one. A second, blocking getVersion does the same post and parse on the calling thread
 * and returns the ResultInfo instead.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.parser.VersionDataParser;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.IOException;

public class HttpRequestManager {

    public static final String TAG = "HttpRequestManager";
    private AsyncTask<Object, Object, ResultInfo> mHttpRequesTask;

    /**
     * erorCode 0 means versionData has been filled; every non-zero code leaves versionData null.
     */
    public class ResultInfo{
        public int erorCode = 0;
        public VersionData versionData = null;
    }

    /**
     * 收集本机APK信息，然后进行上传，以获取升级信息
     */
    private synchronized void getVersion(
            final Context context,
            final String appkey,
            final String secret,
            final IGetVersionListener listener, final boolean isVersionCode) {

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the listener of the
        // earlier call gets no callback.
        if(mHttpRequesTask != null){
            mHttpRequesTask.cancel(true);
        }
        mHttpRequesTask = new AsyncTask<Object, Object, ResultInfo>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ResultInfo resultInfo) {
                super.onPostExecute(resultInfo);
                // A null result here comes from failing to collect the APK info; in that case the
                // listener is not called and only a log line is written.
                if (resultInfo != null && listener != null) {
                    // doInBackground only returns code 0 after setting versionData, so isUpdate
                    // alone decides between a new version and no version.
                    if (resultInfo.erorCode == 0 && resultInfo.versionData.isUpdate()) {
                        listener.onGetNewVersion(resultInfo.versionData);
                    } else if(resultInfo.erorCode == 0) {
                        listener.onGetNoVersion();
                    } else {
                        listener.onError(resultInfo.erorCode);
                    }
                } else {
                    NuLog.e(TAG, "getVersion result null.");
                }
            }

            @Override
            protected ResultInfo doInBackground(Object... params) {
                ResultInfo resultInfo = new ResultInfo();
                PostApkInfo postApkInfo = InfoCollect.getPostApkInfo(context);
                if (postApkInfo == null) {
                    NuLog.e(TAG, "create PostApkInfo instance fail.");
                    return null;
                }

                // Checked after the info is collected, so a task cancelled by a newer call skips
                // the network request.
                if(isCancelled()){
                    return null;
                }

                String result = null;
                try {
                    // isVersionCode selects the URL; the public entry point always passes false,
                    // which selects the check-version URL.
                    result = HttpUtils.post(isVersionCode ? HttpConstants.getVersionURLWithConfig() : HttpConstants.getCheckVersionURL(), postApkInfo.getEncryptParams(appkey, secret), appkey, secret);
                    NuLog.d(TAG, "(respone)" + result);

                    // HttpUtils.post returns this marker undecoded on HTTP 599, and it is mapped
                    // to 2004 here. A null result is passed on to the parser, and a null from the
                    // parser gives 1001.
                    if(result != null && result.equals(HttpUtils.SERVER_BUSY)){
                        resultInfo.erorCode = 2004;
                        NuLog.w(TAG, "(error) server_busy");
                        return resultInfo;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    NuLog.w(TAG, "(error) net error");
                    resultInfo.erorCode = 1000;
                    return resultInfo;
                }

                VersionData versionData = VersionDataParser.parse(result);
                if (versionData == null) {
                    resultInfo.erorCode = 1001;
                    NuLog.w(TAG, "parse VersionData error");
                    return resultInfo;
                }

                resultInfo.versionData = versionData;
                resultInfo.erorCode = 0;

                return resultInfo;
            }
        };

        // Runs on the shared thread pool, so the request does not wait behind other AsyncTasks
        // queued on the default serial executor.
        mHttpRequesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Runs on the calling thread and always uses the check-version URL. Unlike the task, it passes
     * a server_busy reply straight to the parser. On success erorCode keeps its default of 0.
     */
    protected ResultInfo getVersion(PostApkInfo postApkInfo,
                                    String appkey, String secret) {
        if (postApkInfo == null) {
            return null;
        }
        ResultInfo resultInfo = new ResultInfo();
        String result = null;
        try {
            result = HttpUtils.post(HttpConstants.getCheckVersionURL(), postApkInfo.getEncryptParams(appkey, secret), appkey, secret);
            NuLog.d(TAG, "JsonResult:" + result);
        } catch (IOException e) {
            e.printStackTrace();
            resultInfo.erorCode = 1000;
            return resultInfo;
        }

        VersionData versionData = VersionDataParser.parse(result);
        if (versionData == null) {
            resultInfo.erorCode = 1001;
            return resultInfo;
        }
        resultInfo.versionData = versionData;
        return resultInfo;
    }

    /**
     * Public entry point; it only asks for the check-version URL.
     */
    public synchronized void getVersion(
            final Context context,
            final String appkey,
            final String secret,
            final IGetVersionListener listener) {
        getVersion(context, appkey, secret, listener, false);
    }
}
