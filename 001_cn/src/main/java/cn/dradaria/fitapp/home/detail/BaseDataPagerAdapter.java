/*
 * Supplies one fragment page per day, from the stored band-bind time through today, with today as
 * the last page. If no bind time is stored, it shows a single page and asks
 * DeviceManager.bindDevice for the valid time on a background thread, then saves the result to
 * preferences. That result never changes this adapter's dayCount, so only adapters built
 * afterwards see more days. Subclasses build pages in createFragment, and getPageTime maps an
 * index to its day.
 */
package cn.dradaria.fitapp.home.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.ValidTimeData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 根据绑定手环的时间和当前时间差来决定显示多少页
 */
public abstract class BaseDataPagerAdapter extends FragmentStatePagerAdapter {

    private long newBandTime;
    private int dayCount;

    public BaseDataPagerAdapter(FragmentManager fm) {
        super(fm);
        String userId = PreferenceUtils.getString("USER_ID_KEY");
        newBandTime = PreferenceUtils.getLong(userId + "SYNC_NEW_BAND_KEY", -1L);

        // A value below zero means nothing is stored, since -1 is the default read back.
        if (newBandTime < 0) {
            dayCount = 1;
            // A new single-thread executor runs the request off the calling thread. The callback
            // below only writes preferences and never touches dayCount.
            Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                int type = PreferenceUtils
                        .getInt(userId + "WATCH_SETTING_TYPE", 2);
                DeviceManager.bindDevice(type, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The success result is cast to ValidTimeData, so bindDevice must deliver
                        // that type. The user id is read again when the callback runs.
                        ValidTimeData data = (ValidTimeData) object;
                        String userId = PreferenceUtils.getString("USER_ID_KEY");
                        long time = data.getValid_time();
                        LogUtils.debug("BaseDataPagerAdapter",
                                "getBoundInfo time " + time);
                        PreferenceUtils.putLong(userId + "SYNC_NEW_BAND_KEY", time);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        LogUtils.debug("BaseDataPagerAdapter",
                                "onError errorCode : " + errorCode + " ; errorMessage + "
                                        + errorMessage);
                    }
                });
            });
        } else {
            // The +1 counts both ends. A bind time today gives a difference of 0 and one page, and
            // three days ago gives 4 pages.
            int days = TimeUtils.diffDaysByCurrentTime(newBandTime) + 1;
            if (days <= 0) {
                dayCount = 1;
            } else {
                dayCount = days;
            }
        }
        LogUtils.info("BaseDataPagerAdapter",
                "newBandTime : " + newBandTime + ", showDayCount : " + dayCount);
    }

    protected abstract Fragment createFragment(int pageTime);

    protected long getPageTime(int pageIndex) {
        // The day offset is pageIndex - (dayCount - 1). With 4 pages, index 0 is three days back
        // and index 3 is today.
        return TimeUtils.getDateAfterDays(-dayCount + pageIndex + 1).getTime();
    }

    @Override
    public int getCount() {
        return dayCount;
    }

    @Override
    public Fragment getItem(int pageIndex) {
        return createFragment(pageIndex);
    }

    @Override
    public CharSequence getPageTitle(int pageIndex) {
        return TimeUtils.formatMonthDay(getPageTime(pageIndex));
    }
}
