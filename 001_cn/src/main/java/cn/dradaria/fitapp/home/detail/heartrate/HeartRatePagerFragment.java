/*
 * Day pager that supplies a HeartRatePagerAdapter on the child FragmentManager, so the day pages
 * are nested inside this fragment.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import cn.dradaria.fitapp.home.detail.BaseDataPagerAdapter;
import cn.dradaria.fitapp.home.detail.BasePagerFragment;

public class HeartRatePagerFragment extends BasePagerFragment {

    @Override
    protected BaseDataPagerAdapter createDayAdapter() {
        return new HeartRatePagerAdapter(getChildFragmentManager());
    }
}
