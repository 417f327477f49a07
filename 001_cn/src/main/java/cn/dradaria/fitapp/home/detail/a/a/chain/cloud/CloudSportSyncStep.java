/*
 * Downloads sport records for the window from seven days before today's start up to now. It
 * reports success through the listener, which starts the next step, the first of the daily summary
 * handlers linked in startChain.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudSportSyncStep extends SyncStep {

    @Override
    public void sync(final SyncListener listener) {
        LogUtils.debug("CloudSportSyncHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        repository.syncSportDataRange(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
                LogUtils.debug("CloudSportSyncHandler", "sync data success");
            }

            @Override
            public void onError(int code, String msg) {
                // On error only a log line is written, so the daily summary and report steps do
                // not run.
                LogUtils.debug("CloudSportSyncHandler", "sync data fail");
            }
        });
    }
}
