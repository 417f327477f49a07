/*
 * FragmentPagerAdapter over a list of search-result fragments with a parallel titles array. The
 * page count comes from the fragments, not the titles.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dradaria.thememanager.ui.fragment.BaseSearchResultItemFragment;

import java.util.List;

public class SearchResultAdapter extends FragmentPagerAdapter {

  private String[] titles;

  private List<BaseSearchResultItemFragment> fragments;

  public SearchResultAdapter(FragmentManager fm, String[] titles,
                          List<BaseSearchResultItemFragment> fragments) {
    super(fm);
    this.titles = titles;
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    if (fragments == null) {
      return 0;
    }
    return fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // A missing title gives null instead of throwing: 3 fragments and 2 titles leave page 2
    // untitled.
    if (titles != null && titles.length > position) {
      return titles[position];
    } else {
      return null;
    }
  }

}
