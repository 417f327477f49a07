/*
 * Gives the base week pager fragment its adapter. The adapter is built on the child fragment
 * manager, so the page fragments are nested inside this fragment.
 */
package cn.dradaria.fitapp.home.detail.health;

import cn.dradaria.fitapp.home.detail.BaseDataWeekPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseWeekPagerFragment;

public class HealthWeekPagerFragment extends BaseWeekPagerFragment {
    @Override
    protected BaseDataWeekPagerAdapter createWeekAdapter() {
        return new HealthWeekPagerAdapter(getChildFragmentManager());
    }
}
