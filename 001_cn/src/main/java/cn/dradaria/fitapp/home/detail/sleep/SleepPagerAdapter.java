/*
 * Supplies the day pager's pages; for each index the base class passes in, it creates a day sleep
 * fragment for the time that getPageTime returns.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataPagerAdapter;

public class SleepPagerAdapter extends BaseDataPagerAdapter {

    public SleepPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(int pageTime) {
        return SleepContentFragment.newInstance(getPageTime(pageTime));
    }
}
