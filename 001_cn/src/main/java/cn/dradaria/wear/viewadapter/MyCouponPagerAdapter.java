/*
 * Builds one MyCouponFragment per title for a view pager and passes a "type" argument that counts
 * down from 2 as the page index rises.
 */
package cn.dradaria.wear.viewadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dradaria.wear.ui.usercenter.MyCouponFragment;

public class MyCouponPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public MyCouponPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Page 0 gets type 2 and page 1 gets type 1; a third page would get 0, and any later page
        // a negative type.
        args.putInt("type", 2 - position);
        return MyCouponFragment.newInstance(args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
