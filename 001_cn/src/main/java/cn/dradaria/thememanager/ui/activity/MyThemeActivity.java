/*
 * Local dial manager screen: a ViewPager holding one MyDialListFragment, with tab titles filled by
 * the inner FragmentAdapter. On first creation it builds the fragment list and records where code
 * 29; after recreation it reuses the fragments the FragmentManager restored. It tracks the support
 * action mode through the started and finished callbacks, so the mode can be closed on destroy or
 * when the event bus posts the exit tag. The options menu is built from the fragment list and
 * rebuilt once the first fragment reports ready.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.View;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.ui.fragment.MyDialListFragment;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyThemeActivity extends BaseFragmentActivity<Presenter> {

    private static final String TAG = "MyThemeActivity";

    private List<Fragment> fragments;
    private String[] tabTitles;

    /**
     * Created after fragments is set, since getCount and getItem read that list directly.
     */
    private FragmentAdapter pagerAdapter;
    private ViewPager viewPager;

    private ActionMode actionMode = null;
    /**
     * Mirrors whether actionMode is live; both are set together in the support action mode
     * callbacks.
     */
    private boolean inActionMode;

    /**
     * Adds a jumpTab extra; the code in this class always selects page 0, both on creation and in
     * onNewIntent.
     */
    public static void launch(Context context, int showTab) {
        Intent intent = new Intent();
        intent.setClass(context, MyThemeActivity.class);
        intent.putExtra("jumpTab", showTab);
        context.startActivity(intent);
    }

    private void selectFirstTab() {
        viewPager.setCurrentItem(0);
    }

    private void initFragments() {
        fragments = new ArrayList<Fragment>();

        MyDialListFragment dialListFragment = MyDialListFragment.newInstance();
        fragments.add(dialListFragment);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.local_list_view_pager);

        // The where-map report runs only on first creation, not after recreation.
        if (!isRecreated()) {
            BigDataReporter.putCommonFields(BigDataReporter.buildWhereMap("29"));
            initFragments();
        } else {
            // Reuses restored fragments so the adapter returns the instances the manager already
            // holds; a null list falls back to building a new one.
            fragments = getSupportFragmentManager().getFragments();
            if (null == fragments) {
                initFragments();
            }
        }

        // The adapter's constructor fills tabTitles with a single entry, matching the one fragment
        // initFragments adds.
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With one page, this limit keeps the only fragment alive anyway.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        selectFirstTab();

    }

    @Override
    public String getPageName() {
        return MyThemeActivity.class.getSimpleName();
    }

    @Override
    protected int getTitleResId() {
        return R.string.local;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so app-wide setup is in place when this screen is opened
        // without HomeActivity.
        ThemeAppInitManager.getInstance().initIfNoHomeActivity();

        setContentView(R.layout.my_theme_layout);
        UpdateInfoCollection.getInstance().setLoaded(true);

        // Sets the dial_manager string here, separate from the local resource that getTitleResId
        // supplies.
        setTitle(R.string.dial_manager);
        initViewPager();

        // Registration enables onExitActionMode; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the fragment at index 0; onFragmentReady calls invalidateOptionsMenu so this runs
        // again once that fragment is ready.
        CommonUtil.addSelectMenuItem(this, menu, fragments, 0);
        return true;
    }

    @Override
    protected void onDestroy() {
        ThemeLog.debug(TAG, "onDestroy");
        // Closes any open action mode before unregistering, so its finish callback still reaches a
        // live activity.
        exitActionMode();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Triggered by posts with the exit tag on the main thread; the guard skips finishing a mode on
     * a closing or destroyed activity.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "MyThemeAcitity_ExitActionMode")
    public void onExitActionMode(Object obj) {
        if (!isFinishing() && !isDestroyed()) {
            exitActionMode();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThemeLog.info(TAG, "onNewIntent");
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        actionMode = null;
        inActionMode = false;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
        inActionMode = true;
    }

    private void exitActionMode() {
        // Both checks are needed: the flag and the stored mode are cleared together only in
        // onSupportActionModeFinished.
        if (inActionMode) {
            if (actionMode != null) {
                ThemeLog.debug(TAG,"exitActionMode  mMode.finish()");
                actionMode.finish();
            }
        }
    }

    /**
     * Compares by identity with the first list entry, so only that fragment's ready call rebuilds
     * the menu.
     */
    public void onFragmentReady(Fragment fragment) {
        if (fragment == fragments.get(0)) {
            invalidateOptionsMenu();
        }
    }

    private class FragmentAdapter extends FragmentPagerAdapter {
        private FragmentAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = new String[1];
            tabTitles[0] = getResources().getString(R.string.dial);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so fragments are tagged by index and a restored fragment
            // is matched to the same page.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only position 0 exists in tabTitles, which matches a pager of one fragment.
            return tabTitles[position];
        }

    }
}
