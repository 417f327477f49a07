/*
 * Plugs the sleep month adapter into BaseMonthPagerFragment, using the child fragment manager
 * because the pages are nested inside this fragment.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import cn.dradaria.fitapp.home.detail.BaseDataMonthPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseMonthPagerFragment;

public class SleepMonthPagerFragment extends BaseMonthPagerFragment {

    @Override
    protected BaseDataMonthPagerAdapter createMonthAdapter() {
        return new SleepMonthPagerAdapter(getChildFragmentManager());
    }

}
