/*
 * Plugs the sleep day adapter into BasePagerFragment, using the child fragment manager because the
 * pages are nested inside this fragment.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import cn.dradaria.fitapp.home.detail.BaseDataPagerAdapter;
import cn.dradaria.fitapp.home.detail.BasePagerFragment;

public class SleepPagerFragment extends BasePagerFragment {

    @Override
    protected BaseDataPagerAdapter createDayAdapter() {
        return new SleepPagerAdapter(getChildFragmentManager());
    }

}
