/*
 * Uploads daily sleep data covering thirty days before today's start up to now. It is the last
 * step startChain links, so nothing runs after it.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudSleepDailyReportStep extends SyncStep {
    @Override
    public void sync(SyncListener listener) {
        if (listener == null) {
            return;
        }
        LogUtils.debug("CloudReportSleepDailyHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -30);
        repository.syncSleepDailyData(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                // Success only logs and never calls the listener, so the base class never reaches
                // next.start() for this step, whose next is null in the chain built by startChain.
                LogUtils.debug("CloudReportSleepDailyHandler", "sync data success");
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.debug("CloudReportSleepDailyHandler", "sync data fail");
            }
        });
    }

}
