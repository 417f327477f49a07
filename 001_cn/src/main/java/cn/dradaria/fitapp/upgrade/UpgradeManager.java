package cn.dradaria.fitapp.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.NuLog;

import java.io.File;

public class UpgradeManager {
    private Context context = FitAppApplication.getInstance();
    private VersionData versionData;

    private NubiaUpgradeManager upgradeManager;
    private NubiaUpdateConfiguration configuration;
    private Notification.Builder notificationBuilder;

    UpgradeListener listener;
    public interface UpgradeListener {
        void onUpgradeReady(String version);
        void onUpgradeError();
        void onNoUpgrade();
    }

    public UpgradeManager() {
        initUpgradeManager();
    }

    private void installApk(String filePath) {
        File tmpApkFile = FileUtils.renameToApk(new File(filePath));
        if (tmpApkFile != null && tmpApkFile.exists()) {
            Uri uri = FileProvider.getUriForFile(context,
                    "cn.dradaria.fitapp.FileProvider", tmpApkFile);
            LogUtils.info("UpgradeManager", "file uriForFile." + uri.getPath());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return;
        }
        LogUtils.info("UpgradeManager", "apk file not exists");
    }

    private void initUpgradeManager() {
        upgradeManager = NubiaUpgradeManager.getInstance(context,
                "YOUR_APP_KEY", "YOUR_APP_SECRET");
        upgradeManager.debug(false);
        NuLog.debug(true);

        NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
        builder.setAllowMobileNetwork(true);
        builder.setDownloadRunMode(new RunMode.ForegroundRunMode(R.drawable.nubia_fit_logo,
                FitAppApplication.getInstance().getApplicationContext()
                        .getString(R.string.app_name)));
        builder.setInstallRunMode(new RunMode.ForegroundRunMode(R.drawable.nubia_fit_logo,
                FitAppApplication.getInstance().getApplicationContext()
                        .getString(R.string.app_name)));
        configuration = builder.build();
        upgradeManager.setConfiguration(configuration);
        upgradeManager.addDownLoadListener(new DownloadListener());
    }

    private class VersionListener implements IGetVersionListener {
        @Override
        public void onError(int i) {
            showErrorMessage(i);
            if (listener != null) {
                listener.onUpgradeError();
            }
        }

        @Override
        public void onGetNewVersion(VersionData mData) {
            LogUtils.info("UpgradeManager", "get server data = " + mData.toString());
            versionData = mData;
            if (listener != null) {
                listener.onUpgradeReady(mData.getVersion());
            }
        }
        @Override
        public void onGetNoVersion() {
            LogUtils.info("UpgradeManager", "on Get No Version ");
            if (listener != null) {
                listener.onNoUpgrade();
            }
        }
    }

    public void checkForUpdate() {
        LogUtils.info("UpgradeManager", "get server version");
        upgradeManager.getVersion(context, new VersionListener());
    }

    private class DownloadListener implements IDownLoadListener {
        @Override
        public void onStartDownload() {
            LogUtils.info("UpgradeManager", "onStartDownload");
            showProgressNotification();
        }

        @Override
        public void onDownloadProgress(int i) {
            LogUtils.info("UpgradeManager", "on Download Progress = " + i);
            if (notificationBuilder == null) {
                return;
            }

            notificationBuilder.setProgress(100, i, false)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(i + context.getString(R.string.percent));

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(3,
                    notificationBuilder.build());
        }

        @Override
        public void onDownloadComplete(String filePath) {
            installDownloadedApk(filePath);
        }

        @Override
        public void onDownloadError(int i) {
            showErrorMessage(i);
            SystemUtils.showToast(i == 1002 ?
                    context.getString(R.string.download_upgrade) :
                    context.getString(R.string.download_app_version));
        }

        @Override
        public void onResumeDownload() {
            LogUtils.info("UpgradeManager", "onResumeDownload");
        }

        @Override
        public void onDownloadPause() {
            LogUtils.info("UpgradeManager", "onDownloadPause");
        }
    }

    public void showErrorMessage(int errorNo) {
        String errorMessage = "unknow error.";
        switch (errorNo) {
            case 1000:
                errorMessage = "network not connected.";
                break;
            case 1001:
                errorMessage = "network error.";
                break;
            case 1002:
                errorMessage = "upgrading now.";
                break;
            case 1003:
                errorMessage = "download url null.";
                break;
            case 1006:
                errorMessage = "upgrade prepare.";
                break;
            case 1007:
                errorMessage = "no memory space.";
                break;
            case 1008:
                errorMessage = "file system error.";
                break;
            case 2005:
                errorMessage = "download url past due.";
                break;
            case 2004:
                errorMessage = "upgrade server busy.";
                break;
        }
        LogUtils.info("UpgradeManager", errorMessage);
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public void installDownloadedApk(String apkPath) {
        String upgradeMsg = "VersionData is null";
        if (versionData != null) {
            if (upgradeManager.isApkExist(versionData)) {
                installApk(apkPath);
                upgradeMsg = "start Upgrade Install";
            } else {
                return;
            }
        }
        LogUtils.info("UpgradeManager", upgradeMsg);
    }

    public void startDownload() {
        LogUtils.info("UpgradeManager", "start Apk Down");
        if (versionData != null) {
            upgradeManager.startDownload(context, versionData);
        }
    }

    private void showProgressNotification() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("cn.dradaria.fitapp.notification",
                            "fitapp.notification",
                            NotificationManager.IMPORTANCE_LOW));
            notificationBuilder =
                    new Notification.Builder(context, "cn.dradaria.fitapp.notification");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        notificationBuilder.setSmallIcon(R.drawable.nubia_fit_logo)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis());

        notificationManager.notify(3,
                notificationBuilder.build());
    }

    public void clearListener(){
        listener = null;
    }
}
