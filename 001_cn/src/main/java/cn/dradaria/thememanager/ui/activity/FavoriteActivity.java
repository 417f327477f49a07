/*
 * Shows the user's favorites as swipeable tabs: themes, an optional fonts tab, then wallpapers,
 * each a fragment kept in the fragments list in that order. onCreate reads whether the font tab
 * exists, then initViews creates or restores the fragments and binds the pager, adapter and tab
 * strip. Selecting a page updates currentPage, ends any running action mode and rebuilds the
 * options menu, which CommonUtil fills from the fragment at currentPage. The support action-mode
 * callbacks keep actionMode and actionModeActive in step, so the mode can be finished on a page
 * change and on destroy.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.View;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.fragment.FavFontListFragment;
import cn.dradaria.thememanager.ui.fragment.FavThemeListFragment;
import cn.dradaria.thememanager.ui.fragment.FavWallpaperListFragment;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteActivity extends BaseFragmentActivity<Presenter> {

    private ViewPager viewPager;
    private FavoritePagerAdapter pagerAdapter;

    private List<Fragment> fragments;
    private ActionMode actionMode;
    private boolean actionModeActive;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Decides whether the fonts tab exists. Fragment order, titles, page count and offscreen limit
     * all branch on it and must agree: with it the pages are theme, font, wallpaper; without it,
     * theme, wallpaper.
     */
    private boolean hasFontTab;
    /**
     * Filled by the adapter's constructor and indexed by page position.
     */
    private String[] titles;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ThemeLog.debug("FavoriteActivity", "onPageSelected  page: " + position);
            currentPage = position;
            // A selection mode started on the previous page must not stay open over the new one.
            // The menu is rebuilt because its items come from the fragment that is now current.
            exitActionMode();
            invalidateOptionsMenu();
        }

    };
    /**
     * Index into fragments of the visible page. It starts at 0 to match setCurrentItem(0).
     */
    private int currentPage;

    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        FavThemeListFragment themeFragment = new FavThemeListFragment();
        FavWallpaperListFragment wallpaperFragment = new FavWallpaperListFragment();
        fragments.add(themeFragment);
        if (hasFontTab) {
            FavFontListFragment fontFragment = new FavFontListFragment();
            fragments.add(fontFragment);
        }
        fragments.add(wallpaperFragment);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.favorite_pager);
        // Only a fresh start reports the common fields and creates new fragments. After
        // recreation, the fragment manager already holds the restored ones.
        if (!isRecreated()) {
            BigDataReporter.putCommonFields(BigDataReporter.buildWhereMap("26"));
            initFragments();
        } else {
            List<Fragment> savedFragments = getSupportFragmentManager().getFragments();
            if (savedFragments != null) {
                // Restored fragments are put back into their tab slots by type, so the page order
                // matches a fresh start. The array is sized by the restored list; for example, two
                // restored fragments without a font tab fill slots 0 and 1.
                Fragment[] fragmentsArray = new Fragment[savedFragments.size()];
                for (Fragment fragment : savedFragments) {
                    if (fragment instanceof FavThemeListFragment) {
                        fragmentsArray[0] = fragment;
                    } else if (hasFontTab && fragment instanceof FavFontListFragment) {
                        fragmentsArray[1] = fragment;
                    } else if (fragment instanceof FavWallpaperListFragment) {
                        if (hasFontTab) {
                            fragmentsArray[2] = fragment;
                        } else {
                            fragmentsArray[1] = fragment;
                        }
                    }
                }
                fragments = Arrays.asList(fragmentsArray);
            } else {
                // Nothing was restored, so fall back to new fragments.
                initFragments();
            }
        }

        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, which keeps every page alive while swiping.
        if (hasFontTab) {
            viewPager.setOffscreenPageLimit(3);
        } else {
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.fav_list_tab);
        tabStrip.setViewPager(viewPager);
        // Page changes reach this activity through the tab strip's listener, not the pager's.
        tabStrip.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
    }

    private void exitActionMode() {
        if (actionModeActive && actionMode != null) {
            ThemeLog.debug("FavoriteActivity", "exitActionMode  mMode.finish()");
            actionMode.finish();
        }
    }

    /**
     * Called by a fragment whose menu-relevant state changed. The menu is rebuilt only if that
     * fragment is the visible page, compared by identity.
     */
    public void updateCurrentMenu(Fragment fragment) {
        ThemeLog.debug("FavoriteActivity", "updateCurrentMenu fragment is " + fragment.toString());
        ThemeLog.debug("FavoriteActivity", "updateCurrentMenu current fragment is " + fragments.get(currentPage).toString());
        if (fragment == fragments.get(currentPage)) {
            invalidateOptionsMenu();
        }

    }

    @Override
    public String getPageName() {
        return FavoriteActivity.class.getSimpleName();
    }

    @Override
    protected int getTitleResId() {
        return R.string.user_favorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Must be read before initViews, because fragment creation, the adapter and the offscreen
        // limit all depend on it.
        hasFontTab = ThemeApplication.isAgreedProtocol();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are built for the fragment at currentPage; returning true shows the menu.
        CommonUtil.addSelectMenuItem(this, menu, fragments, currentPage);
        return true;
    }

    @Override
    protected void onDestroy() {
        exitActionMode();
        super.onDestroy();
    }

    /**
     * Clearing both fields here keeps exitActionMode from finishing a mode that has already ended.
     */
    @Override
    public void onSupportActionModeFinished(android.support.v7.view.ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        actionMode = null;
        actionModeActive = false;
    }

    @Override
    public void onSupportActionModeStarted(android.support.v7.view.ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
        actionModeActive = true;
    }

    private class FavoritePagerAdapter extends FragmentPagerAdapter {

        private FavoritePagerAdapter(FragmentManager fm) {
            super(fm);
            // Writes the activity's titles field, so titles exist only once the adapter is built.
            // getCount must return the same number as this array's length.
            if (hasFontTab) {
                titles = new String[3];
                titles[0] = getResources().getString(R.string.local_list_title_theme);
                titles[1] = getResources().getString(R.string.local_list_title_font);
                titles[2] = getResources().getString(R.string.wallpaper);
            } else {
                titles = new String[2];
                titles[0] = getResources().getString(R.string.local_list_title_theme);
                titles[1] = getResources().getString(R.string.wallpaper);
            }
        }

        @Override
        public int getCount() {
            if (hasFontTab) {
                return 3;
            } else {
                return 2;
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
