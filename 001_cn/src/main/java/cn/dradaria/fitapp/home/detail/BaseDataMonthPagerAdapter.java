/*
 * Supplies one fragment page per calendar month, from the stored band-bind time up to now, with
 * the current month as the rightmost page. The constructor reads preferences once to fix the page
 * count, so a bind time saved later only affects adapters built afterwards. Subclasses build each
 * page in createFragment from the page index, and getPageTime turns that index into a time, which
 * getPageTitle also uses for the month label.
 */
package cn.dradaria.fitapp.home.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.TimeUtils;

/**
 * 根据绑定手环的时间和当前时间差来决定显示多少页
 */
public abstract class BaseDataMonthPagerAdapter extends FragmentStatePagerAdapter {

    private long newBandTime;
    private int monthCount;

    public BaseDataMonthPagerAdapter(FragmentManager fm) {
        super(fm);
        String userId = PreferenceUtils.getString("USER_ID_KEY");
        long currentTime = System.currentTimeMillis();
        newBandTime = PreferenceUtils.getLong(userId + "SYNC_NEW_BAND_KEY", -1L);
        LogUtils.info("BaseDataMonthPagerAdapter", "newBandTime : " + newBandTime + ", showMonthCount : " + monthCount);
        // A missing bind time reads back as -1, so the current time stands in for it and is saved,
        // and later adapters start from this month.
        if (newBandTime < 0) {
            newBandTime = currentTime;
            PreferenceUtils.putLong(UserCenterMgr.getUserId()
                + "SYNC_NEW_BAND_KEY", currentTime);
        }
        int months = TimeUtils.diffMonthsByCurrentTime(newBandTime);
        LogUtils.info("BaseDataMonthPagerAdapter", "months : " + months);

        // A month difference of zero or less still gives one page.
        if (months <= 0) {
            monthCount = 1;
        } else {
            monthCount = months;
        }
    }

    protected abstract Fragment createFragment(int pageTime);

    /**
     * 最右边的page为当前月，对应的时间偏移量是0
     */
    protected long getPageTime(int pageIndex) {
        // The offset is pageIndex - (monthCount - 1). With 3 pages, index 0 gives -2 (two months
        // back) and index 2 gives 0 (this month).
        return TimeUtils.getDateAfterMonths(-monthCount + pageIndex + 1).getTime();
    }

    @Override
    public int getCount() {
        return monthCount;
    }

    @Override
    public Fragment getItem(int pageIndex) {
        return createFragment(pageIndex);
    }

    @Override
    public CharSequence getPageTitle(int pageIndex) {
        return TimeUtils.formatMonth(getPageTime(pageIndex));
    }
}
