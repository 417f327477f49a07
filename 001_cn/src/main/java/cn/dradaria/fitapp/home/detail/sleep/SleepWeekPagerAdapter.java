/*
 * Builds the page fragments for the sleep week pager: each position becomes a
 * SleepWeekContentFragment created from the time the base adapter returns for that position.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataWeekPagerAdapter;

/**
 * sleep week adapter for view pager.
 */
public class SleepWeekPagerAdapter extends BaseDataWeekPagerAdapter {

    public SleepWeekPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected Fragment createFragment(int position) {
        return SleepWeekContentFragment.newInstance(getPageTime(position));
    }
}
