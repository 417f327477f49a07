/*
 * Drives the DownloadManager's download tasks in response to intent actions. Static helpers build
 * the intent and start the service, in foreground mode from Android O. sendActionWithExtras starts
 * it for network changes only when existing tasks would be affected. onStartCommand enters the
 * foreground once, dispatches the action to task routines (start, pause, resume, delete,
 * thread-pool resize), then stops the service if no task is active. An EventBus subscriber on
 * "download_state_changed" refreshes the icon and running status, attaches progress listeners and
 * shows a summary notification while the app is in the background. The foreground flag,
 * lastTaskState and pendingTasks are shared state, and the task-list routines are synchronized on
 * the service.
 */
package cn.dradaria.wear.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.WifiLimitActivity;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.notification.NotificationBuilderFactory;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppRecordCleaner;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.TaskListener;
import cn.dradaria.wear.third.FancyIconUtil;
import cn.dradaria.wear.ui.manage.ManageActivity;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PackageUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DownloadService extends Service {

  /**
   * Starts at 0, which differs from both values the subscriber computes (1 or 2), so the first
   * event always refreshes the icon.
   */
  private int lastTaskState = 0;
  /**
   * True from the first startForeground in onStartCommand until stopDownloadService, and only on
   * Android O and later; it gates notification updates.
   */
  private boolean foreground = false;

  /**
   * Filled by pauseWorkingTasks and restarted by resumePausedTasks; cleared only at the next
   * pause.
   */
  private List<AppDownloadTask> pendingTasks = new ArrayList<>();

  private Context context;
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Posted 100 ms after each state change; onStateChange removes it before reposting, so a burst
   * of changes produces one update.
   */
  private Runnable updateRunnable = new Runnable() {
    @Override public void run() {
      if (foreground) {
        NotificationBuilderFactory.getInstance().updateNotification();
      }
    }
  };

  /**
   * Throttles notification refreshes to one per 500 ms, shared by all tasks using this listener;
   * with calls at 300, 600 and 900 ms after creation, only 600 refreshes.
   */
  private TaskListener progressListener = new TaskListener() {
    private long lastUpdateTime = System.currentTimeMillis();

    @Override public void onProgress(int progress, long total) {
      long now = System.currentTimeMillis();
      long delta = now - lastUpdateTime;
      if (delta >= 500) {
        NotificationBuilderFactory.getInstance().updateNotification();
        lastUpdateTime = now;
      }
    }

    @Override public void onTaskChanged(DownloadStatus status) {

    }
  };

  /**
   * Acts only on Android N_MR1 and later with a count of at least 1. Notification 48 is posted
   * only while the app is in the background and is cancelled 50 ms later by
   * cancelNotificationDelayed.
   */
  private void showFloatingNotification(int count) {

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
      if (count < 1) {
        return;
      }

      if (PackageUtils.isAppInBackground(DownloadService.this)) {
        NeoStoreLog.infoFormat("float notify count %s ", count);

        Bundle bundle = new Bundle();
        bundle.putInt("floating_mode", 1);
        bundle.putInt("showNotification", 0);
        bundle.putCharSequence("floating_content", getString(R.string.floating_content));
        bundle.putParcelable("floating_intent", createManageIntent(0));
        bundle.putCharSequence("floating_title", getString(R.string.floating_title, count));
        Notification notification =
            NotificationBuilderFactory.getInstance()
                .createBuilder()
                .setSmallIcon(R.drawable.nubia_fit_logo)
                .setContentTitle(getString(R.string.floating_title, count))
                .setContentText(getString(R.string.floating_content))
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(createManageIntent(0))
                .setColor(getResources().getColor(R.color.color_red_100))
                .setGroup("other")
                .setExtras(bundle)
                .setSortKey("10")
                .build();
        NotificationManager notificationmanager =
            (NotificationManager) AppContext.getApplication()
                .getSystemService(NOTIFICATION_SERVICE);
        NotificationBuilderFactory.getInstance().setNotificationManager(notificationmanager);
        notificationmanager.notify(48, notification);
        cancelNotificationDelayed(notificationmanager);
      }

      // The counter resets whenever this point is reached, whether or not the notification was
      // posted.
      AppContext.peekInstance().resetCounter();
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    // Kept for the network checks and the wifi-limit dialog in onStartCommand.
    context = this;
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroy() {
    // Unregistering first stops events during teardown; clearing the handler drops a pending
    // updateRunnable and the delayed cancel of notification 48.
    EventBus.getDefault().unregister(this);
    FancyIconUtil.refreshFancyIcon(this, true);

    mainHandler.removeCallbacksAndMessages(null);

    super.onDestroy();
  }

  /**
   * The lookup runs on a new cached thread pool and the result is applied on the main thread.
   * stopIfIdle runs only after the task is added, so the service is not stopped before the
   * download starts.
   */
  private void resumeTask(final long appId) {
    new AsyncTask<Long, Integer, AppDownloadTask>() {

      @Override protected AppDownloadTask doInBackground(Long... params) {
        return loadTask(params);
      }

      @Override protected void onPostExecute(AppDownloadTask appDownloadTask) {
        onTaskLoaded(appDownloadTask);
      }

      protected AppDownloadTask loadTask(Long... params) {
        Long appId = params[0];
        return DownloadManager.getInstance().findTask(appId);
      }

      protected void onTaskLoaded(AppDownloadTask task) {
        super.onPostExecute(task);
        if (task != null) {
          DownloadManager.getInstance().addAndStartTask(task);
        }
        stopIfIdle();
      }
    }.executeOnExecutor(Executors.newCachedThreadPool(), appId);
  }

  /**
   * Same lookup pattern as resumeTask, but the found task is restored in a paused state; the stop
   * check happens at the end of onStartCommand.
   */
  private void pauseTask(final long appId) {
    new AsyncTask<Long, Integer, AppDownloadTask>() {

      @Override protected AppDownloadTask doInBackground(Long... params) {
        return loadTask(params);
      }

      @Override protected void onPostExecute(AppDownloadTask appDownloadTask) {
        onTaskLoaded(appDownloadTask);
      }

      protected AppDownloadTask loadTask(Long... params) {
        Long appId = params[0];
        return DownloadManager.getInstance().findTask(appId);
      }

      protected void onTaskLoaded(AppDownloadTask task) {
        super.onPostExecute(task);
        if (task != null) {
          DownloadManager.getInstance().restoreAndPauseTask(task);
        }
      }
    }.executeOnExecutor(Executors.newCachedThreadPool(), appId);
  }

  public static void startAction(Context context, String action) {
    startActionWithExtras(context, action, null);
  }

  /**
   * An empty action is ignored. On O and later startForegroundService is used, and onStartCommand
   * calls startForeground for every non-null intent to meet that call's requirement.
   */
  public static void startActionWithExtras(Context context, String action, Bundle extras) {
    if (TextUtils.isEmpty(action)) {
      return;
    }
    Intent intent = new Intent(context, DownloadService.class);
    intent.setAction(action);
    if (extras != null) {
      intent.putExtras(extras);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(intent);
    } else {
      context.startService(intent);
    }
  }

  public static void sendAction(Context context, String action) {
    sendActionWithExtras(context, action, null);
  }

  /**
   * For wifi, the service starts if any task is installing or active; for no-network or mobile,
   * only if a task can be retried. Any other action never starts it.
   */
  public static void sendActionWithExtras(Context context, String action, Bundle extras) {
    if (TextUtils.isEmpty(action)) {
      return;
    }

    // 只有网络变化影响已有任务时才启动服务
    boolean start = false;
    if (action.equals("action_net_change_wifi")) {
      start =
          DownloadManager.getInstance().hasInstallingTask()
              || DownloadManager.getInstance().hasActiveTask();
    } else if (action.equals("action_net_change_no_net") || action.equals(
        "action_net_change_mobile")) {
      start = DownloadManager.getInstance().hasRetryableTask();
    }

    if (start) {
      startActionWithExtras(context, action, extras);
    }
  }

  /**
   * Does nothing if the size already matches. Otherwise it pauses, resizes and resumes in that
   * order, so no task runs while the request queue's pool changes.
   */
  private void adjustThreadNum(int threadNum) {
    int currentThreadNum = RequestProxy.getInstance().getRequestQueue().getThreadNum();
    NeoStoreLog.debugWithTag("ThreadDebug", "adjustDownloadThreadNum, from %d to %d", currentThreadNum,
        threadNum);
    if (currentThreadNum != threadNum) {
      pauseWorkingTasks();
      NeoStoreLog.debugWithTag("ThreadDebug", "1.pauseAll all tasks");

      RequestProxy.getInstance().getRequestQueue().setThreadNum(threadNum);
      NeoStoreLog.debugWithTag("ThreadDebug", "2.resize download thread pool");

      resumePausedTasks();
      NeoStoreLog.debugWithTag("ThreadDebug", "3.resume all tasks, ignore wifi limit toast");
    }
  }

  /**
   * The app's records are removed on the worker thread before the lookup. The delete is reported
   * to BigDataReporter and the task is cleaned up on the main thread.
   */
  private void deleteTask(final long appId) {
    new AsyncTask<Long, Integer, AppDownloadTask>() {

      @Override protected AppDownloadTask doInBackground(Long... params) {
        return loadTask(params);
      }

      @Override protected void onPostExecute(AppDownloadTask appDownloadTask) {
        onTaskLoaded(appDownloadTask);
      }

      protected AppDownloadTask loadTask(Long... params) {
        Long appId = params[0];
        AppRecordCleaner.removeByAppId(appId);
        return DownloadManager.getInstance().findTask(appId);
      }

      protected void onTaskLoaded(AppDownloadTask task) {
        super.onPostExecute(task);
        if (task != null) {
          // 大数据上报
          Map<String, Object> jsonMap = new HashMap<>();
          jsonMap.put("softItemId", task.getAppId());
          jsonMap.put("action", "桌面删除任务取消下载");
          BigDataReporter.mergeJsonString(jsonMap, task.getExtra());
          BigDataReporter.reportSearchKeyMore(jsonMap);

          DownloadManager.getInstance().removeAndCleanTask(task);
        }
      }
    }.executeOnExecutor(Executors.newCachedThreadPool(), appId);
  }

  /**
   * Drops the finished list without resetting any task, unlike cancelAppointTasks, which resets
   * each task first.
   */
  private synchronized void clearPendingTasks() {
    List<AppDownloadTask> finishedTasks = DownloadManager.getInstance().getFinishedTasks();
    finishedTasks.clear();
  }

  private synchronized void cancelAppointTasks() {
    List<AppDownloadTask> finishedTasks = DownloadManager.getInstance().getFinishedTasks();
    for (AppDownloadTask task : finishedTasks) {
      task.reset();
    }
    finishedTasks.clear();
  }

  /**
   * Starts every task in appoint status from the full task list, marking it as downloaded before
   * start.
   */
  private synchronized void startAppointTasks() {
    for (AppDownloadTask task : DownloadManager.getInstance().getTaskList()) {
      if (task.getStatus() == DownloadStatus.STATUS_APPOINT) {
        task.setHasDownloaded(true);
        task.start();
      }
    }
  }

  private void cancelNotificationDelayed(final NotificationManager manager) {
    mainHandler.postDelayed(new Runnable() {
      @Override public void run() {
        manager.cancel(48);
      }
    }, 50);
  }

  /**
   * Restarts tasks that are connecting or downloading by pausing with false, resetting, marking
   * them as downloaded and starting again.
   */
  private synchronized void resumeNetworkTasks() {
    List<AppDownloadTask> taskList = DownloadManager.getInstance().getTaskList();
    for (AppDownloadTask task : taskList) {
      DownloadStatus status = task.getStatus();
      if (status == DownloadStatus.STATUS_CONNECT || status == DownloadStatus.STATUS_DOWNLOADING) {
        task.pause(false);
        task.reset();
        task.setHasDownloaded(true);
        task.start();
      }
    }
  }

  /**
   * Sums the bytes still to fetch: a 100 MB task with 30 MB done adds 70 MB. An empty list shows
   * no dialog, and the tasks stay listed for a later start or cancel action.
   */
  private void showWifiLimitDialog() {
    List<AppDownloadTask> finishedTasks = DownloadManager.getInstance().getFinishedTasks();
    if (finishedTasks.isEmpty()) {
      return;
    }

    long totalSize = 0;
    for (AppDownloadTask task : finishedTasks) {
      totalSize += (task.getTotalSize() - task.getCurrentSize());
    }

    Intent dialog = new Intent(context, WifiLimitActivity.class);
    String size = CommonUtils.formatSize(totalSize);
    dialog.putExtra("size", size);
    dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(dialog);
  }

  private void stopIfIdle() {
    if (!DownloadManager.getInstance().hasActiveTask()) {
      stopDownloadService();
    }
  }

  /**
   * stopForeground is limited to O and later, matching the only place startForeground is called.
   */
  private void stopDownloadService() {
    NeoStoreLog.debugWithTag("DownloadService", "stopService");
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      stopForeground(true);
      foreground = false;
    }
    stopSelf();
  }

  /**
   * Starts each finished-list task, marking appoint ones as downloaded, then clears the list so a
   * repeated action does not start them again.
   */
  private synchronized void start() {
    List<AppDownloadTask> finishedTasks = DownloadManager.getInstance().getFinishedTasks();
    for (AppDownloadTask task : finishedTasks) {
      if (task.getStatus() == DownloadStatus.STATUS_APPOINT) {
        task.setHasDownloaded(true);
      }
      task.start();
    }
    finishedTasks.clear();
  }

  /**
   * Records only the tasks downloading at this moment, so resumePausedTasks restarts exactly
   * those.
   */
  public synchronized void pauseWorkingTasks() {
    pendingTasks.clear();

    for (AppDownloadTask task : DownloadManager.getInstance().getTaskList()) {
      if (task.isDownloading()) {
        pendingTasks.add(task);
        task.pause(true);
      }
    }
  }

  /**
   * Attaches the progress listener while downloading and detaches it on success or discard, then
   * schedules one notification refresh; exceptions are printed and swallowed.
   */
  public void onStateChange(AppDownloadTask task) {
    NeoStoreLog.debugWithTag("StateDebug",
        "onStateChange " + task.getAppName() + " state: " + task.getStatus());
    mainHandler.removeCallbacks(updateRunnable);

    DownloadStatus finishStatus = task.getStatus();
    try {
      switch (finishStatus) {
        case STATUS_DOWNLOADING:
          DownloadManager.getInstance().applyTaskAction(task, progressListener);
          break;
        case STATUS_SUCCESS:
        case STATUS_DISCARD:
          DownloadManager.getInstance().revokeTaskAction(task, progressListener);
          break;
      }
      mainHandler.postDelayed(updateRunnable, 100);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized void resumePausedTasks() {
    for (AppDownloadTask task : pendingTasks) {
      task.start();
    }
  }

  /**
   * Downloading tasks are paused and reset; tasks flagged with a download error only have that
   * flag cleared.
   */
  public synchronized void pauseAllTasks() {
    List<AppDownloadTask> taskList = DownloadManager.getInstance().getTaskList();
    for (AppDownloadTask task : taskList) {
      if (task.isDownloading()) {
        task.pause(false);
        task.reset();
      } else if (task.isDownloadError()) {
        task.setDownloadError(false);
      }
    }
  }

  /**
   * ASYNC mode delivers this off the posting thread. taskState is 1 when a task is awaiting and 2
   * otherwise; the icon and running status refresh only when it changes, for example 1 to 2, which
   * refreshes with true.
   */
  @Subscriber(mode = ThreadMode.ASYNC, tag = "download_state_changed")
  void getDownloadCompleteData(AppDownloadTask task) {
    boolean isHasWorkingTask = DownloadManager.getInstance().hasActiveTask();
    NeoStoreLog.infoWithTag("DownloadService",
        "DOWNLOAD_STATUS_CHANGED isHasWorkingTask:%s",
        isHasWorkingTask);
    boolean hasAwaitingTask = DownloadManager.getInstance().hasAwaitingTask();
    int taskState = hasAwaitingTask ? 1 : 2;
    if (lastTaskState != taskState) {
      NeoStoreLog.debugWithTag("DownloadService", "DOWNLOAD_STATUS_CHANGED isHasWorkingTask is not same as last %s ",isHasWorkingTask );
      FancyIconUtil.refreshFancyIcon(this, !hasAwaitingTask);
      CommonUtils.updateRunningStatus(hasAwaitingTask);
    }

    lastTaskState = taskState;

    if (foreground && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      onStateChange(task);
    }

    // In the background, an install finish increments the counter; the summary notification waits
    // until no active task remains.
    if (PackageUtils.isAppInBackground(DownloadService.this)) {
      if (task.getStatus() == DownloadStatus.STATUS_INSTALL_FINISH) {
        AppContext.peekInstance().incrementCounter();
      }
      if (DownloadManager.getInstance().hasActiveTask()) {
        return;
      }
      showFloatingNotification(AppContext.peekInstance().getCounter());
    }

    // Uses the value read at entry, before the work above.
    if (!isHasWorkingTask) {
      stopDownloadService();
    }

  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    // The superclass result is kept and returned on every path; a null intent returns before the
    // service enters the foreground.
    int res = super.onStartCommand(intent, flags, startId);
    if (intent == null) {
      return res;
    }

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      if (!foreground) {
        // Notification id 16 is used once per foreground period, guarded by the flag.
        startForeground(16, NotificationBuilderFactory.getInstance().createBuilder().build());
        foreground = true;
      }
    }

    String action = intent.getAction();
    NeoStoreLog.infoWithTag("start download service action= %s", action);

    if (action.equals("action_start_package_condition")) {
      start();
    } else if (action.equals("action_start_package")) {
      // On mobile data the tasks are left in the finished list for the dialog's follow-up action;
      // otherwise they start at once.
      if (CommonUtils.getNetworkType(context) == ConnectionType.TYPE_MOBILE) {
        showWifiLimitDialog();
      }else {
        start();
      }
    } else if (action.equals("action_start_package_appoint")) {
      cancelAppointTasks();
    } else if (action.equals("action_start_package_cancel")) {
      clearPendingTasks();
    } else if (action.equals("action_net_change_wifi")) {
      // Defaults to false, so tasks are restarted only when the sender says mobile data was on.
      boolean isMobileOn = intent.getBooleanExtra("extra_is_mobile_on", false);
      if (isMobileOn) {
        resumeNetworkTasks();
      }

      if (!AppContext.peekInstance().isFlagB()) {
        startAppointTasks();
      }
    } else if (action.equals("action_net_change_mobile")) {
      ToastUtils.showToast(R.string.download_change_to_mobile, Toast.LENGTH_LONG);
      pauseAllTasks();
    } else if (action.equals("action_net_change_no_net")) {
      pauseAllTasks();
    } else if (action.equals("cn.dradaria.wear.RESUME_DOWNLOAD")) {
      // getIntExtra defaults to 0, and the value widens to long for the task lookup.
      int appId = intent.getIntExtra("app_id", 0);
      resumeTask(appId);
      // Skips stopIfIdle here; resumeTask's callback runs it after the task is added, and stopping
      // now could end the service first.
      return res;
    } else if (action.equals("cn.dradaria.wear.PAUSE_DOWNLOAD")) {
      int appId = intent.getIntExtra("app_id", 0);
      pauseTask(appId);
    } else if (action.equals("cn.dradaria.wear.DELETE_DOWNLOAD")) {
      int appId = intent.getIntExtra("app_id", 0);
      deleteTask(appId);
      EventBus.getDefault().post("delete", "notify_download_manager");
    } else if (action.equals("action_game_mode_switch")) {
      if (!AppContext.peekInstance().isFlagB()) {
        if (CommonUtils.getNetworkType(context) == ConnectionType.TYPE_WIFI) {
          startAppointTasks();
        }
      } else {
        pauseAllTasks();
      }
    } else if (action.equals("action_adjust_download_thread_num")) {
      // Defaults to one thread when the extra is missing; the temperature below defaults to 30.
      int threadNum = intent.getIntExtra("download_thread_num", 1);
      adjustThreadNum(threadNum);
    } else if (action.equals("action_temperature_change")) {
      int temperature = intent.getIntExtra("temperature", 30);
      onTemperatureChange(temperature);
    }

    stopIfIdle();
    return res;
  }

  /**
   * Resizes only while a task is active, using the thread count from ModelDelegate.
   */
  private void onTemperatureChange(Integer temperature) {
    NeoStoreLog.errorWithTag("ThreadDebug", "onTemperatureChange:" + temperature);
    if (DownloadManager.getInstance().hasActiveTask()) {
      NeoStoreLog.debugWithTag("ThreadDebug", "onTemperatureChange while downloading...");
      adjustThreadNum(ModelDelegate.getInstance().getDownloadThreadNumber());
    }
  }

  private PendingIntent createManageIntent(int requestCode) {
    Intent dialog = new Intent(AppContext.getApplication(), ManageActivity.class);

    // FLAG_UPDATE_CURRENT reuses a matching PendingIntent; both uses in showFloatingNotification
    // pass request code 0, so they share it.
    return PendingIntent.getActivity(AppContext.getApplication(), requestCode, dialog,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
