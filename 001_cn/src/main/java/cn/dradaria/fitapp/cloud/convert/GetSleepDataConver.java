/*
 * Converts a sleep report response into SleepWeekData for type 2 or the home-data SleepMonthData
 * for type 3. Each result carries the awake, total, deep and light durations, the date, a copy of
 * the detail list, and the user and device ids from UserCenterMgr and SyncManager. Any other type
 * is reported as error 1000. Empty bodies, error codes and parse failures take the shared
 * converter path.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.SleepMonthData;
import cn.dradaria.fitapp.cloud.model.SleepDayDetail;
import cn.dradaria.fitapp.cloud.model.SleepReportData;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.SleepReportResult;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GetSleepDataConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private ResultCallback callback;

    public GetSleepDataConver(String json, ResultCallback callback) {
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
            SleepReportResult resp = parser.fromJson(json, SleepReportResult.class);
            LogUtils.debug("GetSleepDataConver", "conver() getSleepDataResp code : " + resp.getCode());
            if (resp.getCode() == 0) {
                if (this.callback != null) {
                    SleepReportData data = resp.getData();
                    // A successful response with no data, or with no sleep block, is passed on as
                    // onSuccess(null).
                    if (data == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    // This SleepMonthData is the cloud model's sleep block; the type-3 branch
                    // builds the home-data SleepMonthData, which is why that one is written with
                    // its fully qualified name.
                    SleepMonthData sleep = data.getSleep();
                    if (sleep == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    Object result;
                    ResultCallback target;
                    if (2 == data.getType()) {
                        SleepWeekData dayData = new SleepWeekData();
                        result = dayData;
                        // The detail is copied into a new list, so the result does not share the
                        // list instance held by the parsed report.
                        List<SleepDayDetail> list = new ArrayList<>();
                        dayData.setAwakeDuration(sleep.getAwake());
                        dayData.setSleepDuration(sleep.getSleep());
                        dayData.setDeepSleepDuration(sleep.getDeep());
                        dayData.setLightSleepDuration(sleep.getLight());
                        dayData.setDate(data.getDate());
                        dayData.setUserId(UserCenterMgr.getUserId());
                        dayData.setDeviceId(SyncManager.getDeviceId());
                        // A null detail list makes addAll throw a NullPointerException, and the
                        // catch below then passes the body to converCloudRespBase.
                        list.addAll(sleep.getDetail());
                        dayData.setDetail(list);
                        target = this.callback;
                    } else {
                        // Unlike the heart and sport converters, an unknown type here is reported
                        // as error 1000, which maps to the busy tip.
                        if (3 != data.getType()) {
                            this.callback.onError(1000, getErrorMessage(1000));
                            return;
                        }
                        cn.dradaria.fitapp.home.data.SleepMonthData weekData = new cn.dradaria.fitapp.home.data.SleepMonthData();
                        result = weekData;
                        List<SleepDayDetail> list = new ArrayList<>();
                        weekData.setAwakeDuration((long) sleep.getAwake());
                        weekData.setSleepDuration((long) sleep.getSleep());
                        weekData.setDeepSleepDuration(sleep.getDeep());
                        weekData.setLightSleepDuration(sleep.getLight());
                        weekData.setDate(data.getDate());
                        weekData.setUserId(UserCenterMgr.getUserId());
                        weekData.setDeviceId(SyncManager.getDeviceId());
                        list.addAll(sleep.getDetail());
                        weekData.setDetail(list);
                        target = this.callback;
                    }
                    // Both branches set result and target, so this single call delivers either the
                    // week or the month object.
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
            LogUtils.error("GetSleepDataConver", "conver() Exception : " + e.getMessage());
            // Exceptions from parsing or from building the result fall back to
            // converCloudRespBase, which reports by the common result code only.
            converCloudRespBase(this.callback, json);
        }
    }
}
