/*
 * Builds the dial list screen by merging two asynchronous sources: locally stored dials, which
 * LocalDialCollection loads and returns through the EventBus subscribers, and download rows, which
 * DownloadDbManager returns through a cursor callback. Each query clears its loaded flag when it
 * starts and sets it when its result arrives, and the adapter is rebuilt, sorted and handed to the
 * HistoryView only once both flags are set. Content observers re-run the matching query when the
 * provider reports a change, and per-URL download listeners push progress and state into the
 * adapter rows. A local broadcast receiver forwards watch results to the sync, delete and
 * current-dial handlers. register must run before results can arrive, and unregister undoes each
 * registration.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalDialCollection;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.DialDetailActivity;
import cn.dradaria.thememanager.ui.adapter2.ThemeListAdapter;
import cn.dradaria.thememanager.ui.viewinterface.HistoryView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;
import cn.dradaria.wearstore.WearTransferReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DialListPresenter implements Presenter {

    private static final String TAG_LOG = "MyDialListPresenter";

    /**
     * Replaced wholesale by updateDialList; download listeners find their row in it by file URL at
     * each callback.
     */
    private ThemeListAdapter adapter;

    private HistoryView view;

    private TransferReceiver transferReceiver;

    private Activity activity;

    /**
     * Each flag is cleared when its query starts and set when its result arrives; isDataReady
     * needs both, so an observer refreshing one source still rebuilds the list because the other
     * flag stays true.
     */
    private boolean downloadLoaded = false;
    private boolean localLoaded = false;

    /**
     * Keyed by file URL, so two beans sharing a URL leave only the later listener in the map.
     */
    private Map<String, DownloadCallback> downloadCallbacks = new HashMap<>();

    /**
     * Replaced with a new list by each completed download query rather than filled in place.
     */
    private List<DownloadBean> downloadBeans = new ArrayList<>();

    private List<LocalDial> localDials = new ArrayList<>();

    /**
     * Filled by onSyncSuccess with transferred dials the watch no longer reports.
     */
    private List<Object> pendingDeleteDials = new ArrayList<>();

    private DialObserver dialObserver;

    private DownloadObserver downloadObserver;

    /**
     * The observers get a main-looper Handler, so onChange runs on the main thread, the same
     * thread as the MAIN-mode subscribers that touch the same lists. Nothing listens until
     * register is called.
     */
    public DialListPresenter(Activity activity, HistoryView view) {
        this.activity = activity;
        this.view = view;

        this.adapter = new ThemeListAdapter();
        this.dialObserver = new DialObserver(new Handler(Looper.getMainLooper()), this);
        this.downloadObserver = new DownloadObserver(new Handler(Looper.getMainLooper()), this);
        this.transferReceiver = new TransferReceiver();
    }

    /**
     * Holds the presenter weakly so the registered observer does not keep it reachable. Because
     * deliverSelfNotifications returns true, changes this observer triggers itself also reach
     * onChange.
     */
    private static class DialObserver extends ContentObserver {

        private WeakReference<DialListPresenter> presenterRef;

        public DialObserver(Handler handler, DialListPresenter presenter) {
            super(handler);
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.debug(TAG_LOG, "DialDbObserver onChange selfChange = " + selfChange);
            if (presenterRef.get() == null) {
                return;
            }
            presenterRef.get().loadLocalDials();
        }
    }

    /**
     * Same pattern as DialObserver, but a change in the download table re-runs only the download
     * query.
     */
    private static class DownloadObserver extends ContentObserver {

        private WeakReference<DialListPresenter> presenterRef;

        public DownloadObserver(Handler handler, DialListPresenter presenter) {
            super(handler);
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.debug(TAG_LOG, "DownloadDbObserver onChange selfChange = " + selfChange);
            if (presenterRef.get() == null) {
                return;
            }
            presenterRef.get().loadDownloadDials();
        }
    }

    /**
     * notifyForDescendants is true, so changes reported on child URIs under either base URI also
     * trigger a reload.
     */
    private void registerObservers(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.dialListUri),
                true, dialObserver);
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.downloadUri),
                true, downloadObserver);
    }

    private void unregisterObservers(Context context) {
        context.getContentResolver().unregisterContentObserver(dialObserver);
        context.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    /**
     * Clearing localLoaded first keeps updateDialList from running on stale local data until the
     * local result event arrives.
     */
    private void loadLocalDials() {
        ThemeLog.debug(TAG_LOG, "queryDownloadedDialList");
        localLoaded = false;
        LocalDialCollection.loadLocalDialList("EVENT_TAG_QUERY_DOWNLOADED_DIAL_LIST" + toString());
    }

    private void loadDownloadDials() {
        ThemeLog.debug(TAG_LOG, "queryDownloadingDialList");

        downloadLoaded = false;
        DownloadDbManager.getInstance(activity).queryByType(5, new DownloadDbManager.CursorCallback() {
            @Override
            public void onQueryComplete(Cursor cursor) {
                // Set before the cursor is examined, so isDataReady below counts this query as
                // done even when the cursor is null or empty.
                downloadLoaded = true;

                downloadBeans.clear();
                // Old listeners are detached before the map is cleared and the bean list replaced,
                // so each URL is tracked only by the listener for the current bean list.
                unregisterDownloadCallbacks();
                downloadCallbacks.clear();
                // A null or empty cursor leaves downloadBeans empty and registers no listeners, so
                // the list shows only local dials.
                if (cursor == null || cursor.getCount() <= 0) {
                    ThemeLog.infoAlways(TAG_LOG, cursor == null ? "queryDownloadingDialList cursor is null" :
                            "queryDownloadingDialList count is 0");
                } else {
                    ThemeLog.debug(TAG_LOG, cursor.getCount() + " query downloading data");
                    ResWhereBean resWhereBean = new ResWhereBean("29");
                    downloadBeans = DownloadUtil.createDownloadBeans(cursor, resWhereBean);
                    registerDownloadCallbacks();
                }
                // Closed only after createDownloadBeans has read the rows into beans.
                if (cursor != null) {
                    cursor.close();
                }

                if (isDataReady()) {
                    updateDialList();
                }
            }
        });
    }

    // Both the local and the downloading query must have finished
    private boolean isDataReady() {
        return downloadLoaded && localLoaded;
    }

    /**
     * Downloads are added before local dials and then sorted by ResSortableBean's natural order;
     * Collections.sort is stable, so items that compare equal keep downloads first. An empty
     * result shows the empty state instead of hiding the loading view.
     */
    private void updateDialList() {
        List<ResSortableBean> dialList = new ArrayList<>();
        ThemeLog.debug(TAG_LOG, "mDownloadBeanList size = " + downloadBeans.size());
        if (!downloadBeans.isEmpty()) {
            dialList.addAll(downloadBeans);
        }
        ThemeLog.debug(TAG_LOG, "mLocalDialList size = " + localDials.size());
        if (!localDials.isEmpty()) {
            dialList.addAll(localDials);
        }
        ThemeLog.debug(TAG_LOG, "localDataList size = " + dialList.size());
        Collections.sort(dialList);
        adapter.setItems(dialList);
        view.setAdapter(adapter);
        if (!dialList.isEmpty()) {
            view.hideLoading();
        } else {
            view.showEmpty();
        }
    }

    /**
     * EventBus registration lets the local-query and sync-error subscribers receive events.
     * Observers use the application context, which unregisterObservers also uses.
     */
    @Override
    public void register() {
        EventBus.getDefault().register(this);
        registerObservers(activity.getApplicationContext());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.WEAR_TRANSFER_RESULT");
        intentFilter.addAction("android.intent.action.WEAR_EVENT");
        LocalBroadcastManager.getInstance(activity).registerReceiver(transferReceiver, intentFilter);
    }

    /**
     * A local dial with id 0 opens as IMPORT and any other id opens as DOWNLOAD. A download row is
     * copied into a new DialInfo, with its long netId cast to int, and opens as ONLINE. Other item
     * types do nothing.
     */
    public void openDial(int position) {
        ResSortableBean resSortableBean = (ResSortableBean) adapter.getItem(position);
        if (resSortableBean instanceof LocalDial) {
            LocalDial localDial = (LocalDial) resSortableBean;
            DialDetailActivity.start(activity, localDial.getDialId() == 0 ?
                            ThemeDataTypes.ThemeSource.IMPORT : ThemeDataTypes.ThemeSource.DOWNLOAD,
                    localDial);
        } else if (resSortableBean instanceof DownloadBean) {
            DownloadBean downloadBean = (DownloadBean) resSortableBean;
            DialInfo dialInfo2 = new DialInfo();
            dialInfo2.setDialName(downloadBean.getTitle());
            dialInfo2.setDialId((int) downloadBean.getNetId());
            dialInfo2.setResInfoBean(downloadBean.getResInfoBean());
            dialInfo2.setResSetInfoBean(downloadBean.getResSetInfoBean());
            dialInfo2.setResWhereBean(downloadBean.getResWhereBean());

            DialDetailActivity.start(activity, ThemeDataTypes.ThemeSource.ONLINE,
                    dialInfo2);
        }
    }

    public void onTransferMessage(String message) {
        view.onCurrentDialReceived(message);
    }

    /**
     * Matches by dial name. For example, if the watch reports A and B, and local dials are
     * transferred A, transferred C and untransferred D, then C is removed and queued for deletion
     * while A and D stay. A null or empty watch list, or no local dials, prunes nothing but still
     * ends the sync.
     */
    public void onSyncSuccess(ArrayList<cn.dradaria.wearstore.model.WearDialInfo> dialInfo) {
        ThemeLog.debug(TAG_LOG, "onSyncDialListSuccess");
        pendingDeleteDials.clear();
        if (dialInfo != null && !dialInfo.isEmpty() && !localDials.isEmpty()) {
            ArrayList<String> dialNames = new ArrayList<>();
            for (cn.dradaria.wearstore.model.WearDialInfo info : dialInfo) {
                dialNames.add(info.getDialName());
            }
            Iterator<LocalDial> it = localDials.iterator();
            while (it.hasNext()) {
                LocalDial dial = it.next();
                if (dial.isTransferred() && !dialNames.contains(dial.getName())) {
                    it.remove();
                    pendingDeleteDials.add(dial);
                }
            }
            if (pendingDeleteDials != null && !pendingDeleteDials.isEmpty()) {
                deleteDials(pendingDeleteDials);
            }
            // Rebuilds at once from the pruned list instead of waiting for the dial observer to
            // reload.
            updateDialList();
        }
        view.onSyncFinished();
    }

    /**
     * Progress is ignored. Completion reports success to the view, and onEmpty reports failure.
     */
    public void deleteDials(List<Object> wallpapers) {
        DeleteManager deleteManager = DeleteManager.getInstance(activity);
        deleteManager.deleteDialList(wallpapers, new DeleteManager.DeleteListener() {
            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onComplete() {
                ThemeLog.debug(TAG_LOG, "delete dial list success");
                view.onDeleteSuccess();
            }

            @Override
            public void onEmpty() {
                ThemeLog.infoAlways(TAG_LOG, "delete list error");
                view.onDeleteFailed();
            }
        });
    }

    /**
     * Copies the set into a list for the list overload; a null set deletes nothing.
     */
    public void deleteDials(Set<Object> objects) {
        if (objects != null) {
            List<Object> dialList = new ArrayList<>(objects);
            deleteDials(dialList);
        }
    }

    /**
     * Drops transferred LocalDials whose names are missing from trackedDialNameList and keeps
     * everything else, including non-LocalDial items. For example, with tracked [A] and a
     * selection of transferred A, transferred C and download X, only A and X are deleted. If
     * nothing remains, no delete is started.
     */
    public void filterAndDeleteDials(Set<Object> dials, List<String> trackedDialNameList) {
        if (dials != null) {
            List<Object> dialList = new ArrayList<>(dials);
            Iterator<Object> it = dialList.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof LocalDial) {
                    LocalDial dial = (LocalDial) o;
                    if (dial.isTransferred() && !trackedDialNameList.contains(dial.getName())) {
                        it.remove();
                    }
                }
            }
            if (!dialList.isEmpty()) {
                deleteDials(dialList);
            }
        }
    }

    /**
     * Reverses register; listener entries stay in downloadCallbacks until the next download query
     * clears them.
     */
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        unregisterObservers(activity.getApplicationContext());
        unregisterDownloadCallbacks();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(transferReceiver);
    }

    /**
     * A null or empty list from the watch still yields an empty, non-null name list for the view.
     */
    public void updateSyncedNames(ArrayList<cn.dradaria.wearstore.model.WearDialInfo> dialInfo2List) {
        List<String> trackedDialNameList = new ArrayList<>();
        if (dialInfo2List != null && !dialInfo2List.isEmpty()) {
            for (cn.dradaria.wearstore.model.WearDialInfo dialInfo2 : dialInfo2List) {
                trackedDialNameList.add(dialInfo2.getDialName());
            }
        }
        view.onSyncedDialNamesUpdated(trackedDialNameList);
    }

    /**
     * Both flags are cleared before either query returns, so the list is rebuilt only once both
     * new results have arrived.
     */
    public void refresh() {
        loadLocalDials();
        loadDownloadDials();
    }

    /**
     * Creates one listener per bean, stores it under the bean's file URL, and attaches it to the
     * application-context DownloadComponent for that URL.
     */
    public void registerDownloadCallbacks() {
        for (DownloadBean bean : downloadBeans) {
            DownloadCallback downloadCallback = new DownloadProgressListener(this);
            downloadCallbacks.put(bean.getFileUrl(), downloadCallback);

            DownloadComponent.getInstance(activity.getApplicationContext()).addListener(downloadCallback, bean.getFileUrl());
        }
    }

    /**
     * Detaches each stored listener under its URL key but leaves the map filled; loadDownloadDials
     * clears it afterwards.
     */
    public void unregisterDownloadCallbacks() {
        for (String key : downloadCallbacks.keySet()) {
            DownloadComponent.getInstance(this.activity.getApplicationContext()).removeListener(downloadCallbacks.get(key), key);
        }
    }

    /**
     * Holds the presenter weakly and looks up the adapter row by URL on each callback, because
     * updateDialList can replace the adapter items between calls.
     */
    private static class DownloadProgressListener implements DownloadCallback {

        private WeakReference<DialListPresenter> presenterRef;

        public DownloadProgressListener(DialListPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onProgress(String url, float speedInfo, float percentInfo, long sizeInfo) {
            if (presenterRef.get() == null) {
                return;
            }
            // When the URL has no row, the adapter is untouched, but the view is still told that
            // downloads changed.
            int index = presenterRef.get().adapter.indexOfUrl(url);
            if (index >= 0) {
                presenterRef.get().adapter.setDownloadProgress(index, percentInfo);
                presenterRef.get().adapter.setDownloadSpeed(index, speedInfo);
            }
            presenterRef.get().view.notifyDownloadChanged();
        }


        @Override
        public void onError(String url, int status) {
            ThemeLog.debug(TAG_LOG, "onDownloadStatusChanged url = " + url + ", status = " + status);
            if (presenterRef.get() == null) {
                return;
            }
            // Status 7 returns before any adapter or view update.
            if (status == 7) {
                return;
            }
            int index = presenterRef.get().adapter.indexOfUrl(url);
            if (index >= 0) {
                presenterRef.get().adapter.setDownloadState(index, status);
            }
            // Statuses 400 and 401 are stored in the row first and then reported as a download
            // failure instead of a plain refresh.
            if (status == 401
                    || status == 400) {
                presenterRef.get().view.onDownloadFailed();
            } else {
                presenterRef.get().view.notifyDownloadChanged();
            }
        }
    }

    /**
     * A failed local query counts as finished with no local dials, so the download rows alone can
     * still be shown.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "EVENT_TAG_QUERY_DOWNLOADED_DIAL_LIST")
    public void onQueryDownloadedDialListError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG_LOG, "onQueryDownloadedDialListError errorCode: "
                + errorCode);
        localLoaded = true;
        localDials.clear();
        if (isDataReady()) {
            updateDialList();
        }
    }

    /**
     * Copies into the existing list rather than replacing it, so onSyncSuccess later prunes the
     * same list object.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "EVENT_TAG_QUERY_DOWNLOADED_DIAL_LIST")
    public void onQueryDownloadedDialListSuccess(LocalDialCollection collection) {
        ThemeLog.debug(TAG_LOG, "onQueryDownloadedDialListSuccess");
        localLoaded = true;

        localDials.clear();
        if (collection != null && !collection.getDataCollection().isEmpty()) {
            localDials.addAll(collection.getDataCollection());
        }
        if (isDataReady()) {
            updateDialList();
        }
    }

    /**
     * Ends the sync indicator after a failed dial-list request, as onSyncSuccess does after a
     * successful one.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "DIAL_GET_LIST")
    public void onSyncDialListError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG_LOG, "onSyncDialListError errorCode: "
                + errorCode);
        ToastUtils.showToast(R.string.wss_sync_error);
        view.onSyncFinished();
    }

    /**
     * An inner class, so it holds the presenter strongly until unregister removes it from
     * LocalBroadcastManager.
     */
    private class TransferReceiver extends WearTransferReceiver {
        /**
         * Ends any running sync before reporting the disconnect, so the sync indicator does not
         * stay up.
         */
        @Override
        public void onSocketDisconnected() {
            super.onSocketDisconnected();
            view.onSyncFinished();
            view.onDeviceDisconnected();
            ToastUtils.showToast(R.string.wws_disconnect);
        }

        @Override
        public void onGetCurrentDialResult(String curDial) {
            super.onGetCurrentDialResult(curDial);
            DialListPresenter.this.onTransferMessage(curDial);
        }

        /**
         * Passes the watch's remaining dial names to the view without changing the local list.
         */
        @Override
        public void onDeleteDialResult(ArrayList<cn.dradaria.wearstore.model.WearDialInfo> dialInfo2List) {
            super.onDeleteDialResult(dialInfo2List);
            DialListPresenter.this.updateSyncedNames(dialInfo2List);
        }

        /**
         * The dial list from the watch drives pruning of transferred dials in onSyncSuccess.
         */
        @Override
        public void onGetDialListResult(ArrayList<cn.dradaria.wearstore.model.WearDialInfo> dialInfo2List) {
            super.onGetDialListResult(dialInfo2List);
            DialListPresenter.this.onSyncSuccess(dialInfo2List);
        }
    }

}
