/*
 * Reads heart-rate data from the device, from the start of the day of the last recorded update up
 * to now; the update time is kept per user in preferences. On success, the stored time becomes the
 * moment this run began and the listener is told. On error, the listener gets a failure, which
 * shows the toast and resets the update state.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.device;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class DeviceHeartRateSyncStep extends SyncStep {

    @Override
    public void sync(final SyncListener listener) {
        if (listener == null) {
            return;
        }
        LogUtils.debug("DeviceHeartRateSyncHandler", "sync data");
        Date now = new Date();
        Date weekAgo = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        //上次更新的时间
        long dataUpdateTime = PreferenceUtils.getLong(UserCenterMgr.getUserId() + "HEALTH_RATE_DATA_UPDATE_TIME", weekAgo.getTime());
        //获取上次更新的所在的日的所有数据
        long startTimeMillis = TimeUtils.getDayStartMillis(new Date(dataUpdateTime));
        long endTimeMillis = now.getTime();
        // Example: if the last update was at 14:30 three days ago, the range begins at that day's
        // start, so the whole day is read again. With no stored value, the default is seven days
        // before today's start.
        repository.loadHeartRateFromDevice(startTimeMillis, endTimeMillis, new SportDataRepository.ListCallback<DailyHeartRateData>() {
            @Override
            public void onSuccess(List<DailyHeartRateData> data) {
                LogUtils.debug("DeviceHeartRateSyncHandler", "sync data success");
                //更新更新的时间
                PreferenceUtils.putLong(UserCenterMgr.getUserId() + "HEALTH_RATE_DATA_UPDATE_TIME", now.getTime());
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.debug("DeviceHeartRateSyncHandler", "sync data fail");
                listener.onFailure();
            }
        });
    }
}
