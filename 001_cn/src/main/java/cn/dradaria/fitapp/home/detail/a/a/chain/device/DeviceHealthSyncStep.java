/*
 * Head of the sync chain. It sets the shared repository's update state to 0 to mark a sync as
 * started, loads daily health data from seven days before today's start to the end of today, and
 * passes the outcome to the listener. If the state is already 0, it returns silently, so a second
 * chain started while one is running stops at its first step.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.device;

import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class DeviceHealthSyncStep extends SyncStep {

    private boolean isSyncing() {
        synchronized (DeviceHealthSyncStep.class) {
            // Checks for null first, because comparing the boxed value with 0 unboxes it and would
            // throw on null. A null state counts as not syncing.
            return repository.getUpdateStateLive().getValue() != null && repository.getUpdateStateLive().getValue() == 0;
        }
    }

    @Override
    public void sync(final SyncListener listener) {
        if (listener == null) {
            return;
        }
        if (isSyncing()) {
            return;
        }
        //同步开始
        repository.setUpdateDeviceDataState(0);
        LogUtils.debug("DeviceHealthSyncHandler", "sync data");
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        long startMillis = startDate.getTime();
        long endMillis = TimeUtils.getDayEndMillis(new Date());
        repository.loadDailySportRange(startMillis, endMillis, new SportDataRepository.ListCallback<HealthData>() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.debug("DeviceHealthSyncHandler", "sync data fail");
                listener.onFailure();
            }

            @Override
            public void onSuccess(List<HealthData> data) {
                LogUtils.debug("DeviceHealthSyncHandler", "sync data success");
                listener.onSuccess();
            }
        });
    }
}
