package cn.dradaria.fitapp.cloud.account;

import cn.dradaria.fitapp.cloud.base.DailyHealthDataRequest;
import cn.dradaria.fitapp.cloud.base.DailyHeartDataRequest;
import cn.dradaria.fitapp.cloud.base.DailySleepDataRequest;
import cn.dradaria.fitapp.cloud.base.MonthHeartRequest;
import cn.dradaria.fitapp.cloud.base.MonthSleepRequest;
import cn.dradaria.fitapp.cloud.base.MonthSportRequest;
import cn.dradaria.fitapp.cloud.base.SysDataPullRequest;
import cn.dradaria.fitapp.cloud.base.SysDataPushRequest;
import cn.dradaria.fitapp.cloud.base.WeekHeartRequest;
import cn.dradaria.fitapp.cloud.base.WeekSleepRequest;
import cn.dradaria.fitapp.cloud.base.WeekSportRequest;
import cn.dradaria.fitapp.cloud.base.YearHeartRequest;
import cn.dradaria.fitapp.cloud.base.YearSportRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.DataTypeList;
import cn.dradaria.fitapp.cloud.model.HeartRateReportData;
import cn.dradaria.fitapp.cloud.model.SportReportData;
import cn.dradaria.fitapp.cloud.task.PushSportDailyDataTask;
import cn.dradaria.fitapp.cloud.task.PushHeartDailyDataTask;
import cn.dradaria.fitapp.cloud.task.PushSleepDailyDataTask;
import cn.dradaria.fitapp.cloud.task.HeartMonthDataTask;
import cn.dradaria.fitapp.cloud.task.SleepMonthDataTask;
import cn.dradaria.fitapp.cloud.task.SportMonthDataTask;
import cn.dradaria.fitapp.cloud.task.PullSyncDataTask;
import cn.dradaria.fitapp.cloud.task.PushSyncDataTask;
import cn.dradaria.fitapp.cloud.task.HeartWeekDataTask;
import cn.dradaria.fitapp.cloud.task.SleepWeekDataTask;
import cn.dradaria.fitapp.cloud.task.SportWeekDataTask;
import cn.dradaria.fitapp.cloud.task.HeartYearDataTask;
import cn.dradaria.fitapp.cloud.task.SportYearDataTask;
import cn.dradaria.fitapp.home.data.SleepDailyReportData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;

import java.util.List;

/**
 * Builds one request per cloud data query or report and queues it with ThreadPoolUtil.execute.
 * Every method returns at once, and the outcome reaches the caller only through the callback. The
 * period queries for sport and heart (week, month and year) and for sleep (week and month) all
 * store the given start time unchanged in a single date field. Its format must therefore match
 * what the matching task expects. There is no year query for sleep.
 */
public class SysDataManager {

    /**
     * get week sport data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getWeekSportData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getWeekSportData");
        WeekSportRequest request = new WeekSportRequest();
        // startTime becomes the request date without parsing, and a null is passed on unchanged.
        request.setDate(startTime);
        ThreadPoolUtil.execute(new SportWeekDataTask(request, callback));
    }

    /**
     * pull system data
     * 
     * @param deviceId device id
     * @param start start date
     * @param end end date
     * @param callback the callback of the async server request
     */
    public void sysDataPull(String deviceId, String start, String end, ResultCallback
            callback) {
        LogUtils.debug("SysDataMgr", "sysDataPull");

        SysDataPullRequest request = new SysDataPullRequest();
        // Device id, start and end are copied as given, and nothing checks that start is not after
        // end. Setting end before start has no effect on the result, because each setter writes
        // its own field.
        request.setDeviceId(deviceId);
        request.setEndDate(end);
        request.setStartDate(start);
        ThreadPoolUtil.execute(new PullSyncDataTask(request, callback));
    }

    /**
     * push system data
     * 
     * @param dailyRecords daily record list
     * @param callback the callback of the async server request
     */
    public void sysDataPush(List<DataTypeList> dailyRecords, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "sysDataPush");
        SysDataPushRequest request = new SysDataPushRequest();
        // The request keeps this list itself, not a copy, so the caller should not modify it after
        // this call.
        request.setDailyRecords(dailyRecords);
        ThreadPoolUtil.execute(new PushSyncDataTask(request, callback));
    }

    /**
     * get month sport data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getMonthSportData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getMonthSportData");
        MonthSportRequest request = new MonthSportRequest();
        // Same steps as the week query; only the request and task types differ.
        request.setDate(startTime);
        ThreadPoolUtil.execute(new SportMonthDataTask(request, callback));
    }

    /**
     * report daily health data
     * 
     * @param healthRecords the health record lists
     * @param callback the callback of the async server request
     */
    public void reportDailyHealthData(List<SportReportData> healthRecords, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "reportDailyHealthData");

        DailyHealthDataRequest request = new DailyHealthDataRequest();
        // The list is kept by reference, as in sysDataPush.
        request.setHealthRecords(healthRecords);
        ThreadPoolUtil.execute(new PushSportDailyDataTask(request, callback));
    }

    /**
     * get year sport data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getYearSportData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getYearSportData");
        YearSportRequest request = new YearSportRequest();
        // Same steps as the week and month sport queries.
        request.setDate(startTime);
        ThreadPoolUtil.execute(new SportYearDataTask(request, callback));
    }

    /**
     * report daily sleep data
     * 
     * @param sleepRecords the sleep record lists
     * @param callback the callback of the async server request
     */
    public void reportDailySleepData(List<SleepDailyReportData> sleepRecords, ResultCallback
            callback) {
        LogUtils.debug("SysDataMgr", "reportDailySleepData");

        DailySleepDataRequest request = new DailySleepDataRequest();
        // The list is kept by reference, as in sysDataPush.
        request.setSleepRecords(sleepRecords);
        ThreadPoolUtil.execute(new PushSleepDailyDataTask(request, callback));
    }

    /**
     * get week heart data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getWeekHeartData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getWeekHeartData");
        WeekHeartRequest request = new WeekHeartRequest();
        request.setDate(startTime);
        ThreadPoolUtil.execute(new HeartWeekDataTask(request, callback));
    }

    /**
     * report daily heart data
     * 
     * @param heartRecords the heart record lists
     * @param callback the callback of the async server request
     */
    public void reportDailyHeartData(List<HeartRateReportData> heartRecords, ResultCallback
            callback) {
        LogUtils.debug("SysDataMgr", "reportDailyHeartData");

        DailyHeartDataRequest request = new DailyHeartDataRequest();
        // The list is kept by reference, as in sysDataPush.
        request.setHeartRecords(heartRecords);
        ThreadPoolUtil.execute(new PushHeartDailyDataTask(request, callback));
    }

    /**
     * get month heart data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getMonthHeartData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getMonthHeartData");
        MonthHeartRequest request = new MonthHeartRequest();
        request.setDate(startTime);
        ThreadPoolUtil.execute(new HeartMonthDataTask(request, callback));
    }

    /**
     * get year heart data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getYearHeartData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getYearHeartData");
        YearHeartRequest request = new YearHeartRequest();
        // Same steps as the week and month heart queries.
        request.setDate(startTime);
        ThreadPoolUtil.execute(new HeartYearDataTask(request, callback));
    }

    /**
     * get week sleep data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getWeekSleepData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getWeekSleepData");
        WeekSleepRequest request = new WeekSleepRequest();
        request.setDate(startTime);
        ThreadPoolUtil.execute(new SleepWeekDataTask(request, callback));
    }

    /**
     * get month sleep data
     * 
     * @param startTime start time
     * @param callback the callback of the async server request
     */
    public void getMonthSleepData(String startTime, ResultCallback callback) {
        LogUtils.debug("SysDataMgr", "getMonthSleepData");
        MonthSleepRequest request = new MonthSleepRequest();
        request.setDate(startTime);
        ThreadPoolUtil.execute(new SleepMonthDataTask(request, callback));
    }

}
