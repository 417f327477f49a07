/*
 * Serves a list of fragments to a view pager by position, with the page count taken from the size
 * of the list held by reference.
 */
package cn.dradaria.wear.viewadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class CommonPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public CommonPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
