/*
 * Downloads hourly heart-rate data for the window from seven days before today's start up to now,
 * then starts the next step itself on success.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudHeartRateSyncStep extends SyncStep {

    @Override
    public void sync(SyncListener listener) {
        LogUtils.debug("CloudHeartRateSyncHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        repository.syncHeartRateHourData(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("CloudHeartRateSyncHandler", "sync data success");
                // This bypasses the listener. On error, which only logs, neither the failure toast
                // nor the state reset in SyncStep happens, and the chain ends.
                next.start();
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.debug("CloudHeartRateSyncHandler", "sync data fail");
            }
        });
    }
}
