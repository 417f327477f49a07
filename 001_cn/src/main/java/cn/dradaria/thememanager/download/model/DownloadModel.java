/*
 * Drives one download described by a DownloadBean. It finds or creates the FileDownloader
 * controller keyed by the bean's store path and URL, and through FileListener turns the
 * downloader's state changes, progress and errors into stored status codes. setStatus writes each
 * status to the bean, queues it in DownloadDbManager and notifies the DownloadService listener;
 * status 9 instead deletes the download first and notifies afterwards. Network errors go through
 * handleError, which waits 2500 ms on the main looper and then either retries once or stores a
 * final status. A finished download is passed to a handler chosen by resource type.
 */
package cn.dradaria.thememanager.download.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.thememanager.download.AodDownloadHandler;
import cn.dradaria.thememanager.download.DialDownloadHandler;
import cn.dradaria.thememanager.download.DownloadError;
import cn.dradaria.thememanager.download.DownloadService;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.FileDownloader;
import cn.dradaria.thememanager.download.FontDownloadHandler;
import cn.dradaria.thememanager.download.RingDownloadHandler;
import cn.dradaria.thememanager.download.DownloadSuccessHandler;
import cn.dradaria.thememanager.model.business.CampaignReportBusiness;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.NetworkReceiver;

import java.lang.ref.WeakReference;

public class DownloadModel {
    protected Context context;
    protected DownloadBean bean;
    protected FileDownloader.DownloadListener fileListener;
    protected DownloadService.DownloadListener statusListener;

    /**
     * Counts the automatic retries used since the last reset. retryDownload allows one, and
     * several listener states reset it to 0.
     */
    protected int retryCount = 0;
    public DownloadModel(DownloadBean bean, Context context) {
        this.bean = bean;
        this.context = context.getApplicationContext();
        // The listener is built once here, so addDownload and resumeDownload hand the same object
        // to FileDownloader.
        fileListener = new FileListener(this);

    }

    /**
     * Returns false and pauses the existing controller when the network type is 1, mobile download
     * is not allowed globally and the bean's own flag is 0. Any other combination returns true
     * without touching the controller.
     */
    private boolean checkAutoDownload() {
        int networkType = NetworkReceiver.getInstance().getNetworkType();
        if (networkType == 1
                && !NetworkReceiver.getInstance().isMobileDownloadAllowed()
                && getBean().getAllowMobileDownload() == 0) {
            FileDownloader.DownloadController controller = FileDownloader.getInstance().findController(bean.getStoreFilePath(), bean.getFileUrl());
            if (controller != null) {
                FileDownloader.getInstance().findController(bean.getStoreFilePath(), bean.getFileUrl()).pause(false);
            }
            return false;
        }
        return true;
    }

    /**
     * Pending delayed handling is cancelled first, so only the most recent error is acted on. For
     * bean type 1, status 205 is stored at once with no retry. Every other type waits 2500 ms and
     * reads the network type at that point.
     */
    private void handleError() {
        handler.removeCallbacksAndMessages(null);
        if (1 != bean.getType()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int networkType = NetworkReceiver.getInstance().getNetworkType();
                    // Status 205 is the fallback, and -1 marks that a retry started and nothing
                    // should be stored. Network type 0 stores 5. Type 2 retries once, otherwise
                    // keeps 205. Type 1 stores 6 unless mobile download is allowed, then retries
                    // like type 2. Any other type stores nothing.
                    int status = 205;
                    if (networkType == 0) {
                        status = 5;
                    } else if (NetworkReceiver.getInstance().getNetworkType() == 2) {
                        if (retryDownload()) {
                            status = -1;
                        }
                    } else if (NetworkReceiver.getInstance().getNetworkType() == 1) {
                        if (!NetworkReceiver.getInstance().isMobileDownloadAllowed() && getBean().getAllowMobileDownload() != 1) {
                            status = 6;
                        } else if (retryDownload()) {
                            status = -1;
                        }
                    } else {
                        status = -1;
                    }
                    ThemeLog.verbose("DownloadModel", "download model onError handle "
                            + status + " title " + getBean().getPrice());
                    // When a final status is stored, both the retry count and the bean's
                    // mobile-download permission are cleared before the status is written.
                    if (status != -1) {
                        retryCount = 0;
                        getBean().setAllowMobileDownload(0);
                        setStatus(status);
                    }
                }
            }, 2500);
        } else if (1 == bean.getType()){
            bean.setAllowMobileDownload(0);
            setStatus(205);
        }
    }

    /**
     * Trace: retryCount 0 becomes 1, the download resumes and the method returns true. The next
     * error finds retryCount 1, resets it to 0 and returns false, so each run of errors gets one
     * retry.
     */
    private boolean retryDownload() {
        if (retryCount >= 1) {
            ThemeLog.verbose("DownloadModel", "download model retry download fail " + retryCount + " title " + getBean().getPrice());
            retryCount = 0;
            return false;
        }
        ThemeLog.verbose("DownloadModel", "download model retry download suc " + retryCount + " title " + getBean().getPrice());
        retryCount++;
        resumeDownload();
        return true;
    }

    /**
     * Main-looper handler used by this class only to post the delayed error runnable;
     * handleMessage is empty because this class sends it no messages.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Dispatches to the success handler for types 0 to 5. Any other type runs no handler and keeps
     * THEME as the campaign resource type.
     */
    private void onDownloadSuccess() {
        int type = getBean().getType();
        ThemeDataTypes.ResourceType campaignResourceType = ThemeDataTypes.ResourceType.THEME;
        ThemeLog.debug("DownloadModel","onDownloadSuccess resourceType:"+ type);
        if (type == 0) {
            new DownloadSuccessHandler(this).onDownloadSuccess();
            campaignResourceType = ThemeDataTypes.ResourceType.THEME;
        } else if (type == 1) {
            new RingDownloadHandler(this).onDownloadSuccess();
            campaignResourceType = ThemeDataTypes.ResourceType.RINGTONE;
        } else if (2 == type) {
            new FontDownloadHandler(this).onDownloadSuccess();
            campaignResourceType = ThemeDataTypes.ResourceType.FONT;
        } else if (3 == type) {
            new WallpaperImporter(this).onDownloadSuccess();
            campaignResourceType = ThemeDataTypes.ResourceType.WALLPAPER;
        } else if (4 == type) {
            new AodDownloadHandler(this).onDownloadSuccess();
            campaignResourceType = ThemeDataTypes.ResourceType.AOD;
        } else if (5 == type) {
            new DialDownloadHandler(this).onDownloadSuccess();
            campaignResourceType = ThemeDataTypes.ResourceType.DIAL;
        }
        boolean isLotteryResource = getBean().isLottery();
        int payType = getBean().getPayType();
        int alreadyPurchase = getBean().getAlreadyPurchase();
        ThemeLog.debug("DownloadModel","resId = "+getBean().getNetId()+", isLottery = "+isLotteryResource+", payType = "+payType+", alreadyPurchase = "+alreadyPurchase);
        // Reports only lottery resources whose pay type is not 1 or that are already purchased. So
        // payType 1 with alreadyPurchase 0 skips the report, while payType 1 with alreadyPurchase
        // 1 sends it.
        if (isLotteryResource && (1 != payType || 1 == alreadyPurchase)){
            CampaignReportBusiness.reportDownload(getBean().getNetId(), campaignResourceType.getType());
        }
    }

    public DownloadBean getBean() {
        return bean;
    }


    protected void saveDownloadedSize(float downloadedSize) {
        DownloadDbManager.getInstance(context).updateDownloadedSize(getBean().getFileUrl(), downloadedSize);
    }

    /**
     * total is the full size and current the bytes so far; FileListener passes the downloader's
     * speed as used. The file size is persisted only while the bean still holds 0 or less, but the
     * downloaded size is queued for the database on every call.
     */
    public void onProgress(float total, float current, long used) {
        if (bean.getFileSize() <= 0) {
            saveFileSize(total);
        }
        bean.setDownloadedSize(current);
        bean.setFileSize(total);
        saveDownloadedSize(current);
        if (statusListener != null) {
            statusListener.onProgressChanged(bean.getFileUrl(), total, current, used);
        }
    }

    protected void saveStatus(int status) {
        DownloadDbManager.getInstance(context).updateStatus(getBean().getFileUrl(), status);
    }

    public void setStatusListener(DownloadService.DownloadListener listener) {
        this.statusListener = listener;
    }

    protected void insertDownload() {
        DownloadDbManager.getInstance(context).insert(getBean());
    }

    protected void saveFileSize(float size) {
        DownloadDbManager.getInstance(context).updateFileSize(getBean().getFileUrl(), size);
    }

    /**
     * The bean always takes the new status. Status 9 is not written with updateStatus: the files
     * and row are deleted through DownloadUtil, and the listener hears of it only from the delete
     * callback. Every other status is queued in the database and reaches the listener
     * synchronously, on whatever thread called setStatus.
     */
    public void setStatus(final int status) {
        bean.setStatus(status);
        if (status != 9) {
            saveStatus(status);
            if (statusListener != null) {
                ThemeLog.verbose("DownloadModel", "download service on status changed: " + status + ", " + Thread.currentThread().getName());
                statusListener.onStatusChanged(bean.getFileUrl(), status);
            } else {
                ThemeLog.verbose("DownloadModel", "download service on status changed null listener");
            }
        } else {
            DownloadDbManager.DeleteCallback callback = new DownloadDbManager.DeleteCallback() {
                @Override
                public void onDeleted(int deletedCount) {
                    if (statusListener != null) {
                        statusListener.onStatusChanged(bean.getFileUrl(), status);
                    }
                }
            };
            DownloadUtil.deleteDownload(context, getBean().getStoreFilePath(), getBean().getFileUrl(), callback);
        }
    }

    /**
     * Acts only when no controller exists for this store path and URL: it starts one and inserts
     * the row. If a controller already exists, nothing is started or inserted.
     */
    public void addDownload() {

        ThemeLog.verbose("DownloadModel","addDownload   storeFilePath: "+bean.getStoreFilePath()
        +",getFileUrl:"+bean.getFileUrl());
        if(FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()) == null) {
            ThemeLog.verbose("DownloadModel","addDownload   storeFilePath: "+bean.getStoreFilePath()+
                    " must be add to FileDownloader Task");
            FileDownloader.getInstance().startDownload(bean.getStoreFilePath(),bean.getFileUrl(),fileListener);
            insertDownload();
            return;
        }

        ThemeLog.verbose("DownloadModel","addDownload   storeFilePath: "+bean.getStoreFilePath()+
                " may be exitst in FileDownloader Task");

    }

    /**
     * Only restarts a controller that already exists. Unlike addDownload, it never creates one or
     * writes a row.
     */
    public void startDownload() {
        ThemeLog.verbose("DownloadModel","addDownload   storeFilePath: "+bean.getStoreFilePath()
                +",getFileUrl:"+bean.getFileUrl());
        if(FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()) != null) {
            ThemeLog.verbose("DownloadModel","addDownload   storeFilePath: "+bean.getStoreFilePath()+
                    " must be add to FileDownloader Task");
            FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()).start();
            return;
        }

        ThemeLog.verbose("DownloadModel","addDownload   storeFilePath: "+bean.getStoreFilePath()+
                " may be exitst in FileDownloader Task");
    }
    /**
     * Resumes the existing controller, or starts a new one with the same listener when none
     * exists. No row is inserted in either case.
     */
    public void resumeDownload() {
        if(FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()) != null) {
            FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()).resume();
            return;
        }

        FileDownloader.getInstance().startDownload(bean.getStoreFilePath(),bean.getFileUrl(),fileListener);
    }

    /**
     * Does nothing when no controller is registered for this store path and URL.
     */
    public void pauseDownload() {

        if(FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()) != null) {
            FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()).pauseNow();
        }

    }
    public void cancelDownload() {
        if(FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()) != null) {
            FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()).cancel(true);

        }
    }

    /**
     * Calls pause(false) and then resume on the same controller; without a controller it does
     * nothing.
     */
    public void resetDownload() {
        if(FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()) != null) {
            FileDownloader.getInstance().findController(bean.getStoreFilePath(), bean.getFileUrl()).pause(false);
            FileDownloader.getInstance().findController(bean.getStoreFilePath(), bean.getFileUrl()).resume();
        }
    }

    /**
     * With a controller, removal is left to controller.remove(true) and no status is set here.
     * Without one, the files and row are deleted and then setStatus(9) runs, which calls
     * DownloadUtil.deleteDownload a second time and notifies the listener from that second
     * callback.
     */
    public void removeDownload() {
        if(FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()) != null) {
            FileDownloader.getInstance().findController(bean.getStoreFilePath(),bean.getFileUrl()).remove(true);
            return;
        }
        DownloadDbManager.DeleteCallback callback = new DownloadDbManager.DeleteCallback() {
            @Override
            public void onDeleted(int deletedCount) {
                setStatus(9);
            }
        };
        DownloadUtil.deleteDownload(context, bean.getStoreFilePath(), bean.getFileUrl(), callback);
    }

    /**
     * Holds the model weakly, so once nothing else references the model it can be collected and
     * its later events are dropped.
     */
    private static class FileListener implements FileDownloader.DownloadListener {
        public WeakReference<DownloadModel> modelRef;

        public FileListener(DownloadModel model) {
            modelRef = new WeakReference<>(model);
        }

        @Override
        public void onStatusChanged(int status) {
            DownloadModel downloadModel = modelRef.get();
            if (downloadModel == null) {
                return;
            }
            // Map the downloader's state to the stored download status code
            switch (status) {
                case 0:
                    status = 1;
                    break;
                // Downloader state 1 is stored as 6 when checkAutoDownload refuses (and pauses),
                // and as 8 otherwise. retryCount is reset only if FileDownloader reports an active
                // download.
                case 1:
                    if (!downloadModel.checkAutoDownload()) {
                        status = 6;
                    } else {
                        status = 8;
                    }
                    if (FileDownloader.getInstance().hasActiveDownload()) {
                        downloadModel.retryCount = 0;
                        ThemeLog.verbose("DownloadModel", "download model has downloading item");
                    }
                    break;
                // State 2 maps to 2 unless checkAutoDownload refuses, which pauses the controller
                // and stores 6 instead.
                case 2:
                    if (!downloadModel.checkAutoDownload()) {
                        status = 6;
                        break;
                    }
                    status = 2;
                    break;
                case 3:
                    downloadModel.retryCount = 0;
                    status = 3;
                    break;
                case 4:
                    downloadModel.retryCount = 0;
                    status = 4;
                    break;
                // The success handlers run before setStatus(7), so they act before the status is
                // queued or announced.
                case 5:
                    ThemeLog.debug("DownloadModel", " FileDownloadListener STATUS_SUCCESS");
                    downloadModel.retryCount = 0;
                    status = 7;
                    downloadModel.onDownloadSuccess();
                    break;
                case 6:
                    // Status 9 routes setStatus into its deletion branch instead of a plain
                    // update.
                    status = 9;
                    break;
                case 8:
                    downloadModel.retryCount = 0;
                    status = 12;
                    break;
                // Unlisted states, such as 7, are passed on unchanged as the stored status.
                default:
                    break;
            }
            ThemeLog.verbose("DownloadModel", "download model status changed " + status + " title " + downloadModel.getBean().getPrice());
            downloadModel.setStatus(status);
        }

        @Override
        public void onProgress(long current, long all, long speed, String url) {
            DownloadModel downloadModel = modelRef.get();
            if (downloadModel == null) {
                return;
            }
            ThemeLog.verbose("DownloadModel", "download model onProgressChange " + all + " " + modelRef.get().getBean().getPrice());
            downloadModel.onProgress(all, current, speed);
        }

        @Override
        public void onError(DownloadError error) {
            DownloadModel downloadModel = modelRef.get();
            if (downloadModel == null) {
                return;
            }
            int status;
            ThemeLog.verbose("DownloadModel", "download model onError " + error + " title " + downloadModel.getBean().getPrice());
            // The bean's mobile-download permission is cleared for every error except the two
            // disconnect kinds. TIMEOUT_WRONG therefore clears it and still goes to handleError.
            if (error != DownloadError.NETWORK_DISCONNECT
                    && error != DownloadError.NO_CONNECT) {
                downloadModel.getBean().setAllowMobileDownload(0);
            }
            switch (error) {
                case NO_SD_CARD:
                    status = 202;
                    break;
                case SD_CARD_FULL:
                    status = 201;
                    break;
                case FILE_NOT_FOUND:
                case FILE_RANGE_WRONG:
                case AUTH_WRONG:
                case UNKNOW_WRONG:
                case TEMP_FILE_DELETED:
                    status = 205;
                    break;
                case NET_ERROR:
                    status = 204;
                    break;
                // These three store no status here; handleError decides after its delay, possibly
                // by retrying.
                case NETWORK_DISCONNECT:
                case NO_CONNECT:
                case TIMEOUT_WRONG:
                    downloadModel.handleError();
                    return;
                // Any other error returns without changing the status.
                default:
                    return;
            }
            downloadModel.setStatus(status);
        }
    }
}
