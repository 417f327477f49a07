/*
 * Builds the home screen as two fixed tabs, a StoreFragment and a DialOnlineFragment, shown in a
 * NoScrollViewPager with a tab strip. The tab titles come from R.array.main_stores, matched to the
 * pages by index, so the order of that array must follow the order of the list. The strip is bound
 * after the adapter is set and the first page is chosen.
 */
package cn.dradaria.wear.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.ui.fragment.DialOnlineFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.ui.BaseLazyFragment;
import cn.dradaria.thememanager.ui.view.NoScrollViewPager;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseLazyFragment<StorePresenterContract> {

    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;
    private TabPagerAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.gui_activity_home, container, false);
        tabStrip = layoutView.findViewById(R.id.home_tabs);
        viewPager = layoutView.findViewById(R.id.home_viewpager);
        viewPager.setNoScroll(true);  //不可左右滑动
        String[] headTabStrings = getResources().getStringArray(R.array.main_stores);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new StoreFragment());
        fragments.add(new DialOnlineFragment());
        // The child fragment manager is used because the pages sit inside this fragment, so their
        // lifecycle follows it.
        adapter = new TabPagerAdapter(getChildFragmentManager(), headTabStrings, fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Caps each tab title at 6 ems, and the selected tab's text size is set to 18 after the
        // strip is bound.
        tabStrip.setTabTextMaxEms(6);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTextSizeOfSelected(18);
        return layoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
