/*
 * Supplies one fragment page per year, from the stored band-bind time to the current year, with
 * the newest year last and each page labelled by formatYear. In this adapter the field monthCount
 * and the local months both hold year counts. A missing bind time is replaced by the current time
 * and saved.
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
public abstract class BaseDataYearPagerAdapter extends FragmentStatePagerAdapter {

    private long newBandTime;
    private int monthCount;

    public BaseDataYearPagerAdapter(FragmentManager fm) {
        super(fm);
        String userId = PreferenceUtils.getString("USER_ID_KEY");
        long currentTime = System.currentTimeMillis();
        newBandTime = PreferenceUtils.getLong(userId + "SYNC_NEW_BAND_KEY", -1L);
        // A stored value below zero means the default -1 came back, so no bind time exists.
        if (newBandTime < 0) {
            newBandTime = currentTime;
            PreferenceUtils.putLong(UserCenterMgr.getUserId()
                    + "SYNC_NEW_BAND_KEY", currentTime);
        }
        int months = TimeUtils.diffYearsByCurrentTime(newBandTime);
        LogUtils.info("BaseDataYearPagerAdapter", "months : " + months + ", newBandTime : "
                + newBandTime);

        // A year difference of zero or less, for example a bind time earlier this year, still
        // gives one page.
        if (months <= 0) {
            monthCount = 1;
        } else {
            monthCount = months;
        }
    }

    protected abstract Fragment createFragment(int pageTime);

    /**
     * 最右边的page为当前年，对应的时间偏移量是0
     */
    protected long getPageTime(int pageIndex) {
        // The offset is pageIndex - (monthCount - 1) in years. With 2 pages, index 0 gives -1
        // (last year) and index 1 gives 0.
        return TimeUtils.getDateAfterYears(-monthCount + pageIndex + 1).getTime();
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
        return TimeUtils.formatYear(getPageTime(pageIndex));
    }
}
