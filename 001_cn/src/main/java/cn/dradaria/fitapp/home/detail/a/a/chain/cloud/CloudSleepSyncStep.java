/*
 * Downloads sleep records for the window from seven days before today's start up to now, and
 * starts the next step directly when the repository reports success.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudSleepSyncStep extends SyncStep {

    @Override
    public void sync(SyncListener listener) {
        LogUtils.debug("CloudSleepSyncHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        repository.syncSleepRange(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("CloudSleepSyncHandler", "sync data success");
                next.start();
            }

            @Override
            public void onError(int code, String msg) {
                // An error is only logged. With no listener call and no next.start(), the chain
                // ends at this step and no failure toast is shown.
                LogUtils.debug("CloudSleepSyncHandler", "sync data fail");
            }
        });
    }
}
