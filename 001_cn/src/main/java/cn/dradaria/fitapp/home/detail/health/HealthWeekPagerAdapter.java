/*
 * Supplies the pages of a week pager: for each position it builds a HealthWeekContentFragment for
 * the time the base week adapter assigns to that position.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataWeekPagerAdapter;

public class HealthWeekPagerAdapter extends BaseDataWeekPagerAdapter {
    public HealthWeekPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(int p) {
        return HealthWeekContentFragment.newInstance(getPageTime(p));
    }
}
