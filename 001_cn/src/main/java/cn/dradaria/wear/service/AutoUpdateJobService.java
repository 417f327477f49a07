/*
 * Schedules a background auto-update job with JobScheduler and controls that job's lifecycle.
 * Scheduling happens only when JobInfo.Builder has a setNubiaOrder method, and extra builder
 * options are set by reflection so that missing methods are skipped. When the job starts, the stop
 * reason is read; a timeout, or a reason that cannot be read, reschedules the job at once.
 * Otherwise AutoUpdateDefaultPresenter takes over, and the job stays open until a finish action
 * arrives through onStartCommand, which ends it through the stored jobParameters and schedules the
 * next one. onStopJob pauses the update and reschedules in the same way.
 */
package cn.dradaria.wear.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.wear.ui.main.AutoUpdateDefaultPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AutoUpdateJobService extends JobService {

  /**
   * Two hours: 2 * 60 * 60 * 1000 = 7,200,000 ms, passed to the reflective run-time limit setter.
   */
  private static final long JOB_RUN_TIME_LIMIT_MILLIS = 2 * 60 * 60 * 1000L;

  /**
   * JobScheduler needs the component to be a service in the calling app, so this only resolves
   * when the app's package is "cn.dradaria.wear".
   */
  private static final ComponentName autoUpdateComponent = new ComponentName(
      "cn.dradaria.wear", AutoUpdateJobService.class.getName());

  /**
   * Set in onStartJob and read by onStartCommand to finish the job; it stays null in a service
   * instance where no job has started.
   */
  private JobParameters jobParameters;

  public static void prepare() {
    // nothing to do
  }

  /**
   * Any failure, such as a missing method or an invocation error, is swallowed, so the job is
   * still scheduled, just without a limit.
   */
  private static void applyRunTimeLimit(JobInfo.Builder jobInfo, long runTimeLimit) {
    try {
      Method setNubiaRunTimeLimit = jobInfo.getClass().getMethod("setNubiaRunTimeLimit", long.class);
      setNubiaRunTimeLimit.invoke(jobInfo, runTimeLimit);
    } catch (Exception e) {
    }
  }

  private static void applyOrder(JobInfo.Builder jobInfo, String order) {
    try {
      Method setNubiaOrder = jobInfo.getClass().getMethod("setNubiaOrder", int.class);
      // The order name is read as a static int field of JobInfo; a value of 0 is replaced by 100
      // before the call, so "ORDER_TYPE_APP_UPDATE" reading 0 sends 100.
      int orderInt = JobInfo.class.getField(order).getInt(null);
      NeoStoreLog.infoWithTag("AutoUpdateJobService", "setNubiaOrder: =%s", orderInt);
      setNubiaOrder.invoke(jobInfo, orderInt == 0 ? 100 : orderInt);
    } catch (Exception e) {
    }
  }

  private static void applyDeviceNotUse(JobInfo.Builder jobInfo, boolean deviceNotUse) {
    try {
      Method setRequiresNubiaDeviceNotUse = jobInfo.getClass().getMethod(
          "setRequiresNubiaDeviceNotUse", boolean.class);
      setRequiresNubiaDeviceNotUse.invoke(jobInfo, deviceNotUse);
    } catch (Exception e) {

    }
  }

  /**
   * Returns without scheduling when the order setter is absent. Job id 1 is fixed, so each call
   * replaces any pending job with that id instead of adding a second one.
   */
  public static void startAutoUpdateJob(Context context) {
    NeoStoreLog.debugWithTag(AutoUpdateJobService.class.getSimpleName(), "startAutoUpdateJob: ");
    if (!hasNubiaOrderApi()) {
      return;
    }
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    JobInfo.Builder jobInfo = new JobInfo.Builder(1, autoUpdateComponent);
    jobInfo.setRequiresCharging(true);
    jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);

    applyDeviceNotUse(jobInfo, true);
    applyOrder(jobInfo, "ORDER_TYPE_APP_UPDATE");
    applyRunTimeLimit(jobInfo, JOB_RUN_TIME_LIMIT_MILLIS);

    jobScheduler.schedule(jobInfo.build());
  }

  /**
   * Returns false only when the reason was read and differs from REASON_TIMEOUT; any reflective
   * failure leaves the default true.
   */
  private static boolean isStopReasonTimeout(JobParameters jobParameters) {
    // 无法读取停止原因时按超时处理
    boolean timeout = true;
    try {
      Method getStopReason = jobParameters.getClass().getMethod("getStopReason");
      int stopReason = (int) getStopReason.invoke(jobParameters);
      int timeoutReason = JobParameters.class.getField("REASON_TIMEOUT").getInt(null);
      if (stopReason == timeoutReason) {
        return true;
      }
      timeout = false;
    } catch (Exception e) {
    }
    return timeout;
  }

  private void rescheduleJob() {
    startAutoUpdateJob(AutoUpdateJobService.this);
  }

  /**
   * 获取空闲时间，失败时返回 null
   */
  public static int[] getIdleTime(Context context) {
    // Returns null when the method is absent or the call fails; the array's contents are passed
    // through unexamined.
    int[] idleTime = null;
    try {
      JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      Method getNubiaIdleTime = jobScheduler.getClass().getMethod("getNubiaIdleTime");
      idleTime = (int[]) getNubiaIdleTime.invoke(jobScheduler);
    } catch (Exception e) {
      NeoStoreLog.infoWithTag("AutoUpdateJobService", "getNubiaIdleTime: error");
    }
    return idleTime;
  }

  private static boolean hasNubiaOrderApi() {
    try {
      JobInfo.Builder.class.getMethod("setNubiaOrder", int.class);
      return true;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A finish request ends the job with needsReschedule false, because rescheduleJob below
    // schedules a fresh job itself; if no job started here, only the reschedule runs.
    if (intent != null && TextUtils.equals("action_finish_neostore_auto_job", intent.getAction())) {
      if (jobParameters != null) {
        jobFinished(jobParameters, false);
      }
      rescheduleJob();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    NeoStoreLog.infoWithTag("AutoUpdateJobService", "onStartJob: ");
    jobParameters = params;
    // This branch is also taken when the stop reason cannot be read. Returning false tells
    // JobScheduler no work is still running.
    if (isStopReasonTimeout(params)) {
      rescheduleJob();
      stopSelf();
      return false;
    }
    AutoUpdateDefaultPresenter.scheduleAutoUpdate();
    // Returning true keeps the job active until jobFinished is called from the finish action, or
    // until the system stops it.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    NeoStoreLog.debugWithTag("AutoUpdateJobService", "onStopJob: ");
    AutoUpdateDefaultPresenter.pauseAutoUpdate();
    rescheduleJob();
    stopSelf();
    // False asks JobScheduler not to retry, since rescheduleJob has already queued a new job.
    return false;
  }
}
