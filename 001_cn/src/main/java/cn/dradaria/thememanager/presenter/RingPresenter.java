/*
 * Plays ringtone previews and downloads ringtones, reporting both to an ItemCallbackView.
 * requestRing checks the network and the mobile-data setting. downloadRing then looks up any
 * stored DownloadBean for the ring URL asynchronously and either follows an active download,
 * resumes a stored one or starts a fresh one. Two concurrent maps keyed by URL are shared with the
 * nested DownloadObserver: one holds the listener registered with DownloadComponent, and the other
 * holds the bean whose md5 and file name the observer reports to the view. unregister removes
 * every tracked listener and clears the beans, while the player is freed separately through
 * releaseModel.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.business.RingAudioPlayer;
import cn.dradaria.thememanager.model.business.RingtoneModel;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.ui.viewinterface.ItemCallbackView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.PathManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RingPresenter implements Presenter {

    /**
     * Holds one DownloadCallback per URL; registerDownloadObserver refuses a URL that is already
     * present, so this presenter never adds a second listener for the same URL.
     */
    private Map<String, DownloadCallback> downloadObservers;

    /**
     * Holds one bean per URL, which DownloadObserver reads on each progress or status callback to
     * get the md5 and name. An entry is removed when onError gets 400 or a status from its failure
     * group, or when the presenter unregisters.
     */
    private Map<String, DownloadBean> downloadBeans;

    private ItemCallbackView view;

    private Context context;

    private RingtoneModel ringModel;

    public RingPresenter(Context context, ItemCallbackView view) {
        this.downloadObservers = new ConcurrentHashMap<>();
        this.downloadBeans = new ConcurrentHashMap<>();
        this.context = context;
        this.view = view;
        ringModel = new RingtoneModel(context);
        // The view receives 2 with the url while preparing, 1 with the url while playing, and 0
        // with a null url for start, complete or failed.
        ringModel.setPlayerListener(new RingAudioPlayer.PlayerListener() {
            @Override
            public void onPrepare(String downloadUrl) {
                view.updatePlayState(downloadUrl, 2);
            }

            @Override
            public void onPlaying(String downloadUrl) {
                view.updatePlayState(downloadUrl, 1);
            }

            @Override
            public void onComplete() {
                view.updatePlayState(null, 0);
            }

            @Override
            public void onError() {
                view.updatePlayState(null, 0);
            }

            @Override
            public void onStart() {
                view.updatePlayState(null, 0);
            }
        });
    }

    /**
     * Statuses 2, 3 and 8 make downloadRing follow the existing download instead of resuming or
     * restarting it.
     */
    private boolean isDownloadActive(int status) {
        return status == 2 || status == 8 || status == 3;
    }

    private void downloadRing(final ResourceItem resourceItem) {
        final String resNo = resourceItem.getResNo();
        final String name = resourceItem.getName();
        final String url = resourceItem.getRingUrl();
        DownloadDbManager.DownloadBeanCallback callback = new DownloadDbManager.DownloadBeanCallback() {

            @Override
            public void onResult(DownloadBean downloadBean) {
                if (null != downloadBean) {
                    int status = downloadBean.getStatus();
                    ThemeLog.infoAlways("BaseRingPresenter", "onGetDownloadBean status = " + status);
                    // An observer is registered on this path so later progress and the result
                    // reach the view.
                    if (isDownloadActive(status)) {
                        // 已经在下载了,直接显示进度
                        registerDownloadObserver(url);
                        downloadBeans.put(url, downloadBean);
                        // Shows progress state 1 at 0 and returns early, so notifyStartDownload is
                        // skipped for a download that is already under way.
                        view.refreshDownloadStatus(resNo, name, 1, 0f);
                        return;
                    }
                    // 400 is the same status the observer logs as IMPORT_SUCCESSFUL; here it ends
                    // the callback without any view update.
                    if (400 == status) {
                        return;
                    }
                    // For any other stored status, the code listens on the URL, hands the stored
                    // bean back to DownloadComponent through pauseDownload and keeps it for the
                    // observer before notifyStartDownload runs.
                    registerDownloadObserver(url);
                    pauseDownload(downloadBean);
                    downloadBeans.put(url, downloadBean);
                } else {
                    // 如果数据库没有,则重新下载
                    registerDownloadObserver(url);
                    // The temporary path is the ringtone directory + name + "_" + resNo + the
                    // URL's extension + ".tmp"; for example, name Bell, resNo 42 and a URL ending
                    // in a.mp3 give <dir>Bell_42.mp3.tmp. The URL must contain a '.' for the
                    // extension to be cut out.
                    String tmpFilePath = PathManager.getInstance(context).getDirPath(PathManager.FileCategory.RINGTONES) + name + "_"
                            + resNo + url.substring(url.lastIndexOf('.')) + ".tmp";
                    ThemeLog.debug("BaseRingPresenter", "onGetDownloadBean addDownload , tmpFilePath = " + tmpFilePath);
                    File tmpFile = new File(tmpFilePath);
                    // Any leftover file at that temporary path is deleted before addDownload is
                    // called.
                    if (tmpFile.exists()) {
                        ThemeLog.debug("BaseRingPresenter", "addDownload file not exist");
                        tmpFile.delete();
                    }
                    DownloadComponent.getInstance(context).addDownload(resourceItem);
                    downloadBeans.put(url, DownloadUtil.createDownloadBean(resourceItem));
                }
                view.notifyStartDownload(resNo, name);
            }

        };
        DownloadDbManager.getInstance(context).getDownloadBeanByUrl(url, callback);
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Forwards the stored bean to DownloadComponent.resumeDownloadBean; downloadRing calls it for
     * stored beans whose status is neither active nor 400.
     */
    public void pauseDownload(DownloadBean downloadBean) {
        DownloadComponent.getInstance(context).resumeDownloadBean(downloadBean);
    }

    public void applyRing(ResourceItem item) {
        ringModel.play(item);
    }

    public void registerDownloadObserver(String url) {
        // Ignores an empty URL or one that is already observed; otherwise it creates a
        // DownloadObserver holding only a weak link back here and registers it with
        // DownloadComponent for that URL.
        if (!TextUtils.isEmpty(url) && null != downloadObservers && !downloadObservers.containsKey(url)) {
            DownloadObserver downloadObserver = new DownloadObserver(this);
            downloadObservers.put(url, downloadObserver);
            DownloadComponent.getInstance(context).addListener(downloadObserver, url);
        } else {
            ThemeLog.infoAlways("BaseRingPresenter", "registerDownloadingObserver url is null or map not containsKey");
        }
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        unregisterAllObservers();
        if (downloadBeans != null) {
            this.downloadBeans.clear();
        }
    }

    public void requestRing(ResourceItem item) {
        // Without a network the failure is reported with the NO_NETWORK code and a toast is shown.
        // On mobile data with the setting off, the view is asked to confirm first; in every other
        // case the download starts directly.
        if (NetworkUtils.isNetworkConnected(context)) {
            if (isMobileDownloadDisabled()) {
                view.showConfirmDownloadDialog(item);
            } else {
                startDownload(item);
            }
        } else {
            BigDataReporter.reportResDownloadFailed(item.putResSetInfoAndResInfo2Map(), FailureCodes.DownloadFailureCode.NO_NETWORK);
            ToastUtils.showToast(R.string.network_disable_update);
        }
    }

    public void unregisterDownloadObserver(String url) {
        // Removes the listener from DownloadComponent before dropping it from the map, because the
        // map entry is the only reference this presenter keeps to it.
        if (!TextUtils.isEmpty(url) && null != downloadObservers && downloadObservers.containsKey(url)) {
            DownloadComponent.getInstance(context).removeListener(downloadObservers.get(url), url);
            downloadObservers.remove(url);
        }
    }

    public void releaseModel() {
        ringModel.release();
    }

    public void startDownload(ResourceItem item) {
        ThemeLog.infoAlways("BaseRingPresenter", "startDownload");
        downloadRing(item);
    }

    public boolean isMobileDownloadDisabled() {
        // True only on a mobile network while the "mobile_download_on_off" preference is false or
        // unset; on a non-mobile network this is false.
        return !ThemePreferences.getInstance().getBoolean("mobile_download_on_off", false) && NetworkUtils.isMobileNetwork(context);
    }

    public void unregisterAllObservers() {
        if (null != downloadObservers) {
            // Removes each listener from DownloadComponent by its URL, then empties the map so
            // that registerDownloadObserver can add fresh ones later.
            for (String url : downloadObservers.keySet()) {
                DownloadComponent.getInstance(context).removeListener(downloadObservers.get(url), url);
            }
            downloadObservers.clear();
        }
    }

    /**
     * Delivered on the main thread for every post with this tag (singlePost false) and forwarded
     * to onRingFileMissing.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "SetRingError_FileNotExist")
    public void onSetRingErrorFileNotExist(Object event) {
        onRingFileMissing();
    }

    public void onRingFileMissing() {

    }

    private static class DownloadObserver implements DownloadCallback {

        /**
         * A weak reference, so the listener held by DownloadComponent does not keep the presenter
         * alive; each callback returns early once it has been cleared.
         */
        private WeakReference<RingPresenter> presenterRef;

        public DownloadObserver(RingPresenter presenter) {
            this.presenterRef = new WeakReference<RingPresenter>(presenter);
        }

        @Override
        public void onProgress(String url, float count, float current, long speed) {
            ThemeLog.debug("BaseRingPresenter", "onDownloadProgressChanged fileSize: " + count + ", downloadSize: " + current);
            if (presenterRef.get() == null) {
                return;
            }
            DownloadBean downloadBean = presenterRef.get().downloadBeans.get(url);
            String resNum = downloadBean.getFileMd5();
            String name = downloadBean.getFileName();
            // Progress is current / count, so 250 of 1000 shows 0.25 with state 1; the bean's md5
            // and file name are passed as the resource number and name.
            presenterRef.get().view.refreshDownloadStatus(resNum, name, 1, current / count);
        }

        @Override
        public void onError(String url, int status) {
            ThemeLog.debug("BaseRingPresenter", "onDownloadStatusChanged  url:" + url + ", status:" + status);
            if (presenterRef.get() == null) {
                return;
            }
            // The bean is read before any branch removes it from the map, so post4Download can
            // still name the resource.
            final DownloadBean downloadBean = presenterRef.get().downloadBeans.get(url);
            switch (status) {
                // These statuses are ignored, and 7 below is only logged; the view changes only
                // for 400 and the failure group.
                case 1:
                case 2:
                case 3:
                case 8:
                case 10:
                case 201:
                case 202:
                case 204:
                    return;
                case 7:
                    ThemeLog.debug("BaseRingPresenter", "onDownloadStatusChanged  url:" + url + ", DOWNLOAD_SUCCESS:" + status);
                    return;
                case 400:
                    ThemeLog.debug("BaseRingPresenter", "onDownloadStatusChanged  url:" + url + ", IMPORT_SUCCESSFUL:" + status);
                    // Drops the listener and the bean, then reports state 2 at full progress.
                    presenterRef.get().unregisterDownloadObserver(url);
                    presenterRef.get().downloadBeans.remove(url);
                    post4Download(downloadBean, 2, 1.0f);
                    return;
                case 4:
                case 5:
                case 6:
                case 9:
                case 200:
                case 203:
                case 205:
                case 401:
                    ThemeLog.infoAlways("BaseRingPresenter", "onDownloadStatusChanged url: status: " + status);
                    // Each of these statuses ends the download for this presenter: the listener
                    // and bean are dropped, and the view gets state 0 at progress 0.
                    presenterRef.get().unregisterDownloadObserver(url);
                    presenterRef.get().downloadBeans.remove(url);
                    post4Download(downloadBean, 0, 0f);
                    return;
                default:
                    return;
            }
        }

        private void post4Download(final DownloadBean downloadBean, final int uiTask, final float progress) {
            final String resNum = downloadBean.getFileMd5();
            final String name = downloadBean.getFileName();
            presenterRef.get().view.refreshDownloadStatus(resNum, name, uiTask, progress);
        }
    }
}
