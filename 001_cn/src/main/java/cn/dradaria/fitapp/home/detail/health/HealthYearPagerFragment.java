/*
 * Gives the base year pager fragment its adapter. The adapter is built on the child fragment
 * manager, so the year pages are nested inside this fragment.
 */
package cn.dradaria.fitapp.home.detail.health;

import cn.dradaria.fitapp.home.detail.BaseDataYearPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseYearPagerFragment;

public class HealthYearPagerFragment extends BaseYearPagerFragment {
    @Override
    protected BaseDataYearPagerAdapter createYearAdapter() {
        return new HealthYearPagerAdapter(getChildFragmentManager());
    }
}
