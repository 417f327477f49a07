/*
 * Converts a heart-rate report response into a period object chosen by the report's type:
 * HeartRateWeekData for 2, HeartRateMonthData for 3, HeartRateYearData for 4. Each object gets the
 * average, maximum, minimum, resting range and detail from the heart_rate block, along with the
 * report date. The user and device ids come from UserCenterMgr and SyncManager. Empty bodies,
 * error codes and parse failures take the same path as the other converters.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.HeartRateStats;
import cn.dradaria.fitapp.cloud.model.HeartRateReportData;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.HeartRateReportResult;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

public class GetHeartDataConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private ResultCallback callback;

    public GetHeartDataConver(String json, ResultCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    /**
     * An empty or null body is reported as code -1 without any parsing.
     */
    public void convert() {
        if (TextUtils.isEmpty(json)) {
            if (this.callback != null) {
                this.callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            HeartRateReportResult resp = parser.fromJson(json, HeartRateReportResult.class);
            LogUtils.debug("GetHeartDataConver", "conver() getHeartDataResp code : " + resp.getCode());
            LogUtils.debug("GetHeartDataConver", "conver() getHeartDataResp jsonConver : " + json);
            if (resp.getCode() == 0) {
                if (this.callback != null) {
                    HeartRateReportData data = resp.getData();
                    // A successful response with no data, or with data but no heart_rate block,
                    // counts as success with a null result, so callers must handle
                    // onSuccess(null).
                    if (data == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    HeartRateStats heart_rate = data.getHeart_rate();
                    if (heart_rate == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    Object result;
                    ResultCallback target;
                    // Example: a report with type 3 builds a HeartRateMonthData; its restingMax
                    // comes from heart_rate's max_resting and its restingMin from min_resting.
                    if (2 == data.getType()) {
                        HeartRateWeekData dayData = new HeartRateWeekData();
                        result = dayData;
                        dayData.setAvg(heart_rate.getAvg());
                        dayData.setMax(heart_rate.getMax());
                        dayData.setMin(heart_rate.getMin());
                        dayData.setDate(data.getDate());
                        dayData.setRestingMax(heart_rate.getMax_resting());
                        dayData.setRestingMin(heart_rate.getMin_resting());
                        dayData.setDetail(heart_rate.getDetail());
                        // The ids are read from UserCenterMgr and SyncManager when the conversion
                        // runs, not from the response body.
                        dayData.setUserId(UserCenterMgr.getUserId());
                        dayData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    } else if (3 == data.getType()) {
                        HeartRateMonthData weekData = new HeartRateMonthData();
                        result = weekData;
                        weekData.setAvg(heart_rate.getAvg());
                        weekData.setMax(heart_rate.getMax());
                        weekData.setMin(heart_rate.getMin());
                        weekData.setDate(data.getDate());
                        weekData.setRestingMax(heart_rate.getMax_resting());
                        weekData.setRestingMin(heart_rate.getMin_resting());
                        weekData.setDetail(heart_rate.getDetail());
                        weekData.setUserId(UserCenterMgr.getUserId());
                        weekData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    } else {
                        if (4 != data.getType()) {
                            return;
                        }
                        HeartRateYearData monthData = new HeartRateYearData();
                        result = monthData;
                        monthData.setAvg(heart_rate.getAvg());
                        monthData.setMax(heart_rate.getMax());
                        monthData.setMin(heart_rate.getMin());
                        monthData.setDate(data.getDate());
                        monthData.setRestingMax(heart_rate.getMax_resting());
                        monthData.setRestingMin(heart_rate.getMin_resting());
                        monthData.setDetail(heart_rate.getDetail());
                        monthData.setUserId(UserCenterMgr.getUserId());
                        monthData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    }
                    // All three branches set result and target, so this one call delivers
                    // whichever object was built.
                    target.onSuccess(result);
                    return;
                }
            } else {
                // Code 1003 broadcasts the account status change before the error reaches the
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
            LogUtils.error("GetHeartDataConver", "conver() Exception : " + e.getMessage());
            // Any exception in parsing or building the result lands here, and the body is then
            // reported through converCloudRespBase by its common result code alone.
            converCloudRespBase(this.callback, json);
        }
    }
}
