/*
 * Builds one MyGiftFragment per title for a view pager, using the page index itself as the "type"
 * argument, and takes page titles from the same array.
 */
package cn.dradaria.wear.viewadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dradaria.wear.ui.gift.MyGiftFragment;

public class MyGiftPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public MyGiftPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // One page per title; getPageTitle reads the same array.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Zero-based, unlike the appointment pager: page 0 gets type 0.
        args.putInt("type", position);
        return MyGiftFragment.newInstance(args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
