/*
 * Supplies the week pager with one heart rate week content fragment per page, built from that
 * page's time.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataWeekPagerAdapter;

public class HeartRateWeekPagerAdapter extends BaseDataWeekPagerAdapter {

    public HeartRateWeekPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected Fragment createFragment(int position) {
        return HeartRateWeekContentFragment.newInstance(getPageTime(position));
    }
}
