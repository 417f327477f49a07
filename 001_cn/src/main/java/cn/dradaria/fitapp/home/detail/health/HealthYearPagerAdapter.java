/*
 * Supplies the pages of a year pager: for each position it builds a HealthYearContentFragment for
 * the time the base year adapter assigns to that position.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataYearPagerAdapter;

public class HealthYearPagerAdapter extends BaseDataYearPagerAdapter {
    public HealthYearPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(int p) {
        return HealthYearContentFragment.newInstance(getPageTime(p));
    }
}
