/*
 * Plugs the heart rate year adapter into the shared year pager, using the child fragment manager.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import cn.dradaria.fitapp.home.detail.BaseDataYearPagerAdapter;
import cn.dradaria.fitapp.home.detail.BaseYearPagerFragment;

public class HeartRateYearPagerFragment extends BaseYearPagerFragment {

    @Override
    protected BaseDataYearPagerAdapter createYearAdapter() {
        return new HeartRateYearPagerAdapter(getChildFragmentManager());
    }
}
