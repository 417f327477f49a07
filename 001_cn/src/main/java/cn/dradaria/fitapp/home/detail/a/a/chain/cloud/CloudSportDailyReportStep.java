/*
 * Uploads daily sport data from thirty days before today's start up to now. It then signals the
 * listener, so the base class moves on to the next report step.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudSportDailyReportStep extends SyncStep {
    @Override
    public void sync(final SyncListener listener) {
        // start() always supplies a listener, so this return only matters for direct callers.
        if (listener == null) {
            return;
        }
        LogUtils.debug("CloudReportSportDailyHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -30);
        repository.syncSportDailyData(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("CloudReportSportDailyHandler", "sync data success");
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                // Failure is only logged, so the remaining report steps are skipped for this run.
                LogUtils.debug("CloudReportSportDailyHandler", "sync data fail");
            }
        });
    }
}
