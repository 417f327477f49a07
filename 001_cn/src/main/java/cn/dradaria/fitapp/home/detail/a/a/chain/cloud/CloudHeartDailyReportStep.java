/*
 * Uploads daily heart-rate data for the last seven days, from today's start minus seven days up to
 * now. On success it tells the listener, so the base class starts the next step.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudHeartDailyReportStep extends SyncStep {
    @Override
    public void sync(final SyncListener listener) {
        // start() always passes a listener, so this guard only affects direct callers.
        if (listener == null) {
            return;
        }
        LogUtils.debug("CloudReportHeartDailyHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        repository.syncHeartRateDailyData(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
                LogUtils.debug("CloudReportHeartDailyHandler", "sync data success");
            }

            @Override
            public void onError(int code, String msg) {
                // Failure is only logged and the listener is not told, so later steps do not run.
                LogUtils.debug("CloudReportHeartDailyHandler", "sync data fail");
            }
        });
    }

}
