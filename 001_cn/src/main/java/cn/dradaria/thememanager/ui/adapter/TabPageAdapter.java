/*
 * FragmentPagerAdapter pairing a titles array with a fragment list by index. The page count is the
 * number of titles, so the fragment list needs at least that many entries.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

public class TabPageAdapter extends FragmentPagerAdapter {

  private List<String> titles;

  private List<Fragment> fragments;

  public TabPageAdapter(FragmentManager fm, String[] titles,
      List<Fragment> fragments) {
    super(fm);
    // Arrays.asList wraps the array without copying, so titles must be non-null.
    this.titles = Arrays.asList(titles);
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    return titles.size();
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }

}
