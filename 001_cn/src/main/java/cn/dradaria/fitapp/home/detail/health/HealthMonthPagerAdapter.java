/*
 * Builds each month page from the time the base adapter assigns to its position; that time reaches
 * the month fragment as its data_id argument.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataMonthPagerAdapter;

public class HealthMonthPagerAdapter extends BaseDataMonthPagerAdapter {

    public HealthMonthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(int position) {
        return HealthMonthContentFragment.newInstance(getPageTime(position));
    }
}
