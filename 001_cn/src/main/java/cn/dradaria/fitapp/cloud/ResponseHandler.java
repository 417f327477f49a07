package cn.dradaria.fitapp.cloud;

import cn.dradaria.fitapp.cloud.callback.CloudCallback;
import cn.dradaria.fitapp.cloud.request.BindDeviceReq;
import cn.dradaria.fitapp.cloud.request.GetAccessTokenReq;
import cn.dradaria.fitapp.cloud.request.GetAuthTokenReq;
import cn.dradaria.fitapp.cloud.request.GetDeviceBoundInfoReq;
import cn.dradaria.fitapp.cloud.request.GetHeartDataReq;
import cn.dradaria.fitapp.cloud.request.GetSleepDataReq;
import cn.dradaria.fitapp.cloud.request.GetSportDataReq;
import cn.dradaria.fitapp.cloud.request.GetUserInfoReq;
import cn.dradaria.fitapp.cloud.request.RefreshTokenReq;
import cn.dradaria.fitapp.cloud.request.UnbindDeviceReq;
import cn.dradaria.fitapp.cloud.request.UploadHeartDayDataReq;
import cn.dradaria.fitapp.cloud.request.UploadHeartMonthDataReq;
import cn.dradaria.fitapp.cloud.request.UploadHeartWeekDataReq;
import cn.dradaria.fitapp.cloud.request.UploadSleepDayDataReq;
import cn.dradaria.fitapp.cloud.request.UploadSleepWeekDataReq;
import cn.dradaria.fitapp.cloud.request.UploadSportDayDataReq;
import cn.dradaria.fitapp.cloud.request.UploadSportMonthDataReq;
import cn.dradaria.fitapp.cloud.request.UploadSportWeekDataReq;
import cn.dradaria.fitapp.cloud.request.UploadStepDataReq;
import cn.dradaria.fitapp.cloud.request.UploadUserInfoReq;
import cn.dradaria.fitapp.cloud.request.UploadWatchFaceReq;
import cn.dradaria.fitapp.cloud.request.UserLogoutReq;

/**
 * Issues cloud calls with one overload per request type. The compile-time type of the argument
 * picks the overload, so a request held in a variable of a wider type will not resolve to these
 * methods. The outcome of each call is meant to reach the given CloudCallback. Callers should keep
 * a reference to that callback until one of its methods runs.
 */
public interface ResponseHandler {
    void request(BindDeviceReq req, CloudCallback callback);

    void request(GetAccessTokenReq req, CloudCallback callback);

    void request(GetAuthTokenReq req, CloudCallback callback);

    void request(GetDeviceBoundInfoReq req, CloudCallback callback);

    void request(GetHeartDataReq req, CloudCallback callback);

    void request(GetSleepDataReq req, CloudCallback callback);

    void request(GetSportDataReq req, CloudCallback callback);

    void request(GetUserInfoReq req, CloudCallback callback);

    void request(RefreshTokenReq req, CloudCallback callback);

    void request(UnbindDeviceReq req, CloudCallback callback);

    void request(UploadHeartDayDataReq req, CloudCallback callback);

    void request(UploadHeartMonthDataReq req, CloudCallback callback);

    void request(UploadHeartWeekDataReq req, CloudCallback callback);

    void request(UploadSleepDayDataReq req, CloudCallback callback);

    void request(UploadSleepWeekDataReq req, CloudCallback callback);

    void request(UploadSportDayDataReq req, CloudCallback callback);

    void request(UploadSportMonthDataReq req, CloudCallback callback);

    void request(UploadSportWeekDataReq req, CloudCallback callback);

    void request(UploadStepDataReq req, CloudCallback callback);

    void request(UploadUserInfoReq req, CloudCallback callback);

    void request(UploadWatchFaceReq req, CloudCallback callback);

    void request(UserLogoutReq req, CloudCallback callback);
}
