/*
 * Declares every call the app makes to the health cloud: each method returns void and takes a
 * typed request plus a ResultCallback, so any result can only come back through onSuccess or
 * onError. The calls cover account data and token checks, binding and unbinding a device, file
 * upload and download, pulls of heart, sleep and sport data by period, pushes of daily records,
 * and a pull/push pair for sync data.
 */
package cn.dradaria.fitapp.cloud;

import cn.dradaria.fitapp.cloud.base.BlankRequest;
import cn.dradaria.fitapp.cloud.base.BoundDeviceRequest;
import cn.dradaria.fitapp.cloud.base.BoundInfoHolder;
import cn.dradaria.fitapp.cloud.base.BoundInfoRequest;
import cn.dradaria.fitapp.cloud.base.DailyHealthDataRequest;
import cn.dradaria.fitapp.cloud.base.DailyHeartDataRequest;
import cn.dradaria.fitapp.cloud.base.DailySleepDataRequest;
import cn.dradaria.fitapp.cloud.base.FileDownloadRequest;
import cn.dradaria.fitapp.cloud.base.FileUploadRequest;
import cn.dradaria.fitapp.cloud.base.HealthRecordRequest;
import cn.dradaria.fitapp.cloud.base.MonthHeartRequest;
import cn.dradaria.fitapp.cloud.base.MonthSleepRequest;
import cn.dradaria.fitapp.cloud.base.MonthSportRequest;
import cn.dradaria.fitapp.cloud.base.ReportInfoRequest;
import cn.dradaria.fitapp.cloud.base.SysDataPullRequest;
import cn.dradaria.fitapp.cloud.base.SysDataPushRequest;
import cn.dradaria.fitapp.cloud.base.UnboundDeviceRequest;
import cn.dradaria.fitapp.cloud.base.WeekHeartRequest;
import cn.dradaria.fitapp.cloud.base.WeekSleepRequest;
import cn.dradaria.fitapp.cloud.base.WeekSportRequest;
import cn.dradaria.fitapp.cloud.base.YearHeartRequest;
import cn.dradaria.fitapp.cloud.base.YearSportRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;

/**
 * The health cloud's calls, one per endpoint. The outcome of each call is meant to reach the given
 * ResultCallback. Callers should keep a reference to that callback until one of its methods runs.
 */
public interface ResponseHandler {
    void bindDevice(BoundDeviceRequest request, ResultCallback callback);

    void checkAccountToken(ReportInfoRequest request, ResultCallback callback);

    void downloadFile(FileDownloadRequest request, ResultCallback callback);

    void getAccountData(BlankRequest request, ResultCallback callback);

    void getDeviceDetail(BoundInfoRequest request, ResultCallback callback);

    void getWxAccessToken(HealthRecordRequest request, ResultCallback callback);

    /**
     * Heart data can be pulled for a week, a month or a year, and each period has its own request
     * type.
     */
    void pullHeartMonthData(MonthHeartRequest request, ResultCallback callback);

    void pullHeartWeekData(WeekHeartRequest request, ResultCallback callback);

    void pullHeartYearData(YearHeartRequest request, ResultCallback callback);

    /**
     * Sleep has week and month pulls but no year pull, in line with GetSleepDataConver, which
     * builds only week and month objects.
     */
    void pullSleepMonthData(MonthSleepRequest request, ResultCallback callback);

    void pullSleepWeekData(WeekSleepRequest request, ResultCallback callback);

    void pullSportMonthData(MonthSportRequest request, ResultCallback callback);

    void pullSportWeekData(WeekSportRequest request, ResultCallback callback);

    void pullSportYearData(YearSportRequest request, ResultCallback callback);

    void pullSyncData(SysDataPullRequest request, ResultCallback callback);

    /**
     * Daily pushes exist for heart, sleep and sport; the sport push takes a
     * DailyHealthDataRequest.
     */
    void pushHeartDailyData(DailyHeartDataRequest request, ResultCallback callback);

    void pushSleepDailyData(DailySleepDataRequest request, ResultCallback callback);

    void pushSportDailyData(DailyHealthDataRequest request, ResultCallback callback);

    /**
     * Sync data is pushed and pulled with its own request types, apart from the per-kind daily
     * pushes above.
     */
    void pushSyncData(SysDataPushRequest request, ResultCallback callback);

    void unbindDevice(UnboundDeviceRequest request, ResultCallback callback);

    void uploadFile(FileUploadRequest request, ResultCallback callback);

    /**
     * setAccountData is the only call here that takes a BoundInfoHolder instead of a request
     * object, while getAccountData takes a BlankRequest.
     */
    void setAccountData(BoundInfoHolder holder, ResultCallback callback);
}
