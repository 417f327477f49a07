/*
 * Month pager adapter whose pages are HeartRateMonthContentFragments, one per month position.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataMonthPagerAdapter;

public class HeartRateMonthPagerAdapter extends BaseDataMonthPagerAdapter {

    public HeartRateMonthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Each page gets the time, in milliseconds, that the base adapter assigns to its position.
     */
    @Override
    protected Fragment createFragment(int position) {
        return HeartRateMonthContentFragment.newInstance(getPageTime(position));
    }
}
