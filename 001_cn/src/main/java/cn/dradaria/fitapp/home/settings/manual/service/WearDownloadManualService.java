/*
 * Checks the online version of the user manual, downloads its zip in the background and unpacks
 * it. onStartCommand turns each of three intent actions into a message code for a handler on its
 * own background thread. Code 0 runs the version query on a thread pool, and that task posts the
 * result back as code 1 to handleManualVersion. That method stores the cloud version and zip path
 * in ManualPrefs, so a later code 2 (requestManualDownload, then startDownload) has a URL to
 * fetch. The download callback reports progress, and on success finishDownload unzips the file and
 * promotes the version. The static downloading flag is 1 while a zip download runs and is reset to
 * 0 by finish, failure and the error codes.
 */
package cn.dradaria.fitapp.home.settings.manual.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.config.PermissionConstants;
import cn.dradaria.fitapp.home.settings.manual.ManualPrefs;
import cn.dradaria.fitapp.home.settings.manual.download.DownloadSendUtil;
import cn.dradaria.fitapp.home.settings.manual.download.ManualDownloadListener;
import cn.dradaria.fitapp.home.settings.manual.download.ManualHttpRequest;
import cn.dradaria.fitapp.home.settings.manual.download.UserManualChecker;
import cn.dradaria.fitapp.home.settings.manual.download.ZipFileWrapper;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class WearDownloadManualService extends Service {
    private static final String TAG = "WearDownloadManualService:";
    /**
     * These three action strings are the ones onStartCommand recognizes; they map to handler codes
     * 0 (version query), 2 (zip download) and 104 (stop).
     */
    private static final String pro_manual_ver_action = "wear_download_user_manual_server";
    private static final String pro_manual_zip_action = "wear_download_user_manual_zip_server";
    private static final String pro_stop_zip_action = "wear_download_stop_user_manual_zip_server";
    private ServiceHandler serviceHandler;
    private DownloadManager downloadManager;
    private Looper handlerLooper;
    private String manualName;
    /**
     * -1 means no DownloadManager download is tracked; requestManualDownload only starts a
     * download in that state, and onDestroy removes any other id from DownloadManager.
     */
    private long downloadId = -1;
    private final IBinder binder = new LocalBinder();
    /**
     * Shared across the process: startDownload sets it to 1; finishDownload, onDownloadFailed and
     * getErrorMessage set it back to 0.
     */
    public static int downloading = 0;
    private UserManualChecker manualFetcher;
    /**
     * Runs the blocking version query off the handler thread; it is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(6);

    public class LocalBinder extends Binder {
    }

    /**
     * Passed to ManualHttpRequest.downloadFile by startDownload. Success leaves the foreground
     * state and unpacks, progress is stored in PermissionConstants and sent on, and failure goes
     * through onDownloadFailed.
     */
    ManualDownloadListener callback = new ManualDownloadListener() {
        @Override
        public void onSuccess() {
            stopForeground(true);
            finishDownload();
        }

        @Override
        public void onProgress(int progress) {
            // The latest percentage is kept in a shared static so other screens can read it
            // without waiting for the next update.
            PermissionConstants.downloadProgress = progress;
            DownloadSendUtil.sendDownloadProgress(FitAppApplication.getInstance()
                    .getApplicationContext(), PermissionConstants.downloadProgress);
        }

        @Override
        public void onFailure() {
            onDownloadFailed();
        }
    };

    /**
     * Maps handler error codes to user text: 7 and 8 to the two server strings, and both 10 and 11
     * to the unknown-file string. Any other code gives an empty string. Every code resets the
     * downloading flag to 0.
     */
    private String getErrorMessage(int errorCode) {
        String errorMsg = "";

        switch (errorCode) {
            case 7:
                errorMsg = getResources().getString(R.string.user_manual_server);
                break;
            case 8:
                errorMsg = getResources().getString(R.string.user_manual_server_error);
                break;
            case 10:
            case 11:
                errorMsg = getResources().getString(R.string.user_manual_unknow_file);
                break;
        }
        downloading = 0;
        LogUtils.debug(TAG, " processErrorsuserManualDownloading : " + downloading);
        return errorMsg;
    }

    private void requestManualDownload() {
        LogUtils.debug(TAG, "usermanual 7:before download Manual data" + "--setServiceForeground");
        ZipFileWrapper zipFileWrapper = new ZipFileWrapper();
        // The previous extracted manual folder is deleted before a new download, here and not on
        // the app's shared AsyncTask queue, where a late delete would remove the new manual.
        zipFileWrapper.deleteRecursively(new File(PermissionConstants.manualDir, ManualPrefs.getManualFolder()));
        // A download only starts when no DownloadManager id is pending, so a repeated request does
        // not start a second one.
        if (downloadId == -1) {
            startDownload();
        }
    }

    /**
     * Synchronized because it is called from executor threads; it wraps the object in a message
     * with the given code and posts it to the handler thread.
     */
    private synchronized void sendMessage(int what, Object obj) {
        Message message = serviceHandler.obtainMessage(what, obj);
        serviceHandler.sendMessage(message);
    }

    /**
     * Handles the map from UserManualChecker. A null map is treated as failure with an empty
     * message. For example, with local version 3 and cloud version 5, the method saves 5 as the
     * download version and saves the zip path. It then deletes the old zip and sends the file
     * size. With cloud version 3, it only reports that there is no new version. Neither of these
     * two outcomes stops the service, so it stays alive for a following download action.
     */
    private void handleManualVersion(Map<String, String> check) {
        String errorMsg;
        LogUtils.debug(TAG, "usermanual 5:proMsgAfManualVer");
        if (check == null) {
            errorMsg = "";
        } else {
            // Drops any queued version query or result so that a duplicate one does not run this
            // method again.
            serviceHandler.removeMessages(0);
            serviceHandler.removeMessages(1);
            // This counts as failure when an error is present, when code or version is missing, or
            // when code is "0". The reported text is then the "error" value, which may be null.
            if ((check.get("error") != null) || check.get("code") == null || check.get
                    ("version") == null || (Integer.parseInt(check.get("code")) == 0)) {
                errorMsg = check.get("error");
            } else {
                // response_error is only looked at once the code and version checks have passed,
                // and it stops the service with that text.
                if (check.get("response_error") != null) {
                    DownloadSendUtil.sendVersionFailed(this, check.get("response_error"));
                    stopSelf();
                    return;
                }
                int localVersion = ManualPrefs.getManualVersion();
                int cloudVersion = Integer.parseInt(check.get("version"));
                LogUtils.debug(TAG, "cloud version : " + cloudVersion
                        + " ; local version : " + localVersion);

                if (cloudVersion > localVersion) {
                    String fileSize = check.get("file_size");
                    String file = check.get("zip_file");
                    ManualPrefs.saveDownloadVersion(cloudVersion);
                    ManualPrefs.saveManualFilePath(file);
                    LogUtils.debug(TAG, "delete old file");
                    ZipFileWrapper zipFileWrapper = new ZipFileWrapper();
                    // Removes the zip left by a previous download, since the new one is written
                    // under the same name, manualName + ".zip".
                    zipFileWrapper.deleteFileAsync(PermissionConstants.manualDir, manualName + ".zip");
                    DownloadSendUtil.sendVersionSuccess(this, fileSize);
                } else {
                    LogUtils.debug(TAG, "notNewVersion");
                    DownloadSendUtil.sendNotNewVersion(this);
                }
                return;
            }
        }
        DownloadSendUtil.sendVersionFailed(this, errorMsg);
        stopSelf();
    }

    /**
     * Cancels any queued download or finish messages, reports 100, unzips, deletes the zip, and
     * only then promotes the download version to the installed version. downloadId is reset and
     * the service stops even when the file is null. A failed unzip is reported as a failed
     * download and keeps the installed version.
     */
    private void finishDownload() {
        // Read before anything else; it is written as the installed version only after a
        // successful unzip.
        int downLoadVersion = ManualPrefs.getDownloadVersion();
        // Removes queued download (2) and finish (3) messages so that neither runs again after
        // this completion.
        serviceHandler.removeMessages(2);
        serviceHandler.removeMessages(3);
        DownloadSendUtil.sendDownloadProgress(this, 100);
        ZipFileWrapper zipFileWrapper = new ZipFileWrapper();
        // Never null here, because both arguments are set, so the null branch below only matters
        // if manualDir or manualName is null.
        File manualfile = getOrCreateFile(PermissionConstants.manualDir, manualName + ".zip");
        if (manualfile != null) {
            LogUtils.debug(TAG, "usermanualfile= " + manualfile.length());
            if (!zipFileWrapper.unzipFile(manualfile, PermissionConstants.manualDir)) {
                onDownloadFailed();
                return;
            }
            // The zip is deleted only after a successful unzip; a failed unzip returns above and
            // leaves it in place.
            zipFileWrapper.deleteFileAsync(PermissionConstants.manualDir, manualName + ".zip");
            ManualPrefs.saveManualVersion(downLoadVersion);

            downloading = 0;
            LogUtils.debug(TAG, "usermanual 10：after download manual data --USER_MANUAL_VERSION["
                    + downLoadVersion + "];;USER_MANUAL_DOWNLOADING[" + 0 + "]");
            DownloadSendUtil.sendZipOver(this);
        }
        // These run even when no file was resolved, so the service always ends after a completion.
        downloadId = -1;
        stopSelf();
    }

    /**
     * Posts a message that carries only a code and no payload; onStartCommand uses it for each
     * recognized action.
     */
    private void dispatchWhat(int what) {
        Message msg = serviceHandler.obtainMessage();
        msg.what = what;
        serviceHandler.sendMessage(msg);
    }

    /**
     * Every handler message runs in order on this one background-priority thread. The looper is
     * kept so that onDestroy can quit it.
     */
    private void initHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("httpServiceThread", Process
                .THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handlerLooper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(handlerLooper);
    }

    /**
     * Creates only the last directory level (mkdir, not mkdirs) and returns a path that may not
     * exist yet. It returns null when either argument is null.
     */
    private File getOrCreateFile(String dirPath, String fileName) {
        if (dirPath != null && fileName != null) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            return new File(dirPath + File.separator + fileName);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
    }

    /**
     * manualName is read once, when the service is created. The handler must exist before
     * onStartCommand dispatches, and onCreate runs first.
     */
    private void initComponents() {
        manualFetcher = UserManualChecker.getInstance();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manualName = ManualPrefs.getManualFolder();
        initHandlerThread();
    }

    /**
     * The version query blocks, so it runs on the executor. Its result, which may be null, returns
     * to the handler thread as code 1.
     */
    private void fetchManualInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> manualVersion = manualFetcher.checkManualVersion();
                sendMessage(1, manualVersion);
            }
        });
    }

    private void startDownload() {
        // The URL is the zip path that handleManualVersion saved, so a version check has to run
        // before a download.
        String url = ManualPrefs.getManualFilePath();
        downloading = 1;
        ManualHttpRequest.downloadFile(url, PermissionConstants.manualDir, manualName + ".zip",
                callback);
    }

    /**
     * Reports the localized failure text, clears the downloading flag and any download id, leaves
     * the foreground state and stops the service.
     */
    private void onDownloadFailed() {
        LogUtils.error(TAG, "usermanual 9:downloadstatus query null");
        DownloadSendUtil.sendDownloadFailed(this, getResources().getString(R.string
                .user_manual_download_fail));
        downloading = 0;
        if (downloadId != -1) {
            downloadId = -1;
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Pending handler messages are cleared before the looper quits, so no queued step runs after
     * teardown. shutdown lets a running version query finish but accepts no new tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadId != -1) {
            downloadManager.remove(downloadId);
        }
        if (serviceHandler != null)
            serviceHandler.removeCallbacksAndMessages(null);
        if (handlerLooper != null)
            handlerLooper.quit();
        executor.shutdown();
        LogUtils.debug(TAG, " onDestroy end");
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.debug(TAG, "handleMessage msg.what=" + msg.what);
            // 0: query version, 1: version result, 2: download zip, 3: download done,
            // 7/8/10/11: errors, 104: stop
            switch (msg.what) {
                case 1:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    handleManualVersion(map);
                    break;
                case 2:
                    requestManualDownload();
                    break;
                case 3:
                    finishDownload();
                    break;
                case 7:
                    getErrorMessage(7);

                    break;
                case 8:
                    getErrorMessage(8);
                    break;
                case 0:
                    LogUtils.debug(TAG, "usermanual proMsgBfManualVer 3:before download Manual Ver");
                    fetchManualInfo();
                    break;
                case 10:
                    getErrorMessage(10);
                    break;
                case 12:
                    break;
                case 11:
                    getErrorMessage(11);
                    break;

                case 104:
                    // Removes any other queued stop requests, so that several stop intents cause a
                    // single stopSelf.
                    serviceHandler.removeMessages(104);
                    LogUtils.debug(TAG, "stopdownload handler mTaskCount");
                    stopSelf();
                    break;
            }
        }
    }

    /**
     * A null intent or a null action falls back to the default Service result. Every other case,
     * including an unknown action, returns 1, which is the value of Service.START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (pro_manual_ver_action.equals(action)) {
            dispatchWhat(0);
        } else if (pro_manual_zip_action.equals(action)) {
            dispatchWhat(2);
        } else if (pro_stop_zip_action.equals(action)) {
            dispatchWhat(104);
        } else {
            return 1;
        }
        return 1;
    }
}
