/*
 * Reads sleep data from the device, from the stored per-user update time up to now, without
 * rounding to a day start. On success, it stores one day before this run's start as the next
 * update time and tells the listener. On error, it reports failure, which triggers the toast and
 * state reset in SyncStep.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.device;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class DeviceSleepSyncStep extends SyncStep {

    @Override
    public void sync(final SyncListener listener) {
        if (listener == null) {
            return;
        }
        LogUtils.debug("DeviceSleepSyncHandler", "sync data");
        final Date now = new Date();
        Date weekAgo = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        long dataUpdateTime = PreferenceUtils.getLong(UserCenterMgr.getUserId() + "SLEEP_DATA_UPDATE_TIME", weekAgo.getTime());
        long startTimeMillis = dataUpdateTime;
        long endTimeMillis = now.getTime();
        repository.loadSleepRangeFromDevice(startTimeMillis, endTimeMillis, new SportDataRepository.ListCallback<SleepData>() {
            @Override
            public void onSuccess(List<SleepData> data) {
                LogUtils.debug("DeviceSleepSyncHandler", "sync data success");
                // Storing now minus one day makes each run read the last day again. For example, a
                // run at 08:00 sets the next start to 08:00 on the previous day, and the stored
                // value is left untouched when the load fails.
                long nextUpdateTime=TimeUtils.getDateAfterDays(now,-1).getTime();
                PreferenceUtils.putLong(UserCenterMgr.getUserId() + "SLEEP_DATA_UPDATE_TIME", nextUpdateTime);
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.debug("DeviceSleepSyncHandler", "sync data fail");
                listener.onFailure();
            }
        });
    }
}
