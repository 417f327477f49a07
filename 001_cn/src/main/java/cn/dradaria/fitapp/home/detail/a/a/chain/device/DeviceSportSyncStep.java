/*
 * Last device step. It reads sport records from the stored per-user update time, which defaults to
 * seven days before today's start, up to now. On success, it moves the stored time to the list's
 * last record and sets the update state back to 1 before telling the listener, so the started
 * marker set by the head step is cleared before the cloud steps run. On error, the base class also
 * sets the state to 1.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.device;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class DeviceSportSyncStep extends SyncStep {

    @Override
    public void sync(final SyncListener listener) {
        if (listener == null) {
            return;
        }
        LogUtils.debug("DeviceSportSyncHandler", "sync data");
        Date now = new Date();
        Date weekAgo = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        long dataUpdateTime = PreferenceUtils.getLong(UserCenterMgr.getUserId() + "SPORT_DATA_UPDATE_TIME", weekAgo.getTime());
        long startTimeMillis = dataUpdateTime;
        long endTimeMillis = now.getTime();
        repository.loadSportRangeFromDevice(startTimeMillis, endTimeMillis, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.debug("DeviceSportSyncHandler", "sync data fail");
                listener.onFailure();
            }

            @Override
            public void onSuccess(List<SportData> data) {
                //没有其他数据以运动最近的时间为最新更新时间
                if (data.size() > 0) {
                    long lastEndTime = data.get(data.size() - 1).getEndTime();
                    // An end time of zero or less falls back to the start time. For example, a
                    // last record with start 1000 and end 0 stores 1000, while end 5000 stores
                    // 5000.
                    long finalUpdateTime = lastEndTime <= 0 ? data.get(data.size() - 1).getStartTime() : lastEndTime;
                    PreferenceUtils.putLong(UserCenterMgr.getUserId() + "SPORT_DATA_UPDATE_TIME", finalUpdateTime);
                }
                //同步结束
                repository.setUpdateDeviceDataState(1);
                LogUtils.debug("DeviceSportSyncHandler", "sync data success");
                listener.onSuccess();
            }
        });
    }
}
