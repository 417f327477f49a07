/*
 * A sync step that asks the repository for heart-rate hour data from thirty days before today's
 * start up to now. On success it records the request time under a per-user preference key, and it
 * reports success or failure to the listener.
 */
package cn.dradaria.fitapp.home.detail.local.data;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class HeartRateDailySyncHandler extends SyncStep {

    @Override
    public void sync(final SyncListener listener) {
        // Without a listener the step does nothing, not even the load.
        if (listener == null) {
            return;
        }
        LogUtils.debug("HeartRateDailySyncHandler", "sync data");

        // now is captured once and made final, so the callback stores the same instant that
        // bounded the request.
        final long now = new Date().getTime();
        // The window always starts thirty days back; this step writes the stored update time but
        // does not read it.
        long startTime = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -30).getTime();
        this.repository.loadDailyHeartRateData(startTime, now,
                new SportDataRepository.ListCallback<HeartRateHourData>() {
                    @Override
                    public void onSuccess(List<HeartRateHourData> list) {
                        LogUtils.debug("HeartRateDailySyncHandler",
                                "sync data success");
                        PreferenceUtils.putLong(UserCenterMgr.getUserId()
                                + "HEALTH_RATE_DATA_DAILY_UPDATE", now);
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.debug("HeartRateDailySyncHandler", "sync data fail");
                        listener.onFailure();
                    }
                });
    }
}
