/*
 * Drives the online ringtone screen: it checks a requested ring against the download database,
 * starts or resumes its download, listens for its final status and reports each outcome to the
 * ResultView. A request passes through downloadRingIfAllowed, which checks the network and the
 * mobile-data setting, then startDownload and checkRingStatus, whose asynchronous database
 * callback chooses what to do from the stored status. downloadObservers and downloadBeans are both
 * keyed by ring URL. The first holds the listener registered with DownloadComponent, and the
 * second holds the bean that DownloadStatusObserver reads back when a final status arrives.
 * register and unregister bracket EventBus delivery of local-ring results, and unregister also
 * drops every listener and cached bean.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.ui.viewinterface.ResultView;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.PathManager;
import cn.dradaria.thememanager.util.RingtoneUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 类描述：在线铃声Presenter类
 */
public class OnlineRingPresenter implements Presenter {
    /**
     * Used for PathManager, DownloadComponent, DownloadDbManager and the network checks.
     */
    private Context context;

    private ResultView view;

    private static final String TAG = "OnlineRingPresenter";

    /**
     * At most one listener per ring URL: registerDownloadingObserver returns early when the key
     * already exists, and DownloadStatusObserver removes the entry once a final status arrives.
     */
    private Map<String, DownloadCallback> downloadObservers = new ConcurrentHashMap<String, DownloadCallback>(); // 注册下载的监听器

    /**
     * Filled by checkRingStatus and loadDownloadingData. DownloadStatusObserver reads the bean
     * stored here to get the md5 and file name it passes to the view.
     */
    private Map<String, DownloadBean> downloadBeans = new ConcurrentHashMap<String, DownloadBean>(); // 下载的缓存

    public OnlineRingPresenter(Context context, ResultView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 判断铃声的下载状态
     *
     * @param status 下载状态
     * @return 是否在下载中
     */
    private boolean isDownloadingStatus(int status) {
        // Only 2, 8 and 3 count as in progress. loadDownloadingData queries the same three values,
        // so the two lists have to change together.
        return (status == 2 || status == 8
                || status == 3);
    }

    /**
     * 获取下载铃声的状态
     *
     * @param resNo    铃声的编号
     * @param ringUrl  铃声的Url
     * @param ringName 铃声的名字
     * @param ringSize 铃声的大小
     */
    private void checkRingStatus(final String resNo, final String ringUrl, final String ringName,
            final String ringSinger, final int ringSize, final int ringTime) {
        ThemeLog.debug(TAG, "requestRingStatus   url:" + ringUrl);
        // Runs once the URL lookup in the download database completes, so every branch below
        // happens asynchronously after checkRingStatus has returned.
        DownloadDbManager.DownloadBeanCallback callback = new DownloadDbManager.DownloadBeanCallback() {

            @Override
            public void onBeanLoaded(DownloadBean downloadBean) {
                DownloadBean bean = downloadBean;
                if (bean != null) {

                    int status = bean.getStatus();

                    // A ring that is already downloading is reported with flag 1, and nothing else
                    // is done. No second listener or download is created, and onRingReady is not
                    // called.
                    if (isDownloadingStatus(status)) {
                        view.onRingExists(resNo, ringName, 1);
                        return;
                    } else if (400 == status) {
                        return;
                    } else {
                        // Any other stored status resumes the existing record. The listener is
                        // attached and the bean is cached so that DownloadStatusObserver can map
                        // this URL back to the ring.
                        registerDownloadingObserver(ringUrl);
                        saveDownloadBean(bean);
                        downloadBeans.put(ringUrl, bean);
                    }
                } else {
                    registerDownloadingObserver(ringUrl);

                    // The temp name is built as name_resNo plus the URL's extension plus .tmp. For
                    // example, name "Rain", resNo "R1" and a URL ending in "/a.mp3" give the
                    // ringtone dir followed by "Rain_R1.mp3.tmp".
                    final String filePath = PathManager.getInstance(context).getDirPath(
                            PathManager.FileCategory.RINGTONES)
                            + ringName + "_" + resNo + ringUrl.substring(ringUrl.lastIndexOf('.')) + ".tmp";
                    ThemeLog.debug(TAG, "onGetDownloadBean addDownload , tmpFilePath = " + filePath);

                    // A leftover file with the same temp name is deleted before the new download
                    // is queued.
                    File f = new File(filePath);
                    if (f.exists()) {
                        ThemeLog.debug(TAG, "addDownload file not exist");
                        f.delete();
                    }

                    // Every request value goes into the ResourceItem. The cached bean is then
                    // built from that same item, so it carries the same URL and fields.
                    ResourceItem ringItem = new ResourceItem();
                    ringItem.setResNo(resNo);
                    ringItem.setRingUrl(ringUrl);
                    ringItem.setName(ringName);
                    ringItem.setSinger(ringSinger);
                    ringItem.setRingSize(ringSize);
                    ringItem.setDuration(ringTime);
                    DownloadComponent.getInstance(context).addDownload(ringItem);
                    downloadBeans.put(ringUrl, DownloadUtil.createDownloadBean(ringItem));
                }
                // Reached only for the resumed and the newly queued cases. The in-progress case
                // and status 400 have already returned.
                view.onRingReady(resNo, ringName);
            }
        };
        DownloadDbManager.getInstance(context).getDownloadBeanByUrl(ringUrl, callback);
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * 保存文件信息
     *
     * @param downloadBean ：文件信息
     */
    public void saveDownloadBean(DownloadBean downloadBean) {
        // Hands an existing record back to DownloadComponent to continue.
        DownloadComponent.getInstance(context).resumeDownloadBean(downloadBean);
    }

    /**
     * 注册下载监听
     *
     * @param url ：文件地址
     */
    public void registerDownloadingObserver(String url) {

        // An empty URL, or a URL that already has a listener, is skipped with the same log line.
        // Repeated calls for one URL therefore leave exactly one listener registered.
        if (TextUtils.isEmpty(url) || downloadObservers == null || downloadObservers.containsKey(url)) {
            ThemeLog.infoAlways(TAG, "registerDownloadingObserver url is null or map not containsKey");
            return;
        }

        // DownloadStatusObserver holds this presenter through a WeakReference, so the listener
        // kept by the DownloadComponent singleton does not itself keep the presenter reachable.
        DownloadCallback observer = new DownloadStatusObserver(this);
        downloadObservers.put(url, observer);
        DownloadComponent.getInstance(context).addListener(observer, url);
    }

    /**
     * Offline shows the network error. Connected on mobile data with mobile downloads switched off
     * hands all six request values to the dialog. Otherwise the download starts at once.
     */
    public void downloadRingIfAllowed(String resNo, String ringUrl, String ringName, String ringSinger,
            int ringSize, int ringTime) {
        if (NetworkUtils.isNetworkConnected(context)) {
            if (isMobileDownloadForbidden()) {
                view.showMobileDownloadDialog(resNo, ringUrl, ringName, ringSinger, ringSize, ringTime);
            } else {
                startDownload(resNo, ringUrl, ringName, ringSinger, ringSize, ringTime);
            }
        } else {
            view.showNetworkError();
        }
    }

    @Override
    public void unregister() {
        // EventBus is dropped first, then every download listener, then the bean cache. After this
        // call, no callback here reaches the view.
        EventBus.getDefault().unregister(this);
        unregisterAllObservers();
        if (downloadBeans != null) {
            downloadBeans.clear();
        }
    }

    /**
     * 反注册监听
     *
     * @param url ：文件地址
     */
    public void unregisterDownloadingObserver(String url) {
        if (TextUtils.isEmpty(url) || downloadObservers == null || !downloadObservers.containsKey(url))
            return;

        // The stored listener instance is the one removed, because it is the one addListener
        // received for this URL.
        DownloadComponent.getInstance(context).removeListener(downloadObservers.get(url), url);

        downloadObservers.remove(url);
    }

    /**
     * 开始下载铃声
     *
     * @param resNo    ：文件编号
     * @param ringUrl  ：文件地址
     * @param ringName ：文件名称
     */
    public void startDownload(String resNo, String ringUrl, String ringName, String ringSinger, int ringSize,
            int ringTime) {
        ThemeLog.infoAlways(TAG, "startDownload");
        // Does no network or mobile-data check of its own; only downloadRingIfAllowed does.
        checkRingStatus(resNo, ringUrl, ringName, ringSinger, ringSize, ringTime);
    }

    /**
     * 加载正在下载的铃声数据
     */
    public void loadDownloadingData() {
        // Builds the selection "status in (3, 2, 8) and type = 1", which matches the statuses
        // isDownloadingStatus treats as in progress.
        StringBuilder selection = new StringBuilder();
        selection.append("status" + " in (")
                .append(3 + ", " + 2 + ", " + 8 + ")")
                .append(" and ").append("type").append(" = " + 1);
        DownloadDbManager.getInstance(context).queryAsync(null, selection.toString(), null,
                new DownloadDbManager.CursorCallback() {
                    @Override
                    public void onCursorLoaded(Cursor cursor) {
                        if (cursor != null && cursor.getCount() > 0) {
                            ThemeLog.verbose(TAG, cursor.getCount() + " query downloading data");
                            List<DownloadBean> list = DownloadUtil.createDownloadBeans(cursor);
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // Each in-progress row is cached by its file URL and gets a
                                    // listener so that its final status is handled. The view is
                                    // told its file md5, which downloads store in place of resNo.
                                    downloadBeans.put(list.get(i).getFileUrl(), list.get(i));
                                    registerDownloadingObserver(list.get(i).getFileUrl());
                                    view.showDownloadingRing(list.get(i).getFileMd5());
                                }
                            }
                        } else {
                            ThemeLog.verbose(TAG, cursor == null ? "loadDownloadingData  cursor is null"
                                    : "loadDownloadingData  cursor.count is 0. count:" + cursor.getCount());
                        }
                        // The cursor is closed on both branches once the beans have been built
                        // from it.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });
    }

    /**
     * 加载铃声本地的数据
     */
    public void loadLocalRings() {
        // The result arrives asynchronously through EventBus at onGetLocalRings or
        // onGetLocalRingsError.
        LocalRingCollection.getLocalRingList("OnlineRingPresenterGetLocalRings" + this.toString());
    }

    /**
     * 判断是否是移动网络
     *
     * @return
     */
    public boolean isMobileDownloadForbidden() {
        // Downloading is blocked only when the "mobile_download_on_off" preference is false (an
        // unset preference reads as false) and the network is mobile. For example, an unset
        // preference on mobile gives true, while setting it to true gives false on any network.
        return !ThemePreferences.getInstance().getBoolean("mobile_download_on_off", false)
                && NetworkUtils.isMobileNetwork(context);
    }

    /**
     * 反注册所有下载监听
     */
    public void unregisterAllObservers() {
        if (downloadObservers != null) {
            // Each stored listener is removed from DownloadComponent under its URL before the map
            // is cleared.
            for (String url : downloadObservers.keySet()) {
                DownloadComponent.getInstance(context).removeListener(downloadObservers.get(url), url);
            }
            downloadObservers.clear();
        }
    }

    /**
     * 加载数据回调（异步操作）
     *
     * @param localRingCollection
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "OnlineRingPresenterGetLocalRings")
    public void onGetLocalRings(LocalRingCollection localRingCollection) {

        // A null or empty collection shows nothing and reports no error.
        if (localRingCollection != null && localRingCollection.getDataCollection() != null
                && localRingCollection.getDataCollection().size() > 0) {

            String json = RingtoneUtil.toRingJson(localRingCollection.getDataCollection());
            view.showLocalRings(json);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "OnlineRingPresenterGetLocalRings")
    public void onGetLocalRingsError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onGetLocalRingsError Error " + errorCode.getValue());
        view.showLocalRingsError();
    }

    /**
     * Despite its name, onError receives every status change for one URL. Only the statuses that
     * end a download touch the presenter: 400 gives result 2, and the listed group gives result 0.
     * Every other status returns untouched.
     */
    private static class DownloadStatusObserver implements DownloadCallback {
        private WeakReference<OnlineRingPresenter> presenterRef;

        public DownloadStatusObserver(OnlineRingPresenter presenter) {
            presenterRef = new WeakReference<OnlineRingPresenter>(presenter);
        }

        @Override
        public void onError(String url, int status) {
            ThemeLog.debug(TAG, "onDownloadStatusChanged  url:" + url + ", status:" + status);

            // Once the presenter has been collected, status changes are ignored.
            if (presenterRef.get() == null) {

                return;
            }

            DownloadBean bean = presenterRef.get().downloadBeans.get(url);

            int result = -1;
            // For example, status 400 sets result 2, then the listener is unregistered, the bean
            // is dropped and onRingDownloadFinished receives the md5, the name and 2. Status 7 is
            // only logged, so its listener stays registered.
            switch (status) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 10:
            case 201:
            case 202:
            case 204:
                // no need to process as no status we care about
                return;
            case 7:
                ThemeLog.debug(TAG, "onDownloadStatusChanged  url:" + url + ", DOWNLOAD_SUCCESS:" + status);
                return;
            case 400: {

                ThemeLog.debug(TAG, "onDownloadStatusChanged  url:" + url + ", IMPORT_SUCCESSFUL:" + status);
                result = 2;
                break;
            }
            case 4:
            case 5:
            case 6:
            case 9:
            case 12:
            case 200:
            case 203:
            case 205:
            case 401: {

                ThemeLog.infoAlways(TAG, "onDownloadStatusChanged url: status: " + status);
                result = 0;
                break;
            }
            default:
                return;

            }
            // The listener and cached bean are removed before the view callback, so a later
            // request for the same URL can register afresh.
            presenterRef.get().unregisterDownloadingObserver(url);
            presenterRef.get().downloadBeans.remove(url);

            String resNo = bean.getFileMd5(); // 下载重利用resNo保存fileMd5
            String ringName = bean.getFileName(); // 下载重利用ringName保存fileName
            presenterRef.get().view.onRingDownloadFinished(resNo, ringName, result);
        }

        /**
         * Progress updates are ignored; the view hears only the final result.
         */
        @Override
        public void onProgress(String url, float percent, float transferedSize, long speed) {
        }
    }
}
