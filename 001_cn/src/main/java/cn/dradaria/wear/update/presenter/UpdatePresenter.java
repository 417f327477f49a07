/*
 * Runs the pending-updates screen. hideLoading refreshes the badge count and starts
 * CheckUpdateService. Worker message 5 queries the update list plus the ignored and compatible
 * totals, then posts the list to showUpdateSoftAll on the main thread. That method draws it and
 * works out whether every item is already updating. setUpdateChecking is the update-all action: if
 * it is called before any list has arrived, pendingAllUpdate defers it to the next non-empty
 * display. Download state changes recompute the selection. onGetAppListResponse builds a
 * package/version JSON list from a watch app list, or from local versions, and asks the server for
 * updates.
 */
package cn.dradaria.wear.update.presenter;

import android.os.Message;
import android.widget.Toast;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.db.UnreadBadgeManager;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.model.UpdatePackageManager;
import cn.dradaria.wear.service.CheckUpdateService;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.GiftView;
import cn.dradaria.wear.contract.update.UpdateDialogView;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wearstore.model.WearAppInfo;
import cn.dradaria.wearstore.model.AppListMessage;

import com.android.volley.NoConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class UpdatePresenter extends UpdateHandlerPresenter implements UpdateDialogView {
    private static final String TAG = "UpdatePresenterImp";
    private GiftView view;
    private List<UpdateItem> updateSofts;
    /**
     * Set when update-all is asked for while updateSofts is still null; cleared once
     * showUpdateSoftAll replays the request.
     */
    private boolean pendingAllUpdate;
    /**
     * True only when the list is non-empty and every item is downloading or installing.
     */
    private boolean allSelected;

    /**
     * Ignored total; together with showUpdatingCount it is written on the worker thread and read
     * on the main thread after the list is posted.
     */
    private int showCount;
    private int showUpdatingCount;

    public UpdatePresenter(GiftView view) {
        this.view = view;
    }

    /**
     * Counts items that are downloading or installing. For example, 3 items with 2 downloading and
     * 1 installing give 3. Needs a non-null updateSofts.
     */
    private int countUpdating() {
        int count = 0;
        for (int i = 0; i < updateSofts.size(); i++) {
            AppDownloadTask task = updateSofts.get(i).bindDownloadInfo();
            if (task.isDownloading() || task.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION) {
                count++;
            }
        }
        NeoStoreLog.debugWithTag(TAG, "getUpdatingNumber: %d", count);
        return count;
    }

    private void refreshSelection(boolean isRefresging) {
        if (CommonUtils.isListEmpty(updateSofts)) {
            return;
        }
        int size = updateSofts.size();
        int updating = countUpdating();
        // For example, 4 of 4 items updating gives true, and 3 of 4 gives false.
        if (updating > 0 && updating == size) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        view.setGiftRefreshing(allSelected);
        // Only showUpdateSoftAll passes true. A download state change updates the selection but
        // not the count.
        if (isRefresging) {
            long total = totalSize(updateSofts);
            // When selected items have bytes left, the remaining size is shown. Otherwise the item
            // count is shown with the flag false.
            if (total > 0) {
                view.updateCount(total, true);
            } else {
                view.updateCount(size, false);
            }
        }
    }

    /**
     * Offline, it shows a toast and returns without resuming or reporting anything.
     */
    private void downloadAll(List<UpdateItem> updateVersionBeans) {
        if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            ToastUtils.showToast(R.string.load_no_net, Toast.LENGTH_SHORT);
            return;
        }
        // The items are copied into a new list, which is what resumeTasks receives.
        List<UpdateItem> updateItems = new ArrayList<>();
        for (UpdateItem item : updateVersionBeans) {
            updateItems.add(item);
        }
        DownloadManager.getInstance().resumeTasks(updateItems);
        reportUpdateAll(updateItems);
    }

    private long totalSize(List<UpdateItem> updateVersionBeans) {
        long totalSize = 0;
        for (UpdateItem item : updateVersionBeans) {
            VersionBean bean = item.getVersionBean();
            // Items whose selectedFlag is 0 add nothing to the total.
            if (bean.getSelectedFlag() == 0) {
                continue;
            }
            long downloaded = bean.getDownloadedSize();
            // Adds the bytes still to fetch. For example, a 10 MB file with 4 MB downloaded adds 6
            // MB.
            totalSize += bean.getFileSize() - downloaded;
        }
        return totalSize;
    }

    /**
     * 检查更新错误
     */
    @Subscriber(tag = "tag_check_update_error", mode = ThreadMode.MAIN)
    private void showError(AppException e) {
        // A type-1 error caused by a missing connection hides the empty view instead of showing a
        // message.
        if (e.getType() == 1 &&
                e.getCause() instanceof NoConnectionError) {
            view.hideGiftEmpty();
            return;
        }
        view.showMessage(e.getDescription());
    }

    /**
     * 显示更新列表
     */
    @Subscriber(tag = "tag_show_update_softs_all", mode = ThreadMode.MAIN)
    private void showUpdateSoftAll(List<UpdateItem> updateVersionBeans) {
        view.hideProgress();
        this.updateSofts = updateVersionBeans;
        NeoStoreLog.infoWithTag(TAG, "mUpdateVersion.size()" + updateSofts.size());
        // The empty state appears only when the update list and both totals are zero. Otherwise
        // the list is drawn even with no updates, so the ignored and compatible totals stay
        // visible.
        if (updateSofts.size() == 0 && showCount == 0 && showUpdatingCount == 0) {
            view.showGiftEmpty();
        } else {
            view.showGifts(this.updateSofts, showCount, showUpdatingCount);
            if (pendingAllUpdate) {
                // A deferred update-all is replayed with refreshingOnly true. If allSelected is
                // set, it does nothing; otherwise it resumes the downloads.
                setUpdateChecking(true);
                pendingAllUpdate = false;
            }
        }
        // Runs on every display; it returns early by itself when the list is empty.
        refreshSelection(true);
    }

    /**
     * 更新item状态
     */
    @Subscriber(tag = "download_state_changed", mode = ThreadMode.MAIN)
    private void statusChange(AppDownloadTask task) {
        // A change only matters when its package is in the current list.
        if (CommonUtils.isListEmpty(updateSofts)) {
            return;
        }
        for (UpdateItem item : updateSofts) {
            VersionBean versionBean = item.getVersionBean();
            if (task.getPackageName().equals(versionBean.getPackageName())) {
                refreshSelection(false);
                break;
            }
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // 3: 忽略该应用的更新
            case 3:
                String packageName = (String) msg.obj;
                // State 1 marks the package as ignored, which is the reverse of the 0 that
                // IgnoreUpdatePresenter writes.
                UpdatePackageManager.getInstance().updateIgnoreState(packageName, 1);
                break;
            // 5: 加载更新列表
            case 5:
                BaseListModel<UpdateItem> items = UpdatePackageManager.getInstance().queryUpdateList();
                // Both totals are assigned before the post below, so showUpdateSoftAll sees them
                // along with the list.
                showCount = UpdatePackageManager.getInstance().queryIgnoreUpdateList().getTotalCount();
                showUpdatingCount = UpdatePackageManager.getInstance().queryCompatibleUpdateList().getTotalCount();
                EventBus.getDefault().post(items.getList(), "tag_show_update_softs_all");
                break;
            default:
                break;
        }
    }

    @Override
    public void showUpdateVersion(VersionBean bean) {
        // The ignore-state write is queued onto the worker thread.
        sendMessageWithObject(3, bean.getPackageName());
    }

    /**
     * 上报一键更新
     */
    protected void reportUpdateAll(List<UpdateItem> updateVersionBeans) {
        // Sends an "update" analytics event carrying the update_all label, then a big-data
        // update-all report.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("update_all", AnalyticsHelper.updateAllLabel);
        AnalyticsHelper.trackEventWithValues(AppContext.getApplication(), "update", map);
        BigDataReporter.reportAllUpdate();
    }

    @Override
    public void setUpdateChecking(boolean refreshingOnly) {
        // null means no list has arrived yet, so the action is deferred. An empty list is only
        // logged.
        if (updateSofts == null) {
            pendingAllUpdate = true;
        }
        if (!CommonUtils.isListEmpty(updateSofts)) {
            NeoStoreLog.debugWithTag(TAG, "doAllUpdate() updateVersionBeans size :%d ", updateSofts.size());
            // When everything is already updating, the tasks are marked pending unless only a
            // refresh was requested. If not everything is updating, downloads are resumed whatever
            // refreshingOnly is.
            if (allSelected && !refreshingOnly) {
                updateAllSoft(updateSofts);
            } else if (!allSelected) {
                downloadAll(updateSofts);
            }
        } else {
            NeoStoreLog.debugWithTag(TAG, "doAllUpdate() updateVersionBeans empty ");
        }
    }

    private void updateAllSoft(List<UpdateItem> updateVersionBeans) {
        List<AppDownloadTask> downloadTasks = new ArrayList<>();
        for (UpdateItem item : updateVersionBeans) {
            downloadTasks.add(item.bindDownloadInfo());
        }
        // Hands over the download tasks bound to each item.
        DownloadManager.getInstance().markTasksPending(downloadTasks);
    }

    @Override
    public void hideLoading() {
        // Progress stays visible until showUpdateSoftAll hides it.
        view.showProgress();
        UnreadBadgeManager.getInstance().refreshCount();
        CheckUpdateService.start(AppContext.getApplication());
    }

    /**
     * Runs on an async event thread. Apps with checksum "1" are skipped, and a JSONException drops
     * only that entry. A null or empty app list falls back to AppStoreModel.getPackageVersions. If
     * every app has checksum "1", the array sent is empty rather than the fallback.
     */
    @Subscriber(tag = "notice_app_list", mode = ThreadMode.ASYNC)
    public void onGetAppListResponse(AppListMessage appListMessage) {
        NeoStoreLog.info("onGetAppListResponse");
        JSONArray jsonArray;
        if (appListMessage != null) {
            ArrayList<WearAppInfo> appInfoList = appListMessage.getAppInfoList();
            if (appInfoList != null && !appInfoList.isEmpty()) {
                jsonArray = new JSONArray();
                for (WearAppInfo app : appInfoList) {
                    try {
                        NeoStoreLog.infoWithTag("get apk list PackageName=%s " + " versionCode=%s" + " CheckSum=%s", app.getPkgName(),
                                app.getVersionCode(), app.getCheckSum());
                        if ("1".equals(app.getCheckSum())) {
                            continue;
                        }
                        JSONObject json = new JSONObject();
                        json.put("PackageName", app.getPkgName());
                        json.put("VersionCode", app.getVersionCode());
                        json.put("CheckSum", app.getCheckSum());
                        jsonArray.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                jsonArray = AppStoreModel.getInstance().getPackageVersions();
            }
        } else {
            jsonArray = AppStoreModel.getInstance().getPackageVersions();
        }
        RequestProxy.getInstance().requestUpdateAppList(jsonArray, AppStoreModel.getInstance().listener, AppStoreModel.getInstance().forceRefresh);
    }

    @Override
    public void refresh(String path) {
        super.refresh(path);
        // Each refresh starts the update check service again.
        CheckUpdateService.start(AppContext.getApplication());
    }
}
