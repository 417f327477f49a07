/*
 * Supplies the day pager adapter on the child fragment manager, since the day pages are nested
 * inside this fragment.
 */
package cn.dradaria.fitapp.home.detail.health;

import cn.dradaria.fitapp.home.detail.BaseDataPagerAdapter;
import cn.dradaria.fitapp.home.detail.BasePagerFragment;

public class HealthPagerFragment extends BasePagerFragment {

    @Override
    protected BaseDataPagerAdapter createDayAdapter() {
        return new HealthPagerAdapter(getChildFragmentManager());
    }
}
