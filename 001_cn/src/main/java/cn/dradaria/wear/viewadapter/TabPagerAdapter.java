/*
 * Serves a fixed set of fragments to a ViewPager, with one title per page. The page count is the
 * number of titles, so fragments must hold at least that many entries or getItem fails for the
 * later pages, and extra fragments are never shown.
 */
package cn.dradaria.wear.viewadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.wear.utils.NeoFragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

public class TabPagerAdapter extends NeoFragmentPagerAdapter {

    private List<String> titles;

    private List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        // Arrays.asList gives a fixed-size list backed by the caller's array.
        this.titles = Arrays.asList(titles);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
