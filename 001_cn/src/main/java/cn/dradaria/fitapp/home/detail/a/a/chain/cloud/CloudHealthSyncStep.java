/*
 * Downloads health data into the shared repository for the window from seven days before today's
 * start up to now, then starts the next step directly on success.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain.cloud;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncListener;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.NetworkUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class CloudHealthSyncStep extends SyncStep {

    @Override
    public void sync(SyncListener listener) {
        // Without a network, the step shows a toast and returns without calling the listener or
        // the next step, so the rest of the chain does not run.
        if (!NetworkUtils.isNetworkAvailable(FitAppApplication.getInstance())) {
            SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.network_error_cloud_sync_fail));
            return;
        }
        LogUtils.debug("CloudHealthSyncHandler", "sync data");
        Date endDate = new Date();
        Date startDate = TimeUtils.getDateAfterDays(TimeUtils.getTodayStart(), -7);
        repository.syncHealthRange(startDate, endDate, new SportDataRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("CloudHealthSyncHandler", "sync data success");
                // Advances by calling next.start() instead of the listener. On error it only logs,
                // so the chain stops at this step.
                next.start();
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.debug("CloudHealthSyncHandler", "sync data fail");
            }
        });
    }
}
