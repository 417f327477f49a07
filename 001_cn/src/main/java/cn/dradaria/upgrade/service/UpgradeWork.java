/*
 * Runs one app-update job for a host component: it reads an update configuration, a download
 * request and a remote callback binder from a start intent, then installs an already present APK
 * or downloads a full APK or a patch. Calls must come in order: onCreate sets up receivers,
 * handlers and a worker HandlerThread, onStartCommand queues MSG_CHECK_INSTALL on that thread, and
 * onDestroy tears everything down. Download events arrive through DownloadCallback, which forwards
 * them to the remote proxy and to UIHandler for the progress notification. Completion is posted
 * back to the worker thread, which verifies MD5 checksums, applies a bsdiff patch when needed,
 * reports the result, and after a delay ends the job through stopSelf and the WorkListener.
 */
package cn.dradaria.upgrade.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpDownloadManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InstallUtil;
import cn.dradaria.upgrade.util.MD5Util;
import cn.dradaria.upgrade.util.NuLog;

import cn.dradaria.wear.utils.Bsdiff;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * Owns the job state shared by the worker thread, the UI handler and the download callback. The
 * fields mRequest, mUpdateConfiguration and mDownloadBinderProxy are set by onStartCommand before
 * any message that reads them is sent.
 */
class UpgradeWork {
    private static final int MSG_CHECK_INSTALL = 100;
    private static final int MSG_KILL_SERVICE = 101;
    private static final int MSG_DOWNLOAD_COMPLETE = 102;
    private static final int DOWNLOAD_PROGRESS_MSG = 103;
    /**
     * Message code for UIHandler, kept apart from the worker-thread codes 100 to 103 even though
     * both sets go to different handlers.
     */
    private static final int START_NOTIFICATION = 10000;
    /**
     * Every notify and cancel call uses this one id, so each progress update replaces the previous
     * notification and onDestroy removes it.
     */
    private static final int NOTIFICATION_ID = 3;
    private String TAG = "UpgradeWork";
    private Context mContext;
    private Notification mNotification;
    private Notification.Builder mBuilder;
    private volatile Looper mServiceLooper;
    private volatile Handler mServiceHandler;
    private DownloadCallback mDownloadCallback;
    private HttpDownloadManager mHttpDownloadManager;
    private DownloadBinderProxy mDownloadBinderProxy;
    private DownloadRequest mRequest;
    private NotificationManager mNotificationManager;
    private UIHandler mHandler;
    /**
     * Credentials taken from the start intent and passed unchanged to
     * HttpDownloadManager.startDownload; either may be null when the extra is absent.
     */
    private String mAuthId = null;
    private String mAuthKey = null;
    NubiaUpdateConfiguration mUpdateConfiguration;
    private PackageManager mPackageManager;
    private WorkListener mWorkListener;
    private String mSubNotification;
    /**
     * Target APK path built in MSG_CHECK_INSTALL; handleDownComplete writes the patched APK here,
     * so it must be set before any download completes.
     */
    private String mDstApkFilePath;

    /**
     * Compared with SDK_INT in normalInstall to decide between a FileProvider content URI and a
     * plain file URI.
     */
    private static final int VERSION_N = 24;
    private BroadcastReceiver mInstallResultReceiver = new InstallUtil.InstallResultReceiver();

    /**
     * Implemented by the host so it learns when the job has finished; stopSelf calls it on the
     * UIHandler thread.
     */
    public interface WorkListener{
        void onWorkTerminated();
    }

    /**
     * Handles notification work on the looper of the thread that ran onCreate. It holds the job
     * only weakly, so a pending message does not keep a discarded job alive.
     */
    private static class UIHandler extends Handler {
        private WeakReference<UpgradeWork> mReference;

        public UIHandler(UpgradeWork activity) {
            mReference = new WeakReference<UpgradeWork>(activity);
        }

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case START_NOTIFICATION:
                // Only shows the notification when it is enabled and the download is not silent;
                // the same pair of flags gates progress messages in DownloadCallback.
                if (mReference.get().mUpdateConfiguration.isShowNotification() &&
                        !mReference.get().mUpdateConfiguration.isSilentDownload()) {
                    mReference.get().startNotification();
                }
                break;

            case DOWNLOAD_PROGRESS_MSG:
                // Progress is drawn only after startNotification has built mBuilder; if the icon
                // id was invalid the builder stays null and every progress message is dropped
                // here.
                if (mReference != null && mReference.get() != null &&
                        mReference.get().mUpdateConfiguration.isShowNotification() &&
                        mReference.get().mBuilder != null) {
                    int progress = (Integer) msg.obj;
                    long fileSize = mReference.get().mRequest.getFileSize();
                    String subNotiContent = mReference.get().mSubNotification;
                    DecimalFormat sizeFormat = new DecimalFormat("0.00");
                    // Progress is a percentage, so bytes done = progress * fileSize / 100, shown
                    // in MB. Example: progress 50 with a 10485760-byte file gives 50 * 10485760 /
                    // 104857600 = 5.00, and the total is 10.00, so the text ends "(5.00/10.00M)".
                    String textTemp = sizeFormat.format(progress * fileSize / (1024 * 1024 * 100.0f));
                    String fileSizeString = sizeFormat.format(fileSize / (1024 * 1024.0f));
                    mReference.get().mBuilder.setContentText(subNotiContent +
                            "(" + textTemp + "/" + fileSizeString + "M)");
                    mReference.get().mBuilder.setProgress(100, progress, false);
                    mReference.get().mBuilder.setContentInfo(String.valueOf(progress) + "%");
                    mReference.get().mBuilder.setWhen(System.currentTimeMillis());
                    // Builder.build() exists only from Jelly Bean; older releases need the
                    // deprecated getNotification().
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mReference.get().mNotification = mReference.get().mBuilder.getNotification();
                    } else {
                        mReference.get().mNotification = mReference.get().mBuilder.build();
                    }

                    mReference.get().mNotificationManager.notify(NOTIFICATION_ID,
                                mReference.get().mNotification);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Runs on the worker HandlerThread made in onCreate, so file checks, installs, MD5 hashing and
     * patching stay off the thread that started the job.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case MSG_CHECK_INSTALL:
                // If the target APK already exists, it is installed directly and no download is
                // started; otherwise control falls through to startDownload.
                boolean exist = CommonUtils.getInstance().isNewVersionApkExist(mRequest);
                // The download path and file name are joined with no separator added, so the path
                // from the request must end with one.
                mDstApkFilePath = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                if (!mRequest.getIsPatch()) {
                    if (exist) {
                        NuLog.d(TAG, "(apk file to be install)" + mDstApkFilePath);
                        // A failed silent install falls back to the system installer screen, so
                        // the user can still finish the update.
                        if (mUpdateConfiguration.isSilentInstall()) {
                            boolean result = silentInstall(mContext, mDstApkFilePath);
                            if (!result) {
                                NuLog.e(TAG, "silent install fail. try normal install.");
                                normalInstall(mContext, mDstApkFilePath);
                            }
                        } else {
                            normalInstall(mContext, mDstApkFilePath);
                        }
                        // The 2-second delay before ending the job gives the install intent or
                        // command time to be handed off before the host is told the work is over.
                        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        return;
                    }
                } else {
                    // For a patch request the same target path is checked, so a previously patched
                    // APK is installed without fetching the patch again.
                    if (exist) {
                        if (mUpdateConfiguration.isSilentInstall()) {
                            boolean result = silentInstall(mContext, mDstApkFilePath);
                            if (!result) {
                                NuLog.e(TAG, "SilentInstall PACH ERROR!!!");
                                normalInstall(mContext, mDstApkFilePath);
                            }
                        } else {
                            normalInstall(mContext, mDstApkFilePath);
                        }
                        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        return;
                    }
                }

                // Reached only when no installable APK exists; results come back through
                // mDownloadCallback.
                mHttpDownloadManager.startDownload(mContext, mRequest, mDownloadCallback,
                        mAuthId, mAuthKey);
                break;

            case MSG_KILL_SERVICE:
                stopSelf();
                break;

            case MSG_DOWNLOAD_COMPLETE:
                // The completed file path arrives here from DownloadCallback.onDownloadComplete,
                // which moves completion handling onto this worker thread.
                String filePath = (String) msg.obj;
                handleDownComplete(filePath);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Receives download events and fans them out to the UIHandler notification and to the remote
     * binder proxy. A RemoteException from the proxy sets it to null, so later events stop calling
     * a dead remote.
     */
    private static class DownloadCallback implements IDownLoadListener {
        private WeakReference<UpgradeWork> mReference;
        /**
         * Time of the last notification update, from the elapsed-realtime clock, used to throttle
         * progress messages.
         */
        private long mRealTime;

        public DownloadCallback(UpgradeWork activity) {
            mReference = new WeakReference<UpgradeWork>(activity);
            mRealTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onStartDownload() {
            if (mReference != null && mReference.get() != null) {
                // Notification building is handed to UIHandler rather than done on the callback's
                // thread.
                mReference.get().mHandler.sendEmptyMessage(START_NOTIFICATION);
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onStartDownload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }

        }

        @Override
        public void onResumeDownload() {
            if (mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onResumeDownload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (mReference != null && mReference.get() != null) {
                long currentTime = SystemClock.elapsedRealtime();
                if (mReference.get().mUpdateConfiguration != null &&
                        mReference.get().mUpdateConfiguration.isShowNotification()
                        && !mReference.get().mUpdateConfiguration.isSilentDownload()) {
                    // Throttles notification updates: with an offset of 1000 ms, a progress event
                    // 400 ms after the last update is skipped, but a value of 100 or more is
                    // always sent so the final state is drawn.
                    if ((currentTime - mRealTime >= mReference.get()
                            .mUpdateConfiguration.getNotificationUpdateOffset()) || progress >= 100) {
                        mRealTime = currentTime;
                        Message msg = mReference.get().mHandler.obtainMessage(DOWNLOAD_PROGRESS_MSG, progress);
                        mReference.get().mHandler.sendMessage(msg);
                    }

                }
                // The remote proxy gets every progress value, unthrottled and even when
                // notifications are off.
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }

        @Override
        public void onDownloadPause() {
            if (mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadPause();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
                // A pause ends the job; a later start intent begins it again through
                // MSG_CHECK_INSTALL.
                mReference.get().stopSelf();
            }
        }

        @Override
        public void onDownloadError(int errorCode) {
            if (mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadError(errorCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }

                // Only the listed codes end the job; for any other code the error is reported to
                // the proxy and the job keeps running.
                if (1005 == errorCode ||
                    1000 == errorCode ||
                    1004 == errorCode ||
                    2005 == errorCode ||
                    1007 == errorCode ||
                    1008 == errorCode ||
                    2004 == errorCode) {
                    mReference.get().stopSelf();
                }
            }
        }

        @Override
        public void onDownloadComplete(String filePath) {
            if (mReference != null && mReference.get() != null) {
                // Posted to mServiceHandler rather than handled inline, so MD5 checks and patching
                // run on the worker thread in order with other job messages.
                Message msg = new Message();
                msg.what = MSG_DOWNLOAD_COMPLETE;
                msg.obj = filePath;
                mReference.get().mServiceHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Verifies a finished download and reports the outcome, then schedules the end of the job. A
     * full APK must match getCheckSumNew. A patch must match getCheckSumPatch, is applied to the
     * installed APK to produce mDstApkFilePath, is deleted, and the result must match
     * getCheckSumNew. A mismatch deletes the bad file and reports 1005; a null MD5 or any
     * exception only schedules the kill without reporting.
     */
    private void handleDownComplete(String filePath) {
        if (mRequest.getIsPatch()) {
            String currentMD5 = MD5Util.getFileMD5(filePath);
            if (currentMD5 != null) {
                if (currentMD5.equalsIgnoreCase(mRequest.getCheckSumPatch())) {
                    try {
                        // The old APK for bsdiff is the package's own installed source file, so
                        // the patch is built against the version now running.
                        ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(mContext.getPackageName(), 0);
                        String sourcePath = applicationInfo.sourceDir;
                        Bsdiff bd = new Bsdiff();
                        // Writes the rebuilt APK to the target path set in MSG_CHECK_INSTALL, with
                        // the downloaded file as the patch input.
                        bd.applyPatchToOldApk(sourcePath, mDstApkFilePath, filePath);
                        File patch = new File(filePath);
                        if (patch.exists()) {
                            patch.delete();
                        }
                        currentMD5 = MD5Util.getFileMD5(mDstApkFilePath);
                        if (currentMD5 != null) {
                            if (currentMD5.equalsIgnoreCase(mRequest.getCheckSumNew())) {
                                if (mDownloadBinderProxy != null) {
                                    // Reports the patched APK path, not the patch file; a
                                    // RemoteException here is caught by the outer catch, which
                                    // only schedules the kill.
                                    mDownloadBinderProxy.onDownloadComplete(mDstApkFilePath, false);
                                }
                            } else {
                                File patchFile = new File(mDstApkFilePath);
                                if (patchFile.exists()) {
                                    patchFile.delete();
                                }
                                try {
                                    if (mDownloadBinderProxy != null) {
                                        mDownloadBinderProxy.onDownloadError(1005);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    mDownloadBinderProxy = null;
                                }
                            }
                        } else {
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                            return;
                        }
                    } catch (Exception e) {
                        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        return;
                    }
                } else {
                    // Checksum mismatch on the patch: it is deleted so the next start does not
                    // reuse it.
                    File patch = new File(filePath);
                    if (patch.exists()) {
                        patch.delete();
                    }

                    if (mDownloadBinderProxy != null) {
                        try {
                            mDownloadBinderProxy.onDownloadError(1005);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDownloadBinderProxy = null;
                        }
                    }
                }
            } else {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                return;
            }
        } else {
            String currentMD5 = MD5Util.getFileMD5(filePath);
            if (currentMD5 != null) {
                if (currentMD5.equalsIgnoreCase(mRequest.getCheckSumNew())) {
                    try {
                        if (mDownloadBinderProxy != null) {
                            mDownloadBinderProxy.onDownloadComplete(filePath, false);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDownloadBinderProxy = null;
                    }
                } else {
                    // Checksum mismatch on the full APK: it is deleted so MSG_CHECK_INSTALL will
                    // not find and install it on a later start.
                    File patch = new File(filePath);
                    if (patch.exists()) {
                        patch.delete();
                    }
                    try {
                        if (mDownloadBinderProxy != null) {
                            mDownloadBinderProxy.onDownloadError(1005);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDownloadBinderProxy = null;
                    }
                }
            } else {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                return;
            }
        }
        // Reached after every reported success or error; the early returns above schedule the same
        // kill themselves.
        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
    }

    /**
     * Lets other components pause the running download by sending the "command_pause" action; the
     * pause callback from the manager, when delivered, then ends the job.
     */
    private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("command_pause")) {
                if (mHttpDownloadManager != null) {
                    mHttpDownloadManager.pauseDownload();
                }
            }
        }
    };

    /**
     * Extracts the remote callback binder stored under "downLoadBinderProxy". Before API 18 Bundle
     * has no public getBinder, so the hidden getIBinder is called by reflection; any reflection
     * failure returns null, leaving the job without a remote proxy.
     */
    private DownloadBinderProxy generateBinderProxy(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return DownloadBinderProxy.Stub.asInterface(bundle.getBinder("downLoadBinderProxy"));
        } else {
            NuLog.d(TAG, "Build.VERSION.SDK_INT < 18");
            try {
                Class<?> clsBundle = Class.forName("android.os.Bundle");
                Method method = clsBundle.getMethod("getIBinder", String.class);
                IBinder iBinder = (IBinder) method.invoke(bundle, "downLoadBinderProxy");
                return DownloadBinderProxy.Stub.asInterface(iBinder);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Asks the caller's binder for its process id; returns -1 when extras are null, the binder is
     * missing, or the remote call throws.
     */
    public int getDownloadCallingPid(Bundle extras) {
        int downloadCallingPid = -1;
        if (extras != null) {
            DownloadBinderProxy downloadBinderProxy = generateBinderProxy(extras);
            if (downloadBinderProxy != null) {
                try {
                    downloadCallingPid = downloadBinderProxy.onDownloadCallingPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return downloadCallingPid;
    }

    /**
     * Must run before onStartCommand, which posts to mServiceHandler created here. The application
     * context is kept so the job does not hold an activity or service context.
     */
    public void onCreate(Context context, String appName) {
        mContext = context.getApplicationContext();
        // Adds the app name to the log tag so logs from several jobs can be told apart.
        TAG = TAG + "-" + appName;
        IntentFilter filter = new IntentFilter();
        filter.addAction("command_pause");
        registerReceiver(mCommandReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("cn.dradaria.upgrade.action.InstallResultReceiver");
        registerReceiver(mInstallResultReceiver, filter2);

        mPackageManager = mContext.getPackageManager();

        mDownloadCallback = new DownloadCallback(this);
        mHttpDownloadManager = new HttpDownloadManager(mContext);
        mHandler = new UIHandler(this);

        // Each job gets its own worker thread named after the app; onDestroy quits its looper.
        HandlerThread thread = new HandlerThread(appName + "-" + "DownloadAndInstall");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Undoes onCreate: both receivers must have been registered, or unregisterReceiver throws. The
     * notification manager is fetched here if no notification was ever shown, so the cancel call
     * still works.
     */
    public void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        unregisterReceiver(mInstallResultReceiver);
        if (mHttpDownloadManager != null) {
            mHttpDownloadManager.releaseDownload();
        }
        // Quitting the looper drops any pending messages, including a queued MSG_KILL_SERVICE.
        mServiceLooper.quit();
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancel(NOTIFICATION_ID);
        NuLog.i(TAG, ":UpgradeWork onDestroy.");
    }

    /**
     * A null intent means the host was restarted by the system without the original extras, so the
     * job ends at once instead of running with no request.
     */
    public void onStartCommand(Intent intent) {
        if (intent == null) {
            NuLog.e(TAG, ":UpgradeWork Restart!!!");
            mServiceHandler.sendEmptyMessage(MSG_KILL_SERVICE);
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // The configuration arrives as raw Parcel bytes; setDataPosition(0) rewinds after
        // unmarshall so createFromParcel reads from the start.
        Parcel parcel = Parcel.obtain();
        byte[] configurationBytes = extras.getByteArray("ConfigurationData");
        parcel.unmarshall(configurationBytes, 0, configurationBytes.length);
        parcel.setDataPosition(0);
        mUpdateConfiguration = NubiaUpdateConfiguration.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        mSubNotification = mUpdateConfiguration.getNotificationContent();

        // Replaced on every start, so progress events go to the most recent caller's binder.
        mDownloadBinderProxy = generateBinderProxy(extras);

        // The request is read only on the first start; later starts keep the original request but
        // refresh the configuration, proxy and credentials.
        if (mRequest == null) {
            parcel = Parcel.obtain();
            byte[] data = extras.getByteArray("downloadRequest");
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            mRequest = DownloadRequest.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }

        mAuthId = extras.getString("authid");
        mAuthKey = extras.getString("authkey");

        // Queued after all fields above are set, so the worker thread sees a complete request and
        // configuration.
        mServiceHandler.sendEmptyMessage(MSG_CHECK_INSTALL);
    }

    public void setWorkListener(WorkListener listener){
        mWorkListener = listener;
    }

    /**
     * Does not stop anything itself; it only tells the host, on the UIHandler thread, that the job
     * is finished. With no listener set the call has no effect.
     */
    public void stopSelf(){
        if (mWorkListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWorkListener.onWorkTerminated();
                }
            });
        }
    }

    /**
     * Opens the system package installer for the APK; nothing happens if the file is missing.
     * FLAG_ACTIVITY_NEW_TASK is required because an application context, not an activity, starts
     * the activity.
     */
    private void normalInstall(Context context, String apkFile) {
        File oldApkFile = new File(apkFile);
        if (oldApkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri = null;
            // From API level 24 a file URI cannot be shared with another app, so a content URI
            // from FileProvider with authority "<package>.FileProvider" is used and read
            // permission is granted.
            if (Build.VERSION.SDK_INT >= VERSION_N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                apkUri = FileProvider.getUriForFile(context.getApplicationContext(),
                        context.getPackageName() + ".FileProvider", oldApkFile);
            } else {
                apkUri = Uri.fromFile(oldApkFile);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Installs without user interaction. From Android P it relies on InstallUtil.installAPI28 and
     * treats only a return value of 1 as success. Earlier it runs pm install with -r to replace
     * the existing app and -i naming this package as installer, and success means the command
     * output contains "Success".
     */
    private boolean silentInstall(Context context, String apkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int notifyType = InstallUtil.installAPI28(context, apkPath);
            return notifyType == 1;
        }

        // The APK is made world-readable first so the pm process can read it.
        String chmodCommand[] = new String[] {"chmod", "644", apkPath};
        CommonUtils.doExec(chmodCommand);
        String result = CommonUtils.doExec(new String[]{
                "pm",
                "install",
                "--user",
                "0",
                "-r",
                "-i",
                mContext.getApplicationContext().getPackageName(),
                apkPath});
        if (!TextUtils.isEmpty(result) && result.contains("Success")) {
            NuLog.i(TAG, "(silent install SUCCESS)" + result);
            return true;
        } else {
            NuLog.w(TAG, "(silent install FAIL)" + result);
            return false;
        }
    }

    /**
     * Builds and posts the first download notification and keeps mBuilder and mNotificationManager
     * for later progress updates in UIHandler.
     */
    @SuppressLint("NewApi")
    private void startNotification() {
        // A notification needs a valid small icon; without one the method returns before creating
        // the builder, which also turns off progress updates.
        if (mUpdateConfiguration.getIconId() <= 0) {
            NuLog.w(TAG, "start notification fail, iconId invalid!");
            return;
        }
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(mContext);
        mBuilder.setSmallIcon(mUpdateConfiguration.getIconId());
        mBuilder.setAutoCancel(true);
        String title = mUpdateConfiguration.getNotificationTitle();
        // An empty notification title falls back to the app name from the configuration.
        if (TextUtils.isEmpty(title)) {
            title = mUpdateConfiguration.getAppName();
        }
        mBuilder.setContentTitle(title);
        if (!TextUtils.isEmpty(mSubNotification)) {
            mBuilder.setContentText(mSubNotification);
        }
        mBuilder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = mBuilder.getNotification();
        } else {
            mNotification = mBuilder.build();
        }
        NuLog.d(TAG, "startNotification title:" + title + " contentText:" + mSubNotification);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }
}
