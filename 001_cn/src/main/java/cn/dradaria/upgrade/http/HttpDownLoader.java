/*
 * Downloads an update package over HTTP on a background AsyncTask into a ".temp" file, then
 * renames it to its final name, adding ".patch" when the request is a patch. When a partial temp
 * file exists, it resumes with a Range header. doDownLoad cancels any earlier task and starts a
 * DownLoadTask, whose doInBackground records the network type and runs handleDownload.
 * handleDownload calls doApkDownLoad and retries after I/O failures depending on connectivity. If
 * the server answers with a JSON body carrying code 2005, the task re-queries version data through
 * HttpRequestManager and retries once. Results reach the caller through IDownLoadListener
 * callbacks and the request's mState field.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownLoader {

    public static final String TAG = "HttpDownLoader";

    /**
     * Used only for the connectivity checks and to collect the package info sent when version data
     * is re-queried.
     */
    private Context mContext;

    /**
     * Makes the synchronous version request in tryDownSignKeyUseless, using the id and key passed
     * to doDownLoad.
     */
    HttpRequestManager mHttpRequestManager;

    /**
     * The most recently started task. cancel and releaseDownload act only on this one, and each
     * doDownLoad call replaces it.
     */
    private DownLoadTask mDownLoadTask;

    /**
     * Cap on extra doApkDownLoad attempts after I/O failures. The counter belongs to the task and
     * is never reset, so the retry in tryDownSignKeyUseless shares whatever budget is left.
     */
    private static final int RECONNECT_TIME = 2;

    /**
     * Pause in milliseconds before connectivity is checked again after an I/O failure.
     */
    private static final int IO_TIME_OUT = 3500; // milliseconds

    public HttpDownLoader(Context context) {
        mHttpRequestManager = new HttpRequestManager();
        this.mContext = context;
    }

    /**
     * cancel(true) interrupts the worker thread, so a sleep or blocking read can end early. The
     * .temp file is not deleted, so a later download of the same request appends to it.
     */
    public void cancel() {
        if (mDownLoadTask!=null) {
            mDownLoadTask.cancel(true);
        }
    }

    /**
     * Any running task is cancelled before its replacement starts. identify and key become the
     * auth id and key for the version re-query.
     */
    public void doDownLoad(DownloadRequest request, IDownLoadListener listener, String identify, String key) {
        if (mDownLoadTask!=null) {
            mDownLoadTask.releaseDownload();
        }

        mDownLoadTask = new DownLoadTask(request, listener, identify, key);
        // The thread-pool executor runs this task outside AsyncTask's default serial queue.
        // doInBackground ignores the Object argument.
        mDownLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Internal result codes returned by doApkDownLoad and handleDownload, where 0 means no error.
     * They are separate from the numbers handed to onDownloadError, such as 1000, 1004, 1007,
     * 1008, 2004 and 2005.
     */
    private static final int ERROR_SPACE_NOTENOUGH = 1;
    private static final int ERROR_DNSHIJACK_DOUBT = 2;
    private static final int ERROR_SIGNKEY_USELESS = 3;
    private static final int ERROR_NET = 4;
    private static final int ERROR_HTTP_OTHER = 5;
    private static final int ERROR_IO_EXCEPTION = 6;
    private static final int ERROR_CANCEL_PAUSE = 7;
    private static final int ERROR_FILESYSTEM_ERROR = 8;

    /**
     * One download attempt chain for a single request. Every listener call made from
     * doInBackground runs on the worker thread. Only onDownloadPause, from onCancelled, runs on
     * the main thread.
     */
    private class DownLoadTask extends AsyncTask<Object, Object, Object> {

        private DownloadRequest mRequest;
        private IDownLoadListener mListener;
        private String mAuthId;
        private String mAuthKey;

        /**
         * 0 if mobile data was up when the task started, 1 if only Wi-Fi was, -1 if neither.
         * Mobile is tested first, so having both gives 0.
         */
        private int mNetWork = -1;
        /**
         * Recomputed after each I/O failure. When only mobile is connected and mNetWork is -1,
         * neither branch sets it, so it keeps its last value, which starts as true.
         */
        private boolean mNeedReconnect = true;
        /**
         * Number of I/O-failure retries already made by this task.
         */
        private int mReconnectTime = 0;

        public DownLoadTask(DownloadRequest request, IDownLoadListener listener, String authId, String authKey) {
            this.mRequest = request;
            this.mListener = listener;
            this.mAuthId = authId;
            this.mAuthKey = authKey;
        }


        @Override
        protected Object doInBackground(Object... data) {

            String dstUrl = mRequest.getUrl();

            // Snapshot of the starting network, which handleDownload compares against later to
            // decide whether a reconnect is allowed.
            mNetWork = CommonUtils.getInstance().isMobileConnected(HttpDownLoader.this.mContext) ? 0 : CommonUtils
                    .getInstance().isWifiConnected(HttpDownLoader.this.mContext) ? 1 : -1;

            int resDownloader = handleDownload(dstUrl);
            NuLog.e(TAG, "downloader res:"+resDownloader);

            // The re-query runs only for a 2005 reply. Every other outcome has already gone to the
            // listener inside handleDownload or doApkDownLoad.
            if (!isCancelled() && resDownloader == ERROR_SIGNKEY_USELESS) {
                tryDownSignKeyUseless();
            }

            // No onPostExecute is overridden, so the return value is unused. Results travel only
            // through the listener and mRequest.mState.
            return null;
        }

        /**
         * Runs on the worker thread and blocks on getVersion. On null result, no update, or a
         * nonzero error code, it marks the request ERROR and reports 2005, 2004 or 2005
         * respectively.
         */
        private void tryDownSignKeyUseless() {
            //同步请求
            NuLog.d(TAG, " TryDown SignKey Useless---");

            PostApkInfo info = InfoCollect.getPostApkInfo(HttpDownLoader.this.mContext);
            HttpRequestManager.ResultInfo result = mHttpRequestManager.getVersion(info, mAuthId, mAuthKey);

            // Checked after the network call because cancellation may have arrived while it
            // blocked.
            if (isCancelled()) {
                return;
            }

            if(result == null){
                NuLog.e(TAG, " SignKey Useless PostApkInfo NULL");
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2005);
                }
                return;
            }
            VersionData versionData;
            if (!result.versionData.isUpdate()) {
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2004);
                }
                return;
            }

            if (result.erorCode == 0) {
                versionData = result.versionData;
                DownloadRequest retryRequest = new DownloadRequest();
                retryRequest.setApkUrl(versionData.getApkUrl());
                boolean patch = false;
                // The new request counts as a patch only when the server sent a non-empty patch
                // checksum.
                if (versionData.getCheckSumPatch() != null &&
                        !TextUtils.isEmpty(versionData.getCheckSumPatch())) {
                    patch = true;
                    retryRequest.setCheckSumPatch(versionData.getCheckSumPatch());
                }
                retryRequest.setIsPatch(patch);
                retryRequest.setCheckSumNew(versionData.getCheckSumNew());
                retryRequest.setDstVersion(versionData.getToVersionCode());
                retryRequest.setFromVersion(versionData.getFromVersionCode());
                retryRequest.setAppName(mRequest.getAppName());
                // The retry proceeds only if the fresh version data produces the same save file
                // name, so the same .temp file and final path are reused. Only isPatch, the patch
                // checksum and the URL are copied into the original request.
                if (retryRequest.getSaveFileName().equalsIgnoreCase(
                        mRequest.getSaveFileName())) {
                    mRequest.setIsPatch(retryRequest.getIsPatch());
                    mRequest.setCheckSumPatch(retryRequest.getCheckSumPatch());
                    mRequest.setApkUrl(retryRequest.getUrl());
                    if (isCancelled()) {
                        return;
                    }
                    // Reuses handleDownload with its remaining reconnect budget. Only a second
                    // 2005 is reported here, because other failures were already reported inside.
                    int reslut = handleDownload(mRequest.getUrl());
                    if(reslut == ERROR_SIGNKEY_USELESS){
                        mRequest.mState = DownloadRequest.State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(2005);
                        }
                    }
                } else {
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(2005);
                    }
                }
            } else {
                NuLog.e(TAG, "info errorCode!=0");
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2005);
                }
                return;
            }
        }

        /**
         * Returns ERROR_CANCEL_PAUSE, ERROR_NET, or whatever doApkDownLoad returned other than
         * ERROR_IO_EXCEPTION. Only I/O exceptions loop: each one waits, re-checks the network and
         * may retry, until the task has used RECONNECT_TIME retries.
         */
        private int handleDownload(String dstUrl) {
            int resDown = -1;
            if (isCancelled()) {
                return ERROR_CANCEL_PAUSE;
            }
            resDown = doApkDownLoad(dstUrl, false);
            while (resDown == ERROR_IO_EXCEPTION) {

                if (isCancelled()) {
                    return ERROR_CANCEL_PAUSE;
                }
                try {
                    NuLog.e(TAG, "wait network change!!!");
                    // A cancel(true) during this sleep interrupts it. The catch then returns
                    // without retrying.
                    Thread.sleep(IO_TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (isCancelled()) {
                        return ERROR_CANCEL_PAUSE;
                    }
                }
                boolean isMobileConneted = CommonUtils.getInstance().isMobileConnected(HttpDownLoader.this.mContext);
                boolean isWifiConneted = CommonUtils.getInstance().isWifiConnected(HttpDownLoader.this.mContext);
                NuLog.e(TAG, "handle IoException:isWifi:" + isWifiConneted + ":isMobile" + isMobileConneted);
                // Retry if Wi-Fi is up, or if the task started on mobile and mobile is still up.
                // If the task started on Wi-Fi and only mobile remains, it stops with ERROR_NET
                // rather than continue on mobile data. No network at all also stops it.
                if (isWifiConneted || isMobileConneted) {
                    if (isWifiConneted || (mNetWork == 0 && isMobileConneted)) {
                        mNeedReconnect = true;
                    } else if (mNetWork == 1 && isMobileConneted) {
                        mNeedReconnect = false;
                    }
                } else {
                    mNeedReconnect = false;
                }
                if (!mNeedReconnect) {
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(1000);
                    }
                    return ERROR_NET;
                } else if (mReconnectTime < RECONNECT_TIME) {
                    mReconnectTime++;
                    NuLog.e(TAG, "ReconnectTime---" + mReconnectTime);
                    if (!isCancelled()) {
                        // Retries with the request's current URL, which tryDownSignKeyUseless may
                        // have replaced. Passes resume=false, and since mState is usually still
                        // RUNNING, onStartDownload is not fired again.
                        resDown = doApkDownLoad(mRequest.getUrl(), false);
                    } else {
                        return ERROR_CANCEL_PAUSE;
                    }
                    continue;
                } else {
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(1000);
                    }
                    return ERROR_NET;
                }

            }

            return resDown;
        }

        /**
         * Makes one HTTP attempt. It returns 0 after the body is saved, and also after a JSON
         * reply whose code is not 2005. It reports most failures to the listener itself. A plain
         * IOException is reported only through the return value, so handleDownload can decide
         * whether to retry.
         */
        private int doApkDownLoad(String url, boolean resume) {
             HttpURLConnection connection = null;

            NuLog.d(TAG, "wifiConnected:" + CommonUtils.getInstance().isWifiConnected(HttpDownLoader.this.mContext));

            NuLog.d(TAG, "mobileConnected:" + CommonUtils.getInstance().isMobileConnected(HttpDownLoader.this.mContext));
            // Unlike the later error paths, this callback is not gated on isCancelled.
            if (!CommonUtils.getInstance().isMobileConnected(HttpDownLoader.this.mContext)
                    && !CommonUtils.getInstance().isWifiConnected(HttpDownLoader.this.mContext)) {
                mRequest.mState = DownloadRequest.State.ERROR;
                NuLog.e(TAG, "no available network, download cancel.");
                if (mListener != null)
                    mListener.onDownloadError(1000);
                return ERROR_NET;
            }

            int mErrorNo = -1;
            File file = null;

            try {
                boolean append = false;

                // The path is built by plain concatenation, so getDownloadPath must end with a
                // separator.
                file = new File(mRequest.getDownloadPath() + mRequest.getSaveFileName() + ".temp");

                // An existing temp file means a resume, and its length becomes the byte offset to
                // request.
                if (file.exists()) {
                    append = true;
                } else {
                    NuLog.i(TAG, "path:" + mRequest.getDownloadPath() + mRequest.getSaveFileName() + ".temp");
                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }

                URL downloadUrl = null;

                downloadUrl = new URL(url);

                connection = (HttpURLConnection) downloadUrl.openConnection();

                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                // 15 s connect and 5 s read timeouts. A timeout surfaces as an IOException, so
                // handleDownload treats it as a retryable I/O failure.
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(5 * 1000);

                long downloadedBytes = 0L;
                float rate = 0.0f;

                if (append) {

                    downloadedBytes = file.length();

                    // Requests the remainder from the current length. For example, a
                    // 1,048,576-byte temp file sends "bytes=1048576-".
                    connection.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");

                }

                InputStream input = null;

                if (append) {
                    // A resume is accepted only as 206 with a Content-Type exactly equal to
                    // "application/ausp". Any extra parameter on the header fails the equals test.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                            && "application/ausp".equals(connection.getHeaderField("Content-Type"))) {

                        // For a 206 reply this is the length of the remaining part, so adding the
                        // bytes already on disk gives the full size used for progress.
                        long totalBytes = connection.getContentLength();

                        long totalLength = totalBytes + downloadedBytes;

                        // A negative limit is clamped to 0 before the storage check. The check
                        // uses this limit, not the download's length.
                        long spaceLimit = mRequest.getStorageLimit();
                        if (spaceLimit < 0)
                            spaceLimit = 0;
                        if (!CommonUtils.getInstance().isStorageEnough(spaceLimit)) {
                            NuLog.e(TAG, "break continue down space not enough");
                            connection.disconnect();
                            connection = null;
                            mRequest.mState = DownloadRequest.State.ERROR;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1007);
                            }
                            return ERROR_SPACE_NOTENOUGH;
                        }

                        // Start or resume is announced only when the request is not already
                        // RUNNING. After an I/O retry the state is still RUNNING, so neither fires
                        // again. Both callers here pass resume=false.
                        if (mListener != null && mRequest.mState != DownloadRequest.State.RUNNING && !resume) {
                            mListener.onStartDownload();
                        }
                        if (mListener != null && mRequest.mState != DownloadRequest.State.RUNNING && resume) {
                            mListener.onResumeDownload();
                        }

                        mRequest.mState = DownloadRequest.State.RUNNING;

                        int progress = 0;

                        RandomAccessFile localFile = new RandomAccessFile(file, "rw");

                        // Writing begins where the existing data ends, so new bytes extend the
                        // partial file instead of overwriting it.
                        localFile.seek(downloadedBytes);
                        input = connection.getInputStream();

                        int bufferSize = 4 * 1024;
                        byte[] buf = new byte[bufferSize];

                        while (true) {

                            int recvBytes = input.read(buf);
                            if (recvBytes == -1) {
                                break;
                            }

                            // Checked after the read, so a chunk that arrives after cancellation
                            // is dropped. What was written stays in the .temp file for a later
                            // resume.
                            if (isCancelled()) {
                                break;
                            }

                            localFile.write(buf, 0, recvBytes);

                            rate += recvBytes;

                            if (mListener != null) {
                                // Progress covers the whole file. For example, with 1,000,000
                                // bytes already on disk, 500,000 received and a total of
                                // 3,000,000, it is 50. It is reported only when the integer value
                                // changes.
                                int temp = (int) ((downloadedBytes + rate) / totalLength * 100);

                                if (progress != temp) {
                                    progress = temp;
                                    mListener.onDownloadProgress(progress);
                                }
                            }
                        }

                        localFile.close();
                        input.close();

                        // Only a download that was not cancelled is finalized. The state becomes
                        // COMPLETE before the rename, and the listener receives the final path.
                        if (!isCancelled()) {
                            String strFile;
                            File downloadFile;
                            if (mRequest.getIsPatch()) {
                                strFile = mRequest.getDownloadPath()
                                        + mRequest.getSaveFileName() + ".patch";
                                downloadFile = new File(strFile);
                            } else {
                                strFile = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                                downloadFile = new File(strFile);
                            }
                            mRequest.mState = DownloadRequest.State.COMPLETE;
                            file.renameTo(downloadFile);
                            if (mListener != null) {
                                mListener.onDownloadComplete(strFile);
                            }
                        }
                        // Set even when cancelled, but the isCancelled check at the end of the
                        // method overrides it.
                        mErrorNo = 0;

                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        input = connection.getInputStream();

                        BufferedInputStream bufInput = new BufferedInputStream(input);
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(bufInput));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            if (isCancelled()) {
                                break;
                            }
                            sb.append(line).append("\n");
                        }
                        String rs = sb.toString();

                        input.close();

                        int erroCode = 0;
                        JSONObject json;
                        try {
                            json = new JSONObject(rs);
                            erroCode = json.getInt("code");
                            if (erroCode == 2005) {
                                NuLog.e(TAG, "patch down sign key usless");
                                mErrorNo = ERROR_SIGNKEY_USELESS;
                            } else {
                                mErrorNo = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mRequest.mState = DownloadRequest.State.ERROR;
                            NuLog.e(TAG, "download JSONException ERROR_DNS_HIJACK_DOUBT");
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1000);
                            }
                            mErrorNo = ERROR_DNSHIJACK_DOUBT;
                        }
                    } else {
                        NuLog.e(TAG, "HTTP_RESPONSE_CODE_ERROR:" + connection.getResponseCode());
                        mRequest.mState = DownloadRequest.State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(1004);
                        }
                        mErrorNo = ERROR_HTTP_OTHER;
                    }
                } else {

                    // Fresh download: needs 200 plus the same exact Content-Type. downloadedBytes
                    // is 0 here, so totalLength equals the content length.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                            && "application/ausp".equals(connection.getHeaderField("Content-Type"))) {
                        long totalBytes = connection.getContentLength();

                        long totalLength = totalBytes + downloadedBytes;

                        long spaceLimit = mRequest.getStorageLimit();
                        if (spaceLimit < 0)
                            spaceLimit = 0;
                        if (!CommonUtils.getInstance().isStorageEnough(spaceLimit)) {
                            NuLog.e(TAG, "down complete apk space not enough");
                            connection.disconnect();
                            connection = null;
                            mRequest.mState = DownloadRequest.State.ERROR;
                            if (mListener != null) {
                                mListener.onDownloadError(1007);
                            }
                            return ERROR_SPACE_NOTENOUGH;
                        }

                        if (mListener != null && mRequest.mState != DownloadRequest.State.RUNNING && !resume) {
                            mListener.onStartDownload();
                        }
                        if (mListener != null && mRequest.mState != DownloadRequest.State.RUNNING && resume) {
                            mListener.onResumeDownload();
                        }
                        mRequest.mState = DownloadRequest.State.RUNNING;

                        int recvBytes, progress = 0;

                        // A new file opened this way is written from position 0.
                        RandomAccessFile localFile = new RandomAccessFile(file, "rw");

                        input = connection.getInputStream();

                        // A 40 KB buffer here, compared with 4 KB on the resume path.
                        int bufferSize = 40 * 1024;
                        byte[] buf = new byte[bufferSize];

                        while (true) {

                            int count = input.read(buf);

                            if (count == -1) {
                                break;
                            }

                            recvBytes = count;

                            if (isCancelled()) {
                                break;
                            }

                            localFile.write(buf, 0, recvBytes);

                            rate += recvBytes;

                            if (mListener != null && !isCancelled()) {
                                int temp = (int) ((downloadedBytes + rate) / totalLength * 100);

                                if (temp != progress) {
                                    progress = temp;
                                    mListener.onDownloadProgress(progress);
                                }
                            }
                        }

                        localFile.close();
                        input.close();

                        // Finalization matches the resume path: the temp file is renamed to the
                        // patch name or the plain save name.
                        if (!isCancelled()) {
                            String strFile;
                            File downloadFile;
                            if (mRequest.getIsPatch()) {
                                strFile = mRequest.getDownloadPath()
                                        + mRequest.getSaveFileName() + ".patch";
                                downloadFile = new File(strFile);
                            } else {
                                strFile = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                                downloadFile = new File(strFile);
                            }
                            mRequest.mState = DownloadRequest.State.COMPLETE;
                            file.renameTo(downloadFile);
                            if (mListener != null) {
                                mListener.onDownloadComplete(strFile);
                            }
                        }
                        mErrorNo = 0;

                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        input = connection.getInputStream();

                        BufferedInputStream bufInput = new BufferedInputStream(input);
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(bufInput));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        String rs = sb.toString();

                        input.close();

                        int erroCode = 0;
                        JSONObject json;
                        try {
                            json = new JSONObject(rs);
                            erroCode = json.getInt("code");
                            if (erroCode == 2005) {
                                NuLog.e(TAG, "sign key usless");
                                mErrorNo = ERROR_SIGNKEY_USELESS;
                            } else {
                                mErrorNo = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mRequest.mState = DownloadRequest.State.ERROR;
                            NuLog.e(TAG, "ERROR_DNSHIJACK_DOUBT");
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1000);
                            }
                            mErrorNo = ERROR_DNSHIJACK_DOUBT;
                        }
                    } else {
                        NuLog.e(TAG, "Complete Down HTTP_RESPONSE_CODE_ERROR:" + connection.getResponseCode());
                        mRequest.mState = DownloadRequest.State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(1004);
                        }
                        mErrorNo = ERROR_HTTP_OTHER;
                    }
                }
            } catch (MalformedURLException e) {
                NuLog.i(TAG, "MalformedURLException");
                e.printStackTrace();
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(1000);
                }
                mErrorNo = ERROR_NET;
            } catch (FileNotFoundException exception) {
                NuLog.i(TAG, "FileNotFoundException");
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(1008);
                }
                mErrorNo = ERROR_FILESYSTEM_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                NuLog.e(TAG, "download apk io exception");
                mErrorNo = (isCancelled() ? ERROR_CANCEL_PAUSE : ERROR_IO_EXCEPTION);
            } finally {
                // The early space-check returns set connection to null after disconnecting it, so
                // it is not disconnected twice here.
                if (null != connection) {
                    connection.disconnect();
                }

            }
            // Cancellation overrides every other result, so callers stop at once.
            if (isCancelled())
                mErrorNo = ERROR_CANCEL_PAUSE;
            NuLog.d(TAG, "doapkDownLoad return:" + mErrorNo);
            return mErrorNo;
        }

        /**
         * AsyncTask calls this on the main thread once doInBackground has finished after a cancel.
         * It moves the request to PAUSE even if ERROR was set earlier.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mRequest.mState = DownloadRequest.State.PAUSE;
            if (mListener != null)
                mListener.onDownloadPause();
        }

        /**
         * Same as cancel(true). Called from doDownLoad before a new task replaces this one.
         */
        public void releaseDownload() {
            cancel(true);
        }

    }

    /**
     * Equivalent to cancel(): both cancel the current task with interruption.
     */
    public void releaseDownload() {
        if (mDownLoadTask != null)
            mDownLoadTask.releaseDownload();
    }

}
