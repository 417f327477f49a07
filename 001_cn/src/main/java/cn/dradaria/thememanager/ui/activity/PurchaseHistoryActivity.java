package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.fragment.PurchaseFontFragment;
import cn.dradaria.thememanager.ui.fragment.PurchaseThemeFragment;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase history, opened from the user centre: one tab of bought themes and, once the store's
 * terms are agreed (as for the font tab elsewhere), one of bought fonts. The shown tab's list
 * builds the options menu.
 */
public class PurchaseHistoryActivity extends BaseFragmentActivity<Presenter> {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private String[] titles;

    @Override
    public String getPageName() {
        return PurchaseHistoryActivity.class.getSimpleName();
    }

    @Override
    protected int getTitleResId() {
        return R.string.purchase_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        fragments = new ArrayList<Fragment>();
        fragments.add(new PurchaseThemeFragment());
        if (ThemeApplication.isAgreedProtocol()) {
            fragments.add(new PurchaseFontFragment());
            titles = new String[]{getString(R.string.floating_title_theme), getString(R.string.floating_title_font)};
        } else {
            titles = new String[]{getString(R.string.floating_title_theme)};
        }
        viewPager = (ViewPager) findViewById(R.id.purchase_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.purchase_tab);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CommonUtil.addSelectMenuItem(this, menu, fragments, viewPager.getCurrentItem());
        return true;
    }

    /** A list tells that it is ready: the menu is rebuilt if it is the shown tab. */
    public void onFragmentReady(Fragment fragment) {
        refreshMenu(fragment);
    }

    public void refreshMenu(Fragment fragment) {
        if (fragment == fragments.get(viewPager.getCurrentItem())) {
            invalidateOptionsMenu();
        }
    }
}
