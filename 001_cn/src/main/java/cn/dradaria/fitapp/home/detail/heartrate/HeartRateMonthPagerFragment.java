/*
 * Month pager that plugs a HeartRateMonthPagerAdapter into BaseMonthPagerFragment. The adapter is
 * built on the child FragmentManager, so the month pages are nested inside this fragment.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import cn.dradaria.fitapp.home.detail.BaseDataMonthPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseMonthPagerFragment;

public class HeartRateMonthPagerFragment extends BaseMonthPagerFragment {

    @Override
    protected BaseDataMonthPagerAdapter createMonthAdapter() {
        return new HeartRateMonthPagerAdapter(getChildFragmentManager());
    }
}
