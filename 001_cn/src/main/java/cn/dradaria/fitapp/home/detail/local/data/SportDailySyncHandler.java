/*
 * A sync step that requests daily sport data for the thirty days up to now and reports only
 * success or failure to the listener.
 */
package cn.dradaria.fitapp.home.detail.local.data;

import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class SportDailySyncHandler extends SyncStep {

    @Override
    public void sync(final SyncListener listener) {
        // A null listener skips the load entirely.
        if (listener == null) {
            return;
        }
        LogUtils.debug("SportDailySyncHandler", "sync data");

        // now need not be final here because the callback does not read it.
        long now = new Date().getTime();
        // Unlike the heart-rate and sleep steps, this step neither stores nor reads a sync time,
        // so every run requests the full thirty days.
        long startTime = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -30).getTime();
        this.repository.loadDailySportData(startTime, now,
                new SportDataRepository.ListCallback<HealthData>() {
                    @Override
                    public void onSuccess(List<HealthData> list) {
                        LogUtils.debug("SportDailySyncHandler", "sync data success");
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.debug("SportDailySyncHandler", "sync data fail");
                        listener.onFailure();
                    }
                });
    }
}
