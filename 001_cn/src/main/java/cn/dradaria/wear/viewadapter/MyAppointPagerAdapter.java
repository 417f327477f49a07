/*
 * Builds one MyAppointFragment per title for a view pager and passes each fragment its page as a
 * one-based "type" argument.
 */
package cn.dradaria.wear.viewadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dradaria.wear.ui.usercenter.MyAppointFragment;

public class MyAppointPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public MyAppointPagerAdapter(FragmentManager fm, String[] titles) {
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
        // Types start at 1: page 0 gets type 1 and page 1 gets type 2.
        args.putInt("type", position + 1);
        return MyAppointFragment.newInstance(args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
