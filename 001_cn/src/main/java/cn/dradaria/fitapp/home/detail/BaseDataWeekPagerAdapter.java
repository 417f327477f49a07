/*
 * Supplies one fragment page per week, from the stored band-bind time to the current week, with
 * the newest week last. Each page title is that week's start and end dates. When no bind time is
 * stored, the current time is saved in its place. The page count is fixed once in the constructor.
 */
package cn.dradaria.fitapp.home.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

public abstract class BaseDataWeekPagerAdapter extends FragmentStatePagerAdapter {

    private long newBandTime;
    private int weekCount;

    public BaseDataWeekPagerAdapter(FragmentManager fm) {
        super(fm);
        String userId = PreferenceUtils.getString("USER_ID_KEY");
        long currentTime = System.currentTimeMillis();
        newBandTime = PreferenceUtils.getLong(userId + "SYNC_NEW_BAND_KEY", -1L);
        LogUtils.info("BaseDataWeekPagerAdapter",
                "newBandTime : " + newBandTime + ", showMonthCount : " + weekCount);
        // The default -1 means no bind time exists, so counting starts from now and that time is
        // persisted.
        if (newBandTime < 0) {
            newBandTime = currentTime;
            PreferenceUtils.putLong(UserCenterMgr.getUserId() + "SYNC_NEW_BAND_KEY",
                    currentTime);
        }
        int weeks = TimeUtils.diffWeeksByCurrentTime(newBandTime);
        LogUtils.info("BaseDataWeekPagerAdapter", "weeks : " + weeks);

        // A week difference of zero or less still yields one page.
        if (weeks <= 0) {
            weekCount = 1;
        } else {
            weekCount = weeks;
        }
    }

    protected abstract Fragment createFragment(int pageTime);

    protected long getPageTime(int pageIndex) {
        // The week offset is pageIndex - (weekCount - 1), so the last index maps to the current
        // week. With 5 pages, index 1 gives -3.
        long time = TimeUtils.getDateAfterWeeks(-weekCount + pageIndex + 1).getTime();
        LogUtils.info("BaseDataWeekPagerAdapter", "getTime : " + time);
        return time;
    }

    @Override
    public int getCount() {
        return weekCount;
    }

    @Override
    public Fragment getItem(int pageIndex) {
        return createFragment(pageIndex);
    }

    @Override
    public CharSequence getPageTitle(int pageIndex) {
        // getPageTime runs twice here and logs each time. Both results feed a single "start-end"
        // label.
        String s = TimeUtils.getWeekStartDate(getPageTime(pageIndex)) + "-" + TimeUtils
                .getWeekEndDate(getPageTime(pageIndex));
        return s;
    }
}
