/*
 * Builds one list of AOD items for a screen from two sources: download records read from the
 * download database by type, and locally stored AOD entries loaded through an EventBus-delivered
 * collection. Each query clears its loaded flag when it starts and sets it when its result
 * arrives. The merged, sorted list reaches the adapter only when both flags are set. Content
 * observers on the AOD list URI and the download URI rerun the matching query, and one download
 * callback per file URL updates progress and state in the adapter. It also imports a local AOD
 * file into the database and deletes selected items.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.localfile.Md5Util;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodStyleExtraInfoBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalAodCollection;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.AodDetailActivity;
import cn.dradaria.thememanager.ui.adapter2.AodListAdapter;
import cn.dradaria.thememanager.ui.viewinterface.SelectionView;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyAodListPresenter implements Presenter {

    private static final String TAG = "MyAodListPresenter";
    private Activity activity;
    private SelectionView view;

    private AodListAdapter adapter;
    /**
     * Each flag is false while its query is running and true after its result, or its error, has
     * arrived. Example: the download observer fires and sets downloadingLoaded to false; the list
     * is refreshed when that cursor returns, because downloadedLoaded is still true from the
     * earlier load.
     */
    private boolean downloadingLoaded = false;
    private boolean downloadedLoaded = false;

    public MyAodListPresenter(Activity activity, SelectionView view) {
        this.activity = activity;
        this.view = view;
        // Created once and reused; refreshAodList replaces its items and sets it on the view
        // again.
        this.adapter = new AodListAdapter();
    }

    private void registerObserver(Context context) {
        // Both observers pass notifyForDescendants true, so changes under child URIs also trigger
        // a requery.
        context.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.aodListUri), true,
                aodObserver);
        context.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.downloadUri), true,
                downloadObserver);
    }

    private void unregisterObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(aodObserver);
        context.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    private void queryDownloadedAodList() {
        ThemeLog.debug(TAG, "queryDownloadedAodList");
        downloadedLoaded = false;
        LocalAodCollection.loadLocalAodList("EVENT_TAG_QUERY_DOWNLOADED_AOD_LIST"
                + MyAodListPresenter.this.toString());
    }

    private void queryDownloadingAodList() {
        ThemeLog.debug(TAG, "queryDownloadingAodList");
        downloadingLoaded = false;

        DownloadDbManager.getInstance(activity)
                .queryByType(4, new DownloadDbManager.CursorCallback() {
                    @Override
                    public void onQueryComplete(Cursor cursor) {
                        // Set before the cursor is checked, so a null or empty cursor still counts
                        // as a finished query.
                        downloadingLoaded = true;

                        // The old beans and callbacks are dropped before rebuilding.
                        // unregisterDownloadListeners walks downloadListeners, so it must run
                        // before that map is cleared, or the old callbacks would stay attached to
                        // DownloadComponent.
                        mDownloadBeanList.clear();
                        unregisterDownloadListeners();
                        downloadListeners.clear();
                        if (cursor != null && cursor.getCount() > 0) {
                            ThemeLog.debug(TAG, cursor.getCount()
                                    + " query downloading data");
                            ResWhereBean resWhereBean = new ResWhereBean("29");
                            // Replaces the list reference, which is then read by refreshAodList
                            // and registerDownloadListeners.
                            mDownloadBeanList = DownloadUtil.createDownloadBeans(cursor, resWhereBean);
                            registerDownloadListeners();
                        } else {
                            ThemeLog.infoAlways(TAG, cursor == null ? "queryDownloadingAodList cursor is null" : "queryDownloadingAodList count is 0");
                        }
                        if (cursor != null) {
                            // The cursor is closed here only after createDownloadBeans has read
                            // it.
                            cursor.close();
                        }
                        if (isAllLoaded()) {
                            refreshAodList();
                        }
                    }
                });
    }

    private void refreshAodList() {
        // A raw list because it mixes DownloadBean and LocalAod. Collections.sort uses their
        // natural ordering, so both types must be comparable with each other, or sort throws
        // ClassCastException.
        List dataList = new ArrayList<>();
        ThemeLog.debug(TAG, "mDownloadBeanList size = " + mDownloadBeanList.size());
        if (!mDownloadBeanList.isEmpty()) {
            dataList.addAll(mDownloadBeanList);
        }
        ThemeLog.debug(TAG, "mLocalAodList size = " + mLocalAodList.size());
        if (!mLocalAodList.isEmpty()) {
            dataList.addAll(mLocalAodList);
        }
        ThemeLog.debug(TAG, "localDataList size = " + dataList.size());
        Collections.sort(dataList);

        adapter.setItems(dataList);
        view.setAodAdapter(adapter);
        // An empty combined list shows the empty state; otherwise the loading indicator is hidden.
        if (!dataList.isEmpty()) {
            view.hideLoading();
        } else {
            view.showEmpty();
        }
    }

    private boolean isAllLoaded() {
        return downloadingLoaded && downloadedLoaded;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
        // Observers use the application context here, and unregister removes them with the same
        // context.
        registerObserver(activity.getApplicationContext());
    }

    public void openDetail(int pos) {
        // pos indexes the adapter's current sorted items, so it must come from the list most
        // recently set by refreshAodList.
        ResSortableBean item = (ResSortableBean) adapter.getItem(pos);
        if (item instanceof LocalAod) {
            LocalAod localAod = (LocalAod) item;
            // A local AOD whose id is 0 opens as an imported item; any other id opens as a
            // downloaded one.
            ThemeDataTypes.ThemeSource themeSource = localAod.getAodId() == 0
                    ? ThemeDataTypes.ThemeSource.IMPORT : ThemeDataTypes.ThemeSource.DOWNLOAD;
            AodDetailActivity.start(activity, themeSource, localAod);
        } else if (item instanceof DownloadBean) {
            // A download record opens the detail as an online item, built from the record's title,
            // net id and resource beans.
            DownloadBean downloadBean = (DownloadBean) item;
            AodBean aodBean = new AodBean();
            aodBean.setAodName(downloadBean.getTitle());
            aodBean.setAodId((int) downloadBean.getNetId());
            aodBean.setResInfoBean(downloadBean.getResInfoBean());
            aodBean.setResSetInfoBean(downloadBean.getResSetInfoBean());
            aodBean.setResWhereBean(downloadBean.getResWhereBean());
            AodDetailActivity.start(activity, ThemeDataTypes.ThemeSource.ONLINE, aodBean);
        }
    }

    public void importLocalAod(String localAodPath, int style) {
        view.showImportProgress();
        File localAodFile = new File(localAodPath);
        AodStyleExtraInfoBean aodExtraInfoBean2 = new AodStyleExtraInfoBean();
        // The file length in bytes is stored through setHue; a file that does not exist gives 0.
        aodExtraInfoBean2.setHue(localAodFile.length());
        String md5String = Md5Util.getFileMd5(localAodPath);
        // An empty MD5 stops the import before LocalFileManager is called and reports error code 6
        // to the view.
        if (TextUtils.isEmpty(md5String)) {
            ThemeLog.infoAlways(TAG, "importLocalTheme calculateMD5 error! md5String is null");
            view.showImportError(6);
            return;
        }
        aodExtraInfoBean2.setSourceMD5(md5String);
        aodExtraInfoBean2.setAodStyle(style);
        // The outcome comes back through importListener, which stores a successful import in the
        // local database.
        LocalFileManager.getInstance().importAod(localAodPath, aodExtraInfoBean2,
                importListener, true);
    }

    public void deleteSelected(Set<Object> objects) {
        // A null set is ignored without any callback to the view.
        if (objects != null) {
            ArrayList deleteList = new ArrayList<>(objects);
            DeleteManager.getInstance(activity).deleteAodList(deleteList, new DeleteManager.DeleteListener() {
                @Override
                public void onComplete() {
                    ThemeLog.debug(TAG, "delete aod list success");
                    view.onDeleteSuccess();
                }

                @Override
                public void onProgress(int total, int current) {

                }

                @Override
                public void onEmpty() {
                    ThemeLog.infoAlways(TAG, "delete list error");
                    view.onDeleteError();
                }
            });
        }
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        unregisterObserver(activity.getApplicationContext());
        // Also removes the download callbacks. downloadListeners itself is cleared at the start of
        // the next download query.
        unregisterDownloadListeners();
    }

    /**
     * Field initializers run before the constructor body, so these observers exist by the time
     * register registers them, even though they are declared below the constructor.
     */
    private AodDbObserver aodObserver = new AodDbObserver(new Handler(Looper.getMainLooper()), this);
    private DownloadDbObserver downloadObserver = new DownloadDbObserver(new Handler(Looper.getMainLooper()), this);
    /**
     * Replaced wholesale by each download query and merged into the list by refreshAodList.
     */
    private List<DownloadBean> mDownloadBeanList = new ArrayList<>();
    private List<LocalAod> mLocalAodList = new ArrayList<>();

    //BEGIN: File download
    private Map<String, DownloadCallback> downloadListeners = new HashMap<>();

    public void loadData() {
        // Both queries start together. Their order does not matter, because the list is built only
        // after both flags are set.
        queryDownloadedAodList();
        queryDownloadingAodList();
    }

    public void loadUsingAod() {
        String usingAodOnlinePath = SystemUtil.getAodFolderPath(activity);
        ThemeLog.debug(TAG, "queryUsingAod usingAodOnlinePath: " +
                usingAodOnlinePath);
        // The AOD folder path is handed to the adapter before the view redraws the list.
        adapter.setCurrentFilePath(usingAodOnlinePath);
        view.refreshList();
    }

    public void registerDownloadListeners() {
        for (DownloadBean bean : mDownloadBeanList) {
            // One new callback per bean, stored under the bean's file URL and added to
            // DownloadComponent for that URL.
            DownloadCallback downloadCallback = new DownloadStatusListener(this);
            downloadListeners.put(bean.getFileUrl(), downloadCallback);
            DownloadComponent.getInstance(activity.getApplicationContext())
                    .addListener(downloadCallback, bean.getFileUrl());
        }
    }

    public void unregisterDownloadListeners() {
        // Removes each stored callback from DownloadComponent but leaves the map unchanged;
        // callers clear it.
        for (String url : downloadListeners.keySet()) {
            DownloadComponent.getInstance(activity.getApplicationContext()).removeListener(downloadListeners.get(url), url);
        }
    }

    private LocalFileManager.AodImportListener importListener = new LocalFileManager.AodImportListener() {
        @Override
        public void onError(int errorCode) {
            view.showImportError(errorCode);
        }

        @Override
        public void onImported(LocalAod localAodBean) {
            // The imported AOD is written to the local database. Success is reported to the view,
            // and any database error is reported as import error code 9.
            LocalDatabaseManager.getInstance().insertAodWallpaper(localAodBean, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    view.onImportSuccess();
                }

                @Override
                public void onError(ResultCode resultCode, String md5String) {
                    view.showImportError(9);
                }
            });
        }
    };

    /**
     * Static and holding the presenter weakly, so the observer registered with the application
     * context's resolver holds no strong reference to the presenter. onChange runs on the main
     * looper and reruns the local AOD query.
     */
    private static class AodDbObserver extends ContentObserver {

        private WeakReference<MyAodListPresenter> presenterWeakReference;

        public AodDbObserver(Handler handler, MyAodListPresenter presenter) {
            super(handler);
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.debug(TAG, "AodDbObserver onChange selfChange = " + selfChange);
            // If the presenter has already been collected, the change is ignored.
            if (null == presenterWeakReference.get()) {
                return;
            }
            presenterWeakReference.get().queryDownloadedAodList();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true,
            tag = "EVENT_TAG_QUERY_DOWNLOADED_AOD_LIST")
    public void onQueryDownloadedAodListError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onQueryDownloadedAodListError errorCode: " + errorCode);
        // An error still counts as a finished query with an empty local list, so the download
        // records can still be shown.
        downloadedLoaded = true;
        mLocalAodList.clear();
        if (isAllLoaded()) {
            refreshAodList();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true,
            tag = "EVENT_TAG_QUERY_DOWNLOADED_AOD_LIST")
    public void onQueryDownloadedAodListSuccess(LocalAodCollection localAodCollection) {
        ThemeLog.debug(TAG, "onQueryDownloadedAodListSuccess");
        downloadedLoaded = true;
        mLocalAodList.clear();
        // A null or empty collection leaves mLocalAodList empty after the clear above.
        if (!(localAodCollection == null || localAodCollection.getDataCollection().isEmpty())) {
            mLocalAodList.addAll(localAodCollection.getDataCollection());
        }
        if (isAllLoaded()) {
            refreshAodList();
        }
    }

    /**
     * Same weak-reference pattern as AodDbObserver, but it reruns the download query, which also
     * rebuilds the download callbacks.
     */
    private static class DownloadDbObserver extends ContentObserver {

        private WeakReference<MyAodListPresenter> presenterWeakReference;
        public DownloadDbObserver(Handler handler, MyAodListPresenter presenter) {
            super(handler);
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.debug(TAG, "DownloadDbObserver onChange selfChange = " + selfChange);
            if (null == presenterWeakReference.get()) {
                return;
            }
            presenterWeakReference.get().queryDownloadingAodList();
        }
    }

    /**
     * Holds the presenter weakly so that a callback still registered with DownloadComponent does
     * not keep the presenter alive.
     */
    private static class DownloadStatusListener implements DownloadCallback {
        private WeakReference<MyAodListPresenter> presenterWeakReference;
        public DownloadStatusListener(MyAodListPresenter presenter) {
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public void onProgress(String url, float speed, float progress, long max) {
            if (null == presenterWeakReference.get()) {
                return;
            }
            // indexOfUrl returns a negative value for a URL not in the adapter; progress is then
            // skipped, but the list is still redrawn.
            int position = presenterWeakReference.get().adapter.indexOfUrl(url);
            if (position >= 0) {
                presenterWeakReference.get().adapter.setDownloadProgress(position, progress);
                presenterWeakReference.get().adapter.setDownloadSpeed(position, speed);
            }
            presenterWeakReference.get().view.refreshList();
        }

        @Override
        public void onError(String url, int errorCode) {
            ThemeLog.debug(TAG, "onDownloadStatusChanged url = " + url + ", status = "
                    + errorCode);
            if (null == presenterWeakReference.get()) {
                return;
            }

            // Code 7 is ignored completely: neither the adapter state nor the view changes.
            if (errorCode == 7) {
                return;
            }
            int position = presenterWeakReference.get().adapter.indexOfUrl(url);
            if (position >= 0) {
                presenterWeakReference.get().adapter.setDownloadState(position, errorCode);
            }
            // For 400 and 401 the state is stored as for any other code, but the view shows a
            // download error instead of redrawing the list.
            if (errorCode == 401
                    || errorCode == 400) {
                presenterWeakReference.get().view.showDownloadError();
            } else {
                // refresh view
                presenterWeakReference.get().view.refreshList();
            }

        }
    }
    //END: File download
}
