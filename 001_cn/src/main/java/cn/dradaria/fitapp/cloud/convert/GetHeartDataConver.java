package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.AccountInfo;
import cn.dradaria.fitapp.cloud.bean.HeartRate;
import cn.dradaria.fitapp.cloud.bean.HeartRateResult;
import cn.dradaria.fitapp.cloud.callback.CloudCallback;
import cn.dradaria.fitapp.cloud.response.GetHeartDataResp;
import cn.dradaria.fitapp.home.data.HeartRateDayData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtil;

import com.google.gson.Gson;

/**
 * Converts a heart-rate response into day, week or month data, chosen by the result's type: 2 is
 * day, 3 is week, 4 is month.
 */
public class GetHeartDataConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private CloudCallback callback;

    public GetHeartDataConver(String json, CloudCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    public void conver() {
        // An empty or null body is reported as -1.
        if (TextUtils.isEmpty(json)) {
            if (this.callback != null) {
                this.callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            GetHeartDataResp resp = parser.fromJson(json, GetHeartDataResp.class);
            LogUtil.d("GetHeartDataConver", "conver() getHeartDataResp code : " + resp.getCode());
            LogUtil.d("GetHeartDataConver", "conver() getHeartDataResp jsonConver : " + json);
            if (resp.getCode() == 0) {
                // With no callback, a success code produces no output at all.
                if (this.callback != null) {
                    HeartRateResult data = resp.getData();
                    // A success without data or without heart_rate is passed on as success with
                    // null, not as an error.
                    if (data == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    HeartRate heart_rate = data.getHeart_rate();
                    if (heart_rate == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    Object result;
                    CloudCallback target;
                    // The three branches copy the same fields from heart_rate. A field added to
                    // one branch should be added to the others.
                    if (2 == data.getType()) {
                        HeartRateDayData dayData = new HeartRateDayData();
                        result = dayData;
                        dayData.setAvg(heart_rate.getAvg());
                        dayData.setMax(heart_rate.getMax());
                        dayData.setMin(heart_rate.getMin());
                        dayData.setDate(data.getDate());
                        dayData.setMaxResting(heart_rate.getMax_resting());
                        dayData.setMinResting(heart_rate.getMin_resting());
                        dayData.setDetail(heart_rate.getDetail());
                        // The user and device ids come from the current account and sync state,
                        // not from the response.
                        dayData.setUserId(AccountInfo.getUserId());
                        dayData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    } else if (3 == data.getType()) {
                        HeartRateWeekData weekData = new HeartRateWeekData();
                        result = weekData;
                        weekData.setAvg(heart_rate.getAvg());
                        weekData.setMax(heart_rate.getMax());
                        weekData.setMin(heart_rate.getMin());
                        weekData.setDate(data.getDate());
                        weekData.setMaxResting(heart_rate.getMax_resting());
                        weekData.setMinResting(heart_rate.getMin_resting());
                        weekData.setDetail(heart_rate.getDetail());
                        weekData.setUserId(AccountInfo.getUserId());
                        weekData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    } else {
                        if (4 != data.getType()) {
                            return;
                        }
                        HeartRateMonthData monthData = new HeartRateMonthData();
                        result = monthData;
                        monthData.setAvg(heart_rate.getAvg());
                        monthData.setMax(heart_rate.getMax());
                        monthData.setMin(heart_rate.getMin());
                        monthData.setDate(data.getDate());
                        monthData.setMaxResting(heart_rate.getMax_resting());
                        monthData.setMinResting(heart_rate.getMin_resting());
                        monthData.setDetail(heart_rate.getDetail());
                        monthData.setUserId(AccountInfo.getUserId());
                        monthData.setDeviceId(SyncManager.getDeviceId());
                        target = this.callback;
                    }
                    // Each branch that reaches this point has set both result and target.
                    target.onSuccess(result);
                    return;
                }
            } else {
                if (resp.getCode() == 1003) {
                    // Code 1003 tells the app the token is invalid before the error reaches the
                    // callback.
                    sendTokenInvalidBroadcast(resp.getCode());
                }
                if (this.callback != null) {
                    this.callback.onError(resp.getCode(), getErrorMessage(resp.getCode()));
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.e("GetHeartDataConver", "conver() Exception : " + e.getMessage());
            // If parsing or mapping throws, the body is read again for its code alone, and success
            // then carries null data.
            converCloudRespBase(this.callback, json);
        }
    }
}
