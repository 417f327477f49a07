/*
 * A sync step that loads daily sleep data from the last stored sleep sync time up to now, or from
 * a cutoff thirty days back when no time is stored. On success it stores a new sync time, and it
 * reports the outcome to the listener.
 */
package cn.dradaria.fitapp.home.detail.local.data;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class SleepDailySyncHandler extends SyncStep {

    @Override
    public void sync(final SyncListener listener) {
        if (listener == null) {
            return;
        }
        LogUtils.debug("SleepDailySyncHandler", "sync data");

        final long now = new Date().getTime();
        // Used only as the default when the per-user key has never been written.
        long cutoffDate = TimeUtils.getPreviousDayCutoffMillis(TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(),
                -30));
        long startTime = TimeUtils.getMorningMillis(
                new Date(PreferenceUtils.getLong(UserCenterMgr.getUserId()
                        + "HEALTH_SLEEP_DATA_DAILY_UPDATE", cutoffDate)));
        this.repository.loadDailySleepData(startTime, now,
                new SportDataRepository.ListCallback<SleepData>() {
                    @Override
                    public void onSuccess(List<SleepData> list) {
                        LogUtils.debug("SleepDailySyncHandler", "sync data success");
                        // The stored time is one day before now, so the next sync's window starts
                        // a day back and covers the most recent day again.
                        long syncTime = TimeUtils.getDateAfterDays(new Date(now), -1).getTime();
                        PreferenceUtils.putLong(UserCenterMgr.getUserId()
                                + "HEALTH_SLEEP_DATA_DAILY_UPDATE", syncTime);
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the stored time is left as it was, so the next run retries
                        // from the same start.
                        LogUtils.debug("SleepDailySyncHandler", "sync data fail");
                        listener.onFailure();
                    }
                });
    }
}
