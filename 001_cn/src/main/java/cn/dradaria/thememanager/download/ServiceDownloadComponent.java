/*
 * A concrete download component that sends each request to the bound download service or, when
 * service is null, works against the local download database and starts and binds DownloadService
 * with an intent carrying the request. addDownload validates its input, finds and creates the save
 * directory for the resource type, and builds the store path. It then queries the database by file
 * URL asynchronously and decides in the callback whether the download already exists, storage is
 * too low, or the download can be queued. Each outcome goes to the URL's listeners through
 * dispatchStatus with a numeric status; failures found before the query are also reported to
 * BigDataReporter with a failure code and shown as a toast.
 */
package cn.dradaria.thememanager.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.FailureCodes.DownloadFailureCode;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.PathManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.List;

public class ServiceDownloadComponent extends DownloadComponent {

    protected ServiceDownloadComponent(Context context) {
        super(context);
    }

    /**
     * Maps type 0 to 5 to the themes, ringtones, fonts, wallpapers, AOD and dial directories. Each
     * path is asked from PathManager while the cached field is empty and then reused, so type 5
     * returns dialDirectory on every later call. Any other type returns "", which ensureDirectory
     * rejects.
     */
    private String getDownloadDirectory(int type) {

        switch (type) {
            case 0:
                if (TextUtils.isEmpty(themesDirectory)) {
                    themesDirectory = PathManager.getInstance(context).getDirPath(PathManager.FileCategory.THEMES);
                }
                return themesDirectory;
            case 1:
                if (TextUtils.isEmpty(ringtonesDirectory)) {
                    ringtonesDirectory = PathManager.getInstance(context).getDirPath(PathManager.FileCategory.RINGTONES);
                }
                return ringtonesDirectory;
            case 2:
                if (TextUtils.isEmpty(fontsDirectory)) {
                    fontsDirectory = PathManager.getInstance(context).getDirPath(PathManager.FileCategory.FONTS);
                }
                return fontsDirectory;
            case 3:
                if (TextUtils.isEmpty(wallpapersDirectory)) {
                    wallpapersDirectory = PathManager.getInstance(context).getDirPath(PathManager.FileCategory.WALLPAPERS);
                }
                return wallpapersDirectory;
            case 4:
                if (TextUtils.isEmpty(aodDirectory)) {
                    aodDirectory = PathManager.getInstance(context).getDirPath(PathManager.FileCategory.AOD);
                }
                return aodDirectory;
            case 5:
                if (TextUtils.isEmpty(dialDirectory)) {
                    dialDirectory = PathManager.getInstance(context).getDirPath(PathManager.FileCategory.DIAL);
                }
                return dialDirectory;
        }
        return "";
    }

    /**
     * Returns false for an empty path. Otherwise it returns true when the directory exists or
     * mkdirs creates it, and false when creation fails.
     */
    private boolean ensureDirectory(String directory) {
        if (TextUtils.isEmpty(directory)) {
            return false;
        }
        File dir = new File(directory);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Works only when the source converts to a bean with a URL; otherwise it logs and returns
     * without telling listeners. When bound, the URL and statistics go to service.reportFinish.
     * When unbound, the local file and database row are removed through DownloadUtil.
     */
    @Override
    public void deleteDownload(Object object) {
        ThemeLog.debug("DownloadComponent", "deleteDownload(Object source)");
        final DownloadBean downloadBean = DownloadUtil.createDownloadBean(object);
        if (downloadBean == null) {
            ThemeLog.error("DownloadComponent", "deleteDownload error DownloadBean is null");
            return;
        }
        final String url = downloadBean.getFileUrl();
        if (TextUtils.isEmpty(url)) {
            ThemeLog.error("DownloadComponent", "deleteDownload error fileUrl is null");
            return;
        }
        if (service != null) {
            try {
                service.reportFinish(url, new StatisticsExtraData(downloadBean));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // The unbound path also needs the stored file path, because deletion works on the file
            // as well as the URL.
            String filePath = downloadBean.getStoreFilePath();
            if (TextUtils.isEmpty(filePath)) {
                ThemeLog.error("DownloadComponent", "deleteDownload error filePath is null");
                return;
            }
            DownloadDbManager.DeleteCallback deleteCallback = new DownloadDbManager.DeleteCallback() {

                @Override
                public void onDeleted(int id) {
                    // Runs only after the row is deleted: it reports the cancel and then
                    // dispatches status 9 to the URL's listeners.
                    BigDataReporter.reportResDownloadCancel(downloadBean.putResSetInfoAndResInfo2Map());
                    dispatchStatus(url, 9);
                }
            };
            DownloadUtil.deleteDownload(context, filePath, url, deleteCallback);
        }
    }

    /**
     * Returns null when the service is not bound or the remote call fails, so callers must handle
     * null as well as an empty list.
     */
    @Override
    public List<DownloadBean> getDownloads() {
        List<DownloadBean> downloadBeans = null;
        if (service != null) {
            try {
                downloadBeans = service.getDownloadList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return downloadBeans;
    }

    /**
     * The checks run in a fixed order: null source, bean conversion, empty URL, network, then save
     * directory. The first failure reports its failure code, shows a toast and returns. The last
     * two failures also dispatch 204 or 202, because only they have a URL that listeners can be
     * registered on.
     */
    @Override
    public void addDownload(Object object) {
        ThemeLog.debug("DownloadComponent", "addDownload");
        if (object == null) {
            ThemeLog.debug("DownloadComponent", "source == null");
            BigDataReporter.reportResDownloadFailed(null, DownloadFailureCode.DOWNLOAD_RESOURCE_IS_NULL);
            ToastUtils.showToast(R.string.download_fail);
            return;
        }
        final DownloadBean downloadBean = DownloadUtil.createDownloadBean(object);
        if (downloadBean == null) {
            ThemeLog.debug("DownloadComponent", "bean == null");
            BigDataReporter.reportResDownloadFailed(null, DownloadFailureCode.DOWNLOAD_BEAN_INVALID);
            ToastUtils.showToast(R.string.download_fail);
            return;
        }
        ThemeLog.debug("DownloadComponent", "addDownload DownloadBean = " + downloadBean.toString());
        if (TextUtils.isEmpty(downloadBean.getFileUrl())) {
            ThemeLog.debug("DownloadComponent", "url == null");
            BigDataReporter.reportResDownloadFailed(downloadBean.putResSetInfoAndResInfo2Map(), DownloadFailureCode.DOWNLOAD_FILE_URL_IS_NULL);
            ToastUtils.showToast(R.string.download_fail);
            return;
        }
        final String url = downloadBean.getFileUrl();
        if (!NetworkUtils.isNetworkConnected(context)) {
            BigDataReporter.reportResDownloadFailed(downloadBean.putResSetInfoAndResInfo2Map(), DownloadFailureCode.NO_NETWORK);
            ToastUtils.showToast(R.string.network_disable);
            dispatchStatus(url, 204);
            return;
        }
        int type = downloadBean.getType();
        String saveDirectory = getDownloadDirectory(type);
        if (!ensureDirectory(saveDirectory)) {
            BigDataReporter.reportResDownloadFailed(downloadBean.putResSetInfoAndResInfo2Map(), DownloadFailureCode.NO_SDCARD);
            ToastUtils.showToast(R.string.sdcard_not_exist);
            dispatchStatus(url, 202);
            return;
        }
        // The store path is the directory immediately followed by the save name; no separator is
        // added here.
        downloadBean.setSavePath(saveDirectory);
        String path;
        // Ringtones (type 1) keep the extension from the URL: everything from its last '.'. For
        // example, a URL ending in a.mp3 with save name rain gives the directory plus rain.mp3.
        if (1 == type) {
            String extension = url.substring(url.lastIndexOf('.'));
            path = saveDirectory + downloadBean.getSaveName() + extension;
        } else {
            path = saveDirectory + downloadBean.getSaveName();
        }
        downloadBean.setStoreFilePath(path);

        // Looks for an existing row for this URL, with the URL passed as a bound argument rather
        // than built into the SQL.
        String selection = "file_url = ?";
        String[] selectionArgs = new String[]{url};
        DownloadDbManager.getInstance(this.context).queryAsync(null, selection, selectionArgs, null, new DownloadDbManager.CursorCallback() {

            @Override
            public void onQueryComplete(Cursor cursor) {
                ThemeLog.debug("DownloadComponent", "addDownload onQueryComplete");
                File file = new File(downloadBean.getStoreFilePath());
                File tmpFile = new File(downloadBean.getStoreFilePath() + ".tmp");
                ThemeLog.info("DownloadComponent", "onQueryComplete tmp file exist? = " + tmpFile.exists());
                // Counts as already downloaded when the final file exists, or when a row exists
                // and the .tmp partial file exists. So a row with only the .tmp file present gives
                // status 11, while a .tmp file without a row lets the download start again.
                if (((cursor != null && cursor.getCount() > 0) && (file.exists() || tmpFile.exists())) || file.exists()) {
                    // The cursor is closed in both branches before any further work.
                    if (cursor != null) {
                        cursor.close();
                    }
                    ThemeLog.debug("DownloadComponent", "addDownload onQueryComplete download_exist");
                    // Ringtones get a toast that names the file; other types get the generic
                    // already-downloaded message.
                    if (1 == downloadBean.getType()) {
                        ToastUtils.showToast(downloadBean.getFileName() + " " + context.getResources().getString(R.string.ring_downloading_exist));
                    } else {
                        ToastUtils.showToast(R.string.download_exist);
                    }
                    dispatchStatus(downloadBean.getFileUrl(), 11);
                } else {
                    ThemeLog.info("DownloadComponent", "onQueryComplete tmp file exist? = " + tmpFile.exists());
                    if (cursor != null) {
                        cursor.close();
                    }
                    ThemeLog.verbose("DownloadComponent", downloadBean.getStoreFilePath() + " store path UI");
                    // Free space is checked only when the size is known (greater than 0). The size
                    // is cast to long and shifted right by 20, which divides by 2^20 and rounds
                    // down, so 5,242,880 becomes 5 and anything under 1,048,576 becomes 0. A
                    // failed check dispatches 201.
                    if (downloadBean.getFileSize() > 0 && !PathManager.getInstance(context).checkFreeSpace(saveDirectory, (long) downloadBean.getFileSize() >> 20)) {
                        ToastUtils.showToast(R.string.storage_not_enough);
                        dispatchStatus(downloadBean.getFileUrl(), 201);
                    } else {
                        // On a mobile network the bean is flagged with 1, and that flag travels to
                        // the service with the bean.
                        if (NetworkUtils.isMobileNetwork(context)) {
                            downloadBean.setAllowMobileDownload(1);
                        }
                        // When unbound, the whole request goes in the intent bundle: bean,
                        // statistics, trial flag from isSelected, and hue. Binding then sets
                        // service through onServiceConnected, so later calls go straight to the
                        // remote service.
                        if (service == null) {
                            ThemeLog.info("DownloadComponent", "mDownloadService is null bindToService:" + downloadBean.toString());
                            Intent intent = new Intent(context, DownloadService.class);
                            intent.setAction("cn.dradaria.thememanager.adddownload");
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.dradaria.thememanager.intent.extra.bundle.bean", downloadBean);
                            bundle.putParcelable("cn.dradaria.thememanager.intent.extra.bundle.statistics", new StatisticsExtraData(downloadBean));
                            bundle.putBoolean("cn.dradaria.thememanager.intent.extra.bundle.themeIsTrialed", downloadBean.isSelected());
                            bundle.putFloat("hue", downloadBean.getHue());
                            ThemeLog.debug("DownloadComponent", "addDownload hue2 = " + downloadBean.getHue());
                            intent.putExtra("cn.dradaria.thememanager.intent.extra.bundle", bundle);
                            CommonUtil.startAndBindService(context, serviceConnection, DownloadService.class, intent);
                        } else {
                            try {
                                ThemeLog.info("DownloadComponent", "mDownloadService is not null addDownload:" + downloadBean.getFileUrl());
                                service.addDownload(downloadBean);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Status 10 is dispatched in both branches, even when the remote
                        // addDownload call threw.
                        dispatchStatus(downloadBean.getFileUrl(), 10);
                    }
                }
            }
        });
    }

    /**
     * When bound, the URL is passed to service.removeDownload. When unbound, the database row is
     * set to 12 and listeners get 12; resumePausedBySystemDownloads later looks for rows with that
     * status.
     */
    @Override
    public void pauseDownload(String url) {
        if (service != null) {
            ThemeLog.verbose("DownloadComponent", "concrete download component, pauseDownload url:  " + url);
            try {
                service.removeDownload(url);
            } catch (RemoteException e) {
                ThemeLog.warnAlways("DownloadComponent", "pauseDownload error: " + e.getMessage());
            }
        } else {
            DownloadDbManager.getInstance(this.context).updateStatus(url, 12);
            dispatchStatus(url, 12);
        }
    }

    /**
     * When unbound, it counts rows with status 204, 5 or 6 and starts and binds the service with
     * the resume-network-error action only if at least one exists. When bound, it calls
     * service.pauseAll.
     */
    @Override
    public void resumeNetworkErrorDownloads() {
        if (service == null) {
            String[] projection = new String[]{"id"};
            // The selection is built only from integer constants, so no selection arguments are
            // passed.
            String selection = "status" + " in (" + 204
                    + ", " + 5
                    + ", " + 6 + ")";
            DownloadDbManager.getInstance(this.context).queryAsync(projection, selection, null, new DownloadDbManager.CursorCallback() {

                @Override
                public void onQueryComplete(Cursor cursor) {
                    if (cursor != null && cursor.getCount() > 0) {
                        ThemeLog.verbose("DownloadComponent", "resumeNetworkErrorDownload " + cursor.getCount());
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.setAction("cn.dradaria.thememanager.resumenetworkerrordownload");
                        CommonUtil.startAndBindService(context, serviceConnection, DownloadService.class, intent);
                    } else {
                        ThemeLog.verbose("DownloadComponent", "resumeNetworkErrorDownload 0");
                    }
                    // The cursor is closed whether or not any rows matched.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            });
        } else {
            try {
                service.pauseAll();
            } catch (RemoteException e) {
                ThemeLog.warnAlways("DownloadComponent", "resumeNetworkErrorDownload error: " + e.getMessage());
            }
        }
    }

    /**
     * Works only when the source converts to a bean with a URL. When bound, the URL and statistics
     * go to service.reportStart; when unbound, the row is set to status 4 and listeners are told
     * 4.
     */
    @Override
    public void pauseDownloadBean(Object object) {
        final DownloadBean downloadBean = DownloadUtil.createDownloadBean(object);
        if (downloadBean == null) {
            ThemeLog.error("DownloadComponent", "pauseDownload error DownloadBean is null");
            return;
        }
        final String url = downloadBean.getFileUrl();
        if (TextUtils.isEmpty(url)) {
            ThemeLog.error("DownloadComponent", "pauseDownload error fileUrl is null");
            return;
        }

        if (service != null) {

            ThemeLog.verbose("DownloadComponent", "concrete download component, pauseDownload url:  " + url);
            try {
                service.reportStart(url, new StatisticsExtraData(downloadBean));
            } catch (RemoteException e) {
                ThemeLog.warnAlways("DownloadComponent", "pauseDownload error: " + e.getMessage());
            }
        } else {
            DownloadDbManager.getInstance(this.context).updateStatus(url, 4);
            dispatchStatus(url, 4);
        }

    }

    /**
     * When unbound, it looks for rows with status 12, which pauseDownload writes while unbound,
     * and starts and binds the service if any exist. When bound, it calls
     * service.clearAllDownloads.
     */
    @Override
    public void resumePausedBySystemDownloads() {
        if (service == null) {
            String[] projection = new String[]{"id"};
            String selection = "status" + " in (" + 12 + ")";
            DownloadDbManager.getInstance(this.context).queryAsync(projection, selection, null, new DownloadDbManager.CursorCallback() {

                @Override
                public void onQueryComplete(Cursor cursor) {
                    if (cursor != null && cursor.getCount() > 0) {
                        ThemeLog.verbose("DownloadComponent", "resumePausedBySystemDownload " + cursor.getCount());
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.setAction("cn.dradaria.thememanager.resumepausedbysystemdownload");
                        CommonUtil.startAndBindService(context, serviceConnection, DownloadService.class, intent);
                    } else {
                        ThemeLog.verbose("DownloadComponent", "resumePausedBySystemDownload 0");
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            });
        } else {
            try {
                service.clearAllDownloads();
            } catch (RemoteException e) {
                ThemeLog.warnAlways("DownloadComponent", "resumeNetworkErrorDownload error: " + e.getMessage());
            }
        }
    }

    /**
     * Needs a source that converts to a bean with a URL, and a connected network; a missing
     * network shows a toast only, and listeners are not told. When unbound, the service is started
     * with the resume action, the URL and statistics; when bound, they go to service.reportPause.
     */
    @Override
    public void resumeDownloadBean(Object object) {
        if (object == null) {
            ThemeLog.error("DownloadComponent", "resumeDownload error source is null");
            return;
        }
        final DownloadBean downloadBean = DownloadUtil.createDownloadBean(object);
        if (downloadBean == null) {
            ThemeLog.error("DownloadComponent", "resumeDownload error DownloadBean is null");
            return;
        }
        final String url = downloadBean.getFileUrl();
        if (TextUtils.isEmpty(url)) {
            ThemeLog.error("DownloadComponent", "resumeDownload error fileUrl is null");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(R.string.network_disable);
            return;
        }
        if (service == null) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("cn.dradaria.thememanager.resumedownload");
            Bundle bundle = new Bundle();
            bundle.putCharSequence("cn.dradaria.thememanager.intent.extra.bundle.url", url);
            bundle.putParcelable("cn.dradaria.thememanager.intent.extra.bundle.statistics", new StatisticsExtraData(downloadBean));
            intent.putExtra("cn.dradaria.thememanager.intent.extra.bundle", bundle);
            CommonUtil.startAndBindService(context, serviceConnection, DownloadService.class, intent);
        } else {
            try {
                service.reportPause(url, new StatisticsExtraData(downloadBean));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
