/*
 * Downloads sport track data for the window from seven days before today's start up to now, then
 * starts the next step directly on success.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudSportTrackSyncStep extends SyncStep {
    @Override
    public void sync(SyncListener listener) {
        LogUtils.debug("CloudSportTrackSyncHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        repository.syncSportTraceData(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("CloudSportTrackSyncHandler", "sync data success");
                next.start();
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are only logged. Since neither the listener nor next is touched, the
                // chain stops and the sport, summary and report steps are skipped.
                LogUtils.debug("CloudSportTrackSyncHandler", "sync data fail");
            }
        });
    }
}
