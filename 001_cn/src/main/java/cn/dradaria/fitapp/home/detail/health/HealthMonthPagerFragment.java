/*
 * Supplies the month pager adapter, built on the child fragment manager because its pages are
 * fragments nested inside this one.
 */
package cn.dradaria.fitapp.home.detail.health;

import cn.dradaria.fitapp.home.detail.BaseDataMonthPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseMonthPagerFragment;

public class HealthMonthPagerFragment extends BaseMonthPagerFragment {

    @Override
    protected BaseDataMonthPagerAdapter createMonthAdapter() {
        return new HealthMonthPagerAdapter(getChildFragmentManager());
    }
}
