/*
 * Supplies the month pager's pages; for each index the base class passes in, it creates a month
 * sleep fragment for the time that getPageTime returns.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataMonthPagerAdapter;

public class SleepMonthPagerAdapter extends BaseDataMonthPagerAdapter {

    public SleepMonthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(int pageTime) {
        return SleepMonthContentFragment.newInstance(getPageTime(pageTime));
    }

}
