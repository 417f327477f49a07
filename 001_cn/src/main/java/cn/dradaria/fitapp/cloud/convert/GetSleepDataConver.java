package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.AccountInfo;
import cn.dradaria.fitapp.cloud.bean.Sleep;
import cn.dradaria.fitapp.cloud.bean.SleepDetail;
import cn.dradaria.fitapp.cloud.bean.SleepResult;
import cn.dradaria.fitapp.cloud.callback.CloudCallback;
import cn.dradaria.fitapp.cloud.response.GetSleepDataResp;
import cn.dradaria.fitapp.home.data.SleepDayData;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a sleep response into day data (type 2) or week data (type 3). Any other type is
 * reported as error 1000.
 */
public class GetSleepDataConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private CloudCallback callback;

    public GetSleepDataConver(String json, CloudCallback callback) {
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
            GetSleepDataResp resp = parser.fromJson(json, GetSleepDataResp.class);
            LogUtil.d("GetSleepDataConver", "conver() getSleepDataResp code : " + resp.getCode());
            if (resp.getCode() == 0) {
                if (this.callback != null) {
                    SleepResult data = resp.getData();
                    // A success without data or without a sleep object is passed on as success
                    // with null.
                    if (data == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    Sleep sleep = data.getSleep();
                    if (sleep == null) {
                        this.callback.onSuccess(null);
                        return;
                    }
                    Object result;
                    CloudCallback target;
                    if (2 == data.getType()) {
                        SleepDayData dayData = new SleepDayData();
                        result = dayData;
                        // The details are copied into a new list, so the result does not hold the
                        // response's list. A null detail list throws and falls through to the
                        // code-only fallback.
                        List<SleepDetail> list = new ArrayList<>();
                        dayData.setAwake(sleep.getAwake());
                        dayData.setSleep(sleep.getSleep());
                        dayData.setDeep(sleep.getDeep());
                        dayData.setLight(sleep.getLight());
                        dayData.setDate(data.getDate());
                        // The user and device ids come from the current account and sync state,
                        // not from the response.
                        dayData.setUserId(AccountInfo.getUserId());
                        dayData.setDeviceId(SyncManager.getDeviceId());
                        list.addAll(sleep.getDetail());
                        dayData.setDetail(list);
                        target = this.callback;
                    } else {
                        if (3 != data.getType()) {
                            this.callback.onError(1000, getErrorMessage(1000));
                            return;
                        }
                        SleepWeekData weekData = new SleepWeekData();
                        result = weekData;
                        List<SleepDetail> list = new ArrayList<>();
                        // Week data takes awake and sleep as long values, hence the casts. The day
                        // branch passes them unchanged.
                        weekData.setAwake((long) sleep.getAwake());
                        weekData.setSleep((long) sleep.getSleep());
                        weekData.setDeep(sleep.getDeep());
                        weekData.setLight(sleep.getLight());
                        weekData.setDate(data.getDate());
                        weekData.setUserId(AccountInfo.getUserId());
                        weekData.setDeviceId(SyncManager.getDeviceId());
                        list.addAll(sleep.getDetail());
                        weekData.setDetail(list);
                        target = this.callback;
                    }
                    target.onSuccess(result);
                    return;
                }
            } else {
                if (resp.getCode() == 1003) {
                    // Code 1003 tells the app the token is invalid, even when no callback is
                    // present.
                    sendTokenInvalidBroadcast(resp.getCode());
                }
                if (this.callback != null) {
                    this.callback.onError(resp.getCode(), getErrorMessage(resp.getCode()));
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.e("GetSleepDataConver", "conver() Exception : " + e.getMessage());
            // If parsing or mapping throws, the body is read again for its code alone, and success
            // then carries null data.
            converCloudRespBase(this.callback, json);
        }
    }
}
