/*
 * Sleep week pager screen; it gives the shared week pager base a SleepWeekPagerAdapter tied to the
 * child fragment manager.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import cn.dradaria.fitapp.home.detail.BaseDataWeekPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseWeekPagerFragment;

/**
 * sleep week view pager.
 */
public class SleepWeekPagerFragment extends BaseWeekPagerFragment {

    @Override
    protected BaseDataWeekPagerAdapter createWeekAdapter() {
        return new SleepWeekPagerAdapter(getChildFragmentManager());
    }
}
