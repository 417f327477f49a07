/*
 * Keeps the download manager screen in step with DownloadManager. Between onAttach and onDetach, a
 * background HandlerThread runs DownloadManager.refreshDownloadData for each message 0. That
 * message is queued by showProgress, by changes on the download content URI and by task state
 * changes that count as active. Results and task lists arrive as EventBus events and are passed to
 * the RefreshView, while downloadingTasks, downloadedTasks and allPaused hold the latest state for
 * the bulk actions. onAttach must run before any method that touches workerHandler,
 * contentResolver or observer.
 */
package cn.dradaria.wear.presenter.download;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.DownloadGroup;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.RefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DownloadManagerPresenter extends BasePresenter implements DownloadContract {

  /**
   * refreshPauseState sets this from DownloadManager.hasInstallingTask, and pauseOrContinueAll
   * reads it to pick one of its two branches.
   */
  private boolean allPaused;
  private RefreshView view;
  private ArrayList<AppDownloadTask> downloadingTasks;
  private ArrayList<AppDownloadTask> downloadedTasks;
  protected ContentResolver contentResolver;
  protected Handler workerHandler;
  protected HandlerThread workerThread;
  protected DownloadObserver observer;

  private SparseIntArray statusCounts = new SparseIntArray();

  public DownloadManagerPresenter(RefreshView view) {
    this.view = view;
  }

  /**
   * && binds tighter than ||. Success and installing count at any size, while waiting, appoint,
   * pause and connect count only when nothing has been downloaded yet. A paused task at size 0 is
   * active; the same task at 500 bytes is not.
   */
  private boolean isActiveStatus(AppDownloadTask task) {
    return task.getStatus() == DownloadStatus.STATUS_SUCCESS
        || task.getCurrentSize() == 0 && task.getStatus() == DownloadStatus.STATUS_WAITING
        || task.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION
        || (task.getCurrentSize() == 0 && task.getStatus() == DownloadStatus.STATUS_APPOINT)
        || task.getCurrentSize() == 0 && task.getStatus() == DownloadStatus.STATUS_PAUSE
        || task.getCurrentSize() == 0 && task.getStatus() == DownloadStatus.STATUS_CONNECT;
  }

  /**
   * 刷新暂停状态
   */
  private void refreshPauseState() {
    allPaused = DownloadManager.getInstance().hasInstallingTask();
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "remove_apk")
  private void uninstallApp(String packageName) {
    // Only the first downloaded task with this package name is considered. If its APK file is
    // still on disk nothing happens; otherwise that task is cancelled. Before the first
    // getDownloadedData event the list is null and the event is ignored.
    if (downloadedTasks != null && downloadedTasks.size() > 0) {
      for (int i = 0; i < downloadedTasks.size(); i++) {
        if (packageName.equals(downloadedTasks.get(i).getPackageName())) {
          File file = new File(downloadedTasks.get(i).getApkPath());
          if (file.exists()) return;
          downloadedTasks.get(i).cancel();
          return;
        }
      }
    }
  }

  /**
   * Message 0 runs refreshDownloadData on the worker thread. workerHandler exists only after
   * onAttach.
   */
  public void showProgress() {
    view.showProgress();
    workerHandler.sendEmptyMessage(0);
  }

  public void removeTask(AppDownloadTask task) {
    // The posted Integer count is for subscribers that take a number under this tag. This
    // presenter's own list handler is called directly afterwards, so allPaused and the view
    // reflect the shortened list before DownloadManager drops the task.
    downloadingTasks.remove(task);
    EventBus.getDefault().post(downloadingTasks.size(), "getDownloadingData");
    getDownloadingData(downloadingTasks);
    DownloadManager.getInstance().removeAndCleanTask(task);
  }

  void setDownloadedTasks(ArrayList<AppDownloadTask> downloadedTasks) {
    this.downloadedTasks = downloadedTasks;

  }

  public void setRefreshing(boolean refreshing) {

  }

  public void hideProgress() {
    // Passes the last list received through getDownloadedData to removeTasksAsync; the field is
    // null until that event has arrived.
    DownloadManager.getInstance().removeTasksAsync(downloadedTasks);
  }

  public void pauseOrContinueAll() {
    NeoStoreLog.debug("download manager child pauseOrContinueAll " + allPaused);
    // When allPaused is true, every downloading task is marked pending. Otherwise, without a
    // network the user gets a long toast and no task is touched; with a network the tasks go to
    // cancelTasks.
    if (allPaused) {
      DownloadManager.getInstance().markTasksPending(downloadingTasks);
      setRefreshing(true);
    } else {
      if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
        ToastUtils.showToast(R.string.no_net_download, Toast.LENGTH_LONG);
        return;
      }
      DownloadManager.getInstance().cancelTasks(downloadingTasks);
      setRefreshing(false);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Both fields are created in onAttach, so detach expects attach to have run first.
    workerThread.quit();
    contentResolver.unregisterContentObserver(observer);
  }


  @Override
  public void onAttach() {
    super.onAttach();
    // The thread must be started before getLooper, and the handler is built on that looper, so
    // refreshDownloadData runs off the calling thread.
    this.workerThread = new HandlerThread("queryDownload");
    workerThread.start();
    this.workerHandler = new QueryHandler(workerThread.getLooper());
    this.contentResolver = AppContext.getApplication().getContentResolver();
    // new Handler() binds to the looper of the thread calling onAttach, and onChange runs there.
    this.observer = new DownloadObserver(new Handler());
    Uri downloadUri = Uri.parse("content://cn.dradaria.wear/download");
    // notifyForDescendants is false, so only changes reported for exactly this URI trigger
    // onChange.
    contentResolver.registerContentObserver(downloadUri, false, observer);
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "getDownloadData") void getDownloadData(
      DownloadManager.DownloadData mDownloadData) {
    // Progress is hidden on every result. A non-empty group list is shown with the per-group
    // sizes; an empty or null one is shown as a false result with no data.
    view.hideProgress();
    ArrayList<DownloadGroup> list = mDownloadData.getItems();
    if (list != null && list.size() > 0) {
      HashMap<String, Integer> downloadingSize = mDownloadData.getGroupSizes();
      view.showRefreshResult(true, downloadingSize, list);
    } else {
      view.showRefreshResult(false, null, null);
    }
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "getDownloadedData") void getDownloadedData(
      ArrayList<AppDownloadTask> list) {
    setDownloadedTasks(list);
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "getDownloadingData") void getDownloadingData(
      ArrayList<AppDownloadTask> list) {
    // The reference is stored even when null or empty, but the pause state and the view are
    // refreshed only for a non-empty list, so the previous allPaused value stays otherwise.
    downloadingTasks = list;
    if (list != null && list.size() > 0) {
      refreshPauseState();
      view.setRefreshing(allPaused);
    }
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "notify_download_manager")
  void notify(String data) {
    // The string payload is ignored; any event under this tag starts a new load.
    showProgress();
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed") void onStatusChanged(
      AppDownloadTask task) {
    if (isActiveStatus(task)) {
      // Removing a pending message 0 before sending a new one collapses a burst of state changes
      // into a single queued refresh.
      workerHandler.removeMessages(0);
      workerHandler.sendEmptyMessage(0);
    }
    // This runs for every state change, active or not.
    refreshPauseState();
    view.setRefreshing(allPaused);
  }

  protected class DownloadObserver extends ContentObserver {

    public DownloadObserver(Handler handler) {
      super(handler);
    }

    @Override public void onChange(boolean selfChange, Uri uri) {
      super.onChange(selfChange);
      NeoStoreLog.debugWithTag("PresenterDownload", "onChange: " + uri);
      // Same collapsing as in onStatusChanged: a pending query is dropped before a new one is
      // queued.
      workerHandler.removeMessages(0);
      workerHandler.sendEmptyMessage(0);
    }
  }

  private class QueryHandler extends Handler {
    public QueryHandler(Looper looper) {
      super(looper);
    }

    /**
     * Every message, whatever its what value, triggers one refresh on the worker thread.
     */
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      DownloadManager.getInstance().refreshDownloadData();
    }
  }
}
