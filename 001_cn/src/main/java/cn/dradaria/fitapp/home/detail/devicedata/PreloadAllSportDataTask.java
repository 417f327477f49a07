/*
 * Preloads sport data for recent past days as a Runnable. run stops when the network is down, then
 * reads the stored sync time for the current user, or fetches one through DeviceManager.bindDevice
 * and stores it. Both paths end in handleTimeAndSync, which caps the elapsed days and passes them
 * to preloadDays.
 */
package cn.dradaria.fitapp.home.detail.devicedata;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.ValidTimeData;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.NetworkUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.Date;

public class PreloadAllSportDataTask implements Runnable {
    private static final String TAG = "PreloadAllSportDataTask";
    private final StateRepository dataRepository;

    public PreloadAllSportDataTask() {
        dataRepository = DetailRepositoryFactory.createRepository(FitAppApplication.getInstance());
    }

    /**
     * Negative times and differences of zero or less keep the floor of 1, and larger counts are
     * capped at 7, so a time ten days back gives 7.
     */
    private void handleTimeAndSync(long time) {
        LogUtils.debug(TAG, "enter handlerTimeAndSync " + time);
        int da = 1;
        if (time >= 0) {
            int total = TimeUtils.diffDaysByCurrentTime(time);
            if (total > 0) {
                da = total;
            }
        }
        int max = 7;
        if (da > max) {
            da = max;
        }
        preloadDays(da);
    }

    /**
     * 预加载所有数据
     */
    public void preloadDays(int days) {
        LogUtils.debug(TAG, "preload All Sport Data days : " + days);
        Date date;
        // Starting at 1 skips today: 7 days refreshes the six dates before it, and 1 refreshes
        // none.
        for (int i = 1; i < days; i++) {
            date = TimeUtils.getDateAfterDays(-i);
            dataRepository.refreshAll(date);
        }
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkConnected(FitAppApplication.getInstance())) {
            LogUtils.info(TAG, "network disconnected!");
            return;
        }
        // Zero or below, including the -1 default when nothing is stored, takes the binding path.
        long time = PreferenceUtils.getLong(UserCenterMgr.getUserId() + "SYNC_NEW_BAND_KEY", -1);
        LogUtils.debug(TAG, "getBoundInfo syncTime " + time);
        if (time <= 0) {
            DeviceManager.bindDevice(2, new ResultCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Errors are only logged, so this run preloads nothing.
                    LogUtils.debug(TAG, "onError errorCode : " + errorCode + " ; errorMessage + " + errorMessage);
                }

                @Override
                public void onSuccess(Object object) {
                    ValidTimeData validTimeData = (ValidTimeData) object;
                    String userId = PreferenceUtils.getString("USER_ID_KEY");
                    long time = validTimeData.getValid_time();
                    LogUtils.debug(TAG, "getBoundInfo time " + time);
                    // This key takes its id from the USER_ID_KEY preference, not
                    // UserCenterMgr.getUserId(), so a later run reads it back only when both give
                    // the same id.
                    PreferenceUtils.putLong(userId + "SYNC_NEW_BAND_KEY", time);
                    handleTimeAndSync(time);
                }
            });
        } else {
            handleTimeAndSync(time);
        }
    }
}
