/*
 * Hosts a two-page ViewPager: page 0 holds SearchFragment and page 1 holds HomeFragment. On first
 * creation both fragments are built fresh. On recreation the FragmentManager's restored fragments
 * are reused and each is found by its type, with a fresh build if none were restored. Both the
 * launch intent and onNewIntent switch to the home page and pass the intent to HomeFragment. Back
 * from the search page returns to home; back from home finishes this activity and every activity
 * in ActivityStack.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.LoginPresenter;
import cn.dradaria.thememanager.ui.fragment.HomeFragment;
import cn.dradaria.thememanager.ui.fragment.SearchFragment;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseFragmentActivity<LoginPresenter> {

    private List<Fragment> fragments;
    private FragmentListAdapter pagerAdapter;
    private ViewPager viewPager;
    private SearchFragment searchFragment;
    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeLog.debug("HomeActivity", "onCreate...");
        // Either helper can end creation before the layout or the pager is set up.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        ThemeAppInitManager.getInstance().resetThemeApp();

        StatisticsHelper.startDurationTrack(getApplicationContext());

        setContentView(R.layout.activity_main);
        // On recreation the restored fragments are reused, because FragmentPagerAdapter finds
        // existing fragments by tag instead of calling getItem again.
        if (!isRecreated()) {
            ThemeLog.debug("HomeActivity", "is first create activity, create new fragment");
            initFragments();
        } else {
            ThemeLog.debug("HomeActivity", "is create activity after apply, use resume fragment");
            // The manager's fragment list becomes the pager's page list as it is.
            fragments = getSupportFragmentManager().getFragments();
            if(fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof SearchFragment) {
                        searchFragment = (SearchFragment) fragment;
                    } else if (fragment instanceof HomeFragment) {
                        homeFragment = (HomeFragment) fragment;
                    }
                }
            } else {
                ThemeLog.debug("HomeActivity", "is create after apply, but resume fragments is null, create new fragment");
                initFragments();
            }
        }

        viewPager = (ViewPager) findViewById(R.id.main_pager);
        // Built after fragments is filled on every branch above, so the adapter never receives the
        // list before it is set.
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                ThemeLog.debug("HomeActivity", "onPageSelected i = " + i);
                if (searchFragment != null) {
                    ThemeLog.debug("HomeActivity", "onPageSelected mSearchFragment is not null");
                    searchFragment.setSoftInputVisible(i == 0);
                    if (i == 1) { // home page
                        searchFragment.restoreHotWords();
                    }
                } else {
                    ThemeLog.debug("HomeActivity", "onPageSelected mSearchFragment is null");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        handleIntent(getIntent());
        ThemeLog.verbose("HomeActivity", "onCreate: ignore lint "
                + R.string.theme_rank + R.string.local_resource + R.drawable.theme_rank + R.drawable.local_resource);
    }

    /**
     * Only acts when a HomeFragment exists: it switches to page 1 and lets the fragment pick its
     * tab from the intent.
     */
    private void handleIntent(Intent intent) {
        if(homeFragment != null) {
            viewPager.setCurrentItem(1);
            homeFragment.setCurrentTab(intent);
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        searchFragment = new SearchFragment();
        homeFragment = new HomeFragment();
        fragments.add(searchFragment);
        fragments.add(homeFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThemeLog.debug("HomeActivity", "onNewIntent...");
        handleIntent(intent);
    }

    @Override
    public String getPageName() {
        return HomeActivity.class.getSimpleName();
    }

    /**
     * Position 0 is search and 1 is home.
     */
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Returns the home fragment's inner tab index, not the pager position.
     */
    public int getHomeFragmentPage() {
        return homeFragment.getCurrentTabIndex();
    }

    private class FragmentListAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            // Returns 0 pages when no list was given, so the pager shows nothing instead of
            // failing.
            if(fragmentList != null) {
                return fragmentList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

    }

    @Override
    public void onBackPressed() {
        // Back from any page other than home goes to home first. From home it finishes this
        // activity and then every activity in ActivityStack.
        if (viewPager != null && viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        } else {
            finish();
            ActivityStack.getInstance().finishAll();
        }
    }
}
