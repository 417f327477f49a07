/*
 * Plugs the heart rate week adapter into the shared week pager, using the child fragment manager.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import cn.dradaria.fitapp.home.detail.BaseDataWeekPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseWeekPagerFragment;

public class HeartRateWeekPagerFragment extends BaseWeekPagerFragment {

    @Override
    protected BaseDataWeekPagerAdapter createWeekAdapter() {
        return new HeartRateWeekPagerAdapter(getChildFragmentManager());
    }
}
