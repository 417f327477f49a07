/*
 * Supplies the pages of a health pager: for each position it builds a HealthContentFragment for
 * the time the base adapter assigns to that position.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataPagerAdapter;

class HealthPagerAdapter extends BaseDataPagerAdapter {
    public HealthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(int p) {
        return HealthContentFragment.newInstance(getPageTime(p));
    }
}
