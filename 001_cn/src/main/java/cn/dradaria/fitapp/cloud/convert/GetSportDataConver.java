/*
 * Converts a sport report response into SportWeekData for type 2, SportMonthData for type 3 or
 * SportYearData for type 4. Each object carries calories, distance, step count, the step count
 * detail, the report date, and the user and device ids from UserCenterMgr and SyncManager. Empty
 * bodies become -1, nonzero codes go to onError after a broadcast for 1003, and parse failures go
 * to converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.SportCloudData;
import cn.dradaria.fitapp.cloud.model.SportReportData;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.SportReportResult;
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

public class GetSportDataConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private ResultCallback callback;

    public GetSportDataConver(String json, ResultCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    public void convert() {
        if (TextUtils.isEmpty(json)) {
            if (this.callback != null) {
                this.callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            SportReportResult resp = parser.fromJson(json, SportReportResult.class);
            // Only the raw body is logged here, not the result code on its own.
            LogUtils.debug("GetSportDataConver", "conver() getReportDataResp jsonConver : " + json);
            if (resp.getCode() == 0) {
                if (this.callback != null) {
                    SportReportData data = resp.getData();
                    // A successful response with no data, or with data but no sport block, is
                    // reported as onSuccess(null).
                    if (data == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    SportCloudData sport = data.getSport();
                    if (sport == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    Object result;
                    ResultCallback target;
                    // Type 3 is tested before type 2, but because the tests are on distinct values
                    // the order does not change the outcome. For example, type 2 builds a
                    // SportWeekData whose stepCount comes from step_count.
                    if (3 == data.getType()) {
                        SportMonthData weekData = new SportMonthData();
                        result = weekData;
                        weekData.setCalorie(sport.getCalorie());
                        weekData.setDistance(sport.getDistance());
                        weekData.setStepCount(sport.getStep_count());
                        weekData.setStepCountDetail(sport.getStep_count_detail());
                        weekData.setDate(data.getDate());
                        // The ids are read from UserCenterMgr and SyncManager at conversion time,
                        // not from the response body.
                        weekData.setUserId(UserCenterMgr.getUserId());
                        weekData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    } else if (2 == data.getType()) {
                        SportWeekData dayData = new SportWeekData();
                        result = dayData;
                        dayData.setCalorie(sport.getCalorie());
                        dayData.setDistance(sport.getDistance());
                        dayData.setStepCount(sport.getStep_count());
                        dayData.setStepCountDetail(sport.getStep_count_detail());
                        dayData.setDate(data.getDate());
                        dayData.setUserId(UserCenterMgr.getUserId());
                        dayData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    } else {
                        if (4 != data.getType()) {
                            return;
                        }
                        SportYearData monthData = new SportYearData();
                        result = monthData;
                        monthData.setCalorie(sport.getCalorie());
                        monthData.setDistance(sport.getDistance());
                        monthData.setStepCount(sport.getStep_count());
                        monthData.setStepCountDetail(sport.getStep_count_detail());
                        monthData.setDate(data.getDate());
                        monthData.setUserId(UserCenterMgr.getUserId());
                        monthData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    }
                    // Every branch that reaches this line has set result and target, so this one
                    // call delivers the built object.
                    target.onSuccess(result);
                    return;
                }
            } else {
                // Code 1003 sends the token-invalid broadcast before the error reaches the
                // callback.
                if (resp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(resp.getCode());
                }
                if (this.callback != null) {
                    this.callback.onError(resp.getCode(), getErrorMessage(resp.getCode()));
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.error("GetSportDataConver", "conver() Exception : " + e.getMessage());
            // Any exception while parsing or building the result lands here, and the body is then
            // reported through converCloudRespBase by its common result code.
            converCloudRespBase(this.callback, json);
        }
    }
}
