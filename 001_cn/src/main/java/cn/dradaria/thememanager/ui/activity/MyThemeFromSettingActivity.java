/*
 * Hosts a tabbed pager of local theme, font, ring and AOD fragments and picks the starting tab
 * from the launching intent. onCreate stops early if the protocol or permission check takes over.
 * Otherwise it reads the font and AOD flags, maps the intent to a tab index in processFromSetting,
 * then builds or restores the fragments and wires the adapter, tab strip and update dots in
 * initViews. With font support the order is theme, font, ring, AOD; without it ring is tab 1 and
 * AOD tab 2, and the page listener, menu click handler and action-mode handler all branch on this
 * layout. mPreviousTab tracks the selected tab for the listener, the menu and
 * refreshMenuIfCurrent.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.fragment.HomeFragment;
import cn.dradaria.thememanager.ui.fragment.MyAodListFragment;
import cn.dradaria.thememanager.ui.fragment.MyFontFragment;
import cn.dradaria.thememanager.ui.fragment.MyRingFragment;
import cn.dradaria.thememanager.ui.fragment.MyThemeFragment;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyThemeFromSettingActivity extends BaseFragmentActivity<Presenter> {
    private static final String TAG = "MyThemeFromSettingActivity";
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    /**
     * Filled by the TabPagerAdapter constructor, not by the activity itself.
     */
    private String[] mTabTitles;
    private TabPagerAdapter mPagerAdapter;
    /**
     * Set by the action-mode start and finish callbacks; showError reads both this and mMode
     * before finishing the mode.
     */
    private boolean mActionModeActive;
    private ActionMode mMode;
    /**
     * Taken from ThemeApplication.isAgreedProtocol(); when true a font tab sits at index 1 and
     * every later tab shifts right by one.
     */
    private boolean mIsSupportFont;
    private boolean mIsSupportAod;
    private List<Fragment> mFragments;
    /**
     * Starting tab, left at 0 unless processFromSetting matches the intent action and type.
     */
    private int mCurrentTabIndex = 0;
    private TextView mThemeUpdateTv;
    /**
     * Stays null without font support, which is why updateTabDots checks it before use.
     */
    private TextView mFontUpdateTv;
    /**
     * Both hold the starting tab after processFromSetting; mPreviousTab then follows each
     * selection.
     */
    private int mFirstTab;
    private int mPreviousTab;

    private ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Switching pages ends any open action mode first, so a selection started in one tab
            // does not carry over.
            showError();
            // The ring tab is index 2 with the font tab and index 1 without it, matching the order
            // in initFragments.
            if ((mIsSupportFont && 2 == page)
                    || (!mIsSupportFont && 1 == page)) {
                StatisticsHelper.onEvent(getApplicationContext(), "TapMyRingTab");
            }
            ThemeLog.info(TAG, "mPageChangedListener  onPageSelected  page: "
                    + page + "   mFirstTab: " + mFirstTab
                    + ", mPreviousTab: " + mPreviousTab + "");
            // False only when the page equals both the starting tab and the last selection, so
            // re-reporting the start tab before any move leaves its dot and flag alone.
            if (mFirstTab != page || mPreviousTab != page) {
                // Theme
                if (page == 0) {
                    // Hiding the theme dot also clears the allow-update flag so updateTabDots will
                    // not show it again; if the dot is already hidden, a still-set flag is cleared
                    // anyway.
                    if (mThemeUpdateTv.getVisibility() == View.VISIBLE) {
                        ThemeLog.info(TAG, "mPageChangedListener  mThemeUpdateTv  View.GONE");
                        mThemeUpdateTv.setVisibility(View.GONE);
                        UpdateInfoCollection.getInstance().setAllowUpdate(false);
                    } else if(UpdateInfoCollection.getInstance().isAllowUpdate()){
                        UpdateInfoCollection.getInstance().setAllowUpdate(false);
                    }
                    // Font 
                } else if (mIsSupportFont && page == 1) {
                    // Same handling for the font tab, using the notify flag instead of the
                    // allow-update flag.
                    if (mFontUpdateTv.getVisibility() == View.VISIBLE) {
                        ThemeLog.info(TAG, "mPageChangedListener  mFontUpdateTv  View.GONE");
                        mFontUpdateTv.setVisibility(View.GONE);
                        UpdateInfoCollection.getInstance().setNotifyEnabled(false);
                    } else if(UpdateInfoCollection.getInstance().isNotifyEnabled()) {
                        UpdateInfoCollection.getInstance().setNotifyEnabled(false);
                    }
                }
            }
            mPreviousTab = page;
            // Rebuilds the options menu so the "download more" view is recreated after
            // mPreviousTab changes.
            MyThemeFromSettingActivity.this.invalidateOptionsMenu();
        }

    };

    @Override
    public String getPageName() {
        return MyThemeFromSettingActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true result from either check means another flow has taken over, so the layout, views
        // and EventBus registration are skipped.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }
        setContentView(R.layout.my_theme_layout);
        UpdateInfoCollection.getInstance().setLoaded(true);
        setTitle(R.string.app_name);
        // Both flags must be read before processFromSetting and initViews, since tab indexes and
        // the fragment list depend on them.
        mIsSupportFont = ThemeApplication.isAgreedProtocol();
        mIsSupportAod = SystemUtil.isAodFeatureOn();
        processFromSetting(getIntent());
        initViews();
        ThemeAppInitManager.getInstance().initIfNoHomeActivity();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select, menu);
        TextView selectView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_menu_select, null);
        selectView.setText(R.string.download_more);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes to the online source matching the selected tab; e.g. with font support
                // tab 3 opens AodOnlineActivity, while without it tab 1 goes to the home ring tab
                // and tab 2 opens AodOnlineActivity.
                if (mPreviousTab == 0) {
                    CommonUtil.startHomeActivity(MyThemeFromSettingActivity.this, 0);
                } else {
                    if (mIsSupportFont) {
                        if (mPreviousTab == 1) {
                            CommonUtil.startHomeActivity(MyThemeFromSettingActivity.this, 1);
                        } else if (mPreviousTab == 2) {
                            CommonUtil.startHomeActivity(MyThemeFromSettingActivity.this, HomeFragment.ringTabIndex);
                        } else if (mPreviousTab == 3) {
                            Intent intent = new Intent(MyThemeFromSettingActivity.this, AodOnlineActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        if (mPreviousTab == 1) {
                            CommonUtil.startHomeActivity(MyThemeFromSettingActivity.this, HomeFragment.ringTabIndex);
                        } else if (mPreviousTab == 2) {
                            Intent intent = new Intent(MyThemeFromSettingActivity.this, AodOnlineActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // The custom text view replaces the first item from menu_select as its action view.
        menu.getItem(0).setActionView(selectView);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Any open action mode is ended before unsubscribing from EventBus.
        showError();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "MyThemeAcitity_ExitActionMode")
    public void onExitActionMode(Object obj) {
        // Events arriving while the activity is finishing or destroyed are ignored.
        if (!isFinishing() && !isDestroyed()) {
            showError();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "FINISH_MY_THEME_FORM_SETTING")
    public void onFinishAfterApply(Boolean refresh) {
        ThemeLog.debug(TAG, "onFinishAfterApply");
        // A false payload leaves the activity open.
        if (refresh) {
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ThemeLog.debug(TAG, "onPrepareOptionsMenu");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // Clearing both stops showError from finishing a mode that has already ended.
        mMode = null;
        mActionModeActive = false;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        this.mMode = mode;
        mActionModeActive = true;
        // Starting an action mode stops ring playback; the size check (4 with font support, 3
        // without) confirms the AOD tab exists so the ring fragment sits at the expected index.
        if (mFragments != null) {
            if (mIsSupportFont) {
                if (mFragments.size() == 4 && mFragments.get(2) != null) {
                    ((MyRingFragment) mFragments.get(2)).stopPlay();
                }
            } else {
                if (mFragments.size() == 3 && mFragments.get(1) != null) {
                    ((MyRingFragment) mFragments.get(1)).stopPlay();
                }
            }
        }
    }

    /**
     * Serves pages straight from mFragments and builds tab views lazily, each holding a title and
     * an update dot.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabViewProvider {
        private final View[] mTabViews;

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // The AOD title is always added, and the array is written into the activity's field.
            if (MyThemeFromSettingActivity.this.mIsSupportFont) {
                mTabTitles = new String[4];
                mTabTitles[0] = getResources().getString(R.string.local_list_title_theme);
                mTabTitles[1] = getResources().getString(R.string.local_list_title_font);
                mTabTitles[2] = getResources().getString(R.string.title_ring);
                mTabTitles[3] = getResources().getString(R.string.aod_title);
            } else {
                mTabTitles = new String[3];
                mTabTitles[0] = getResources().getString(R.string.local_list_title_theme);
                mTabTitles[1] = getResources().getString(R.string.title_ring);
                mTabTitles[2] = getResources().getString(R.string.aod_title);
            }
            // One cached view slot per title.
            mTabViews = new View[mTabTitles.length];
        }

        @Override
        public View getTabView(int position) {
            // The first call inflates the view and sets its title; later calls return the same
            // instance, so getTabDotView always finds the dot inside that cached view.
            View view = mTabViews[position];
            if (view == null) {
                view = LayoutInflater.from(MyThemeFromSettingActivity.this).inflate(R.layout.my_theme_item_tab, null);
                ((TextView) view.findViewById(R.id.tab_title)).setText(getPageTitle(position));
            }
            mTabViews[position] = view;
            return view;
        }

        public TextView getTabDotView(int position) {
            View view = getTabView(position);
            return (TextView) view.findViewById(R.id.tab_dot);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, not from the title array.
            return MyThemeFromSettingActivity.this.mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the ID makes each page's identity follow its tab index.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }

    }

    /**
     * Maps the launch action and type to a tab; e.g. type 2 gives 2 with font support and 1
     * without, type 3 gives the font tab 1 or falls back to 0, and an absent type defaults to 1,
     * the theme tab.
     */
    private void processFromSetting(Intent intent) {
        if (null != intent) {
            ThemeLog.debug(TAG, "processFromSetting action: " + intent.getAction());
            ThemeLog.debug(TAG, "processFromSetting mIsSupportAod: " + mIsSupportAod);
            if ("cn.dradaria.thememanager.intent.action.SETTING_TO_THEMEMANAGER_LOCAL".equals(intent.getAction())) {
                int type = intent.getIntExtra("SETTING_TO_THEME_LOCAL_TYPE", 1);
                ThemeLog.infoAlways(TAG, "processFromSetting. type: " + type
                        + ", action: " + intent.getAction());
                if (1 == type) {
                    mCurrentTabIndex = 0;
                } else if (2 == type) {
                    mCurrentTabIndex = mIsSupportFont ? 2 : 1;
                } else if (3 == type) {
                    if (mIsSupportFont) {
                        mCurrentTabIndex = 1;
                    } else {
                        mCurrentTabIndex = 0;
                    }
                } else if (5 == type) {
                    if (mIsSupportAod) {
                        mCurrentTabIndex = 3;
                    } else {
                        mCurrentTabIndex = 0;
                    }
                }
                ThemeLog.debug(TAG, "processFromSetting mCurrentTabIndex1 = " + mCurrentTabIndex);
            } else if ("cn.dradaria.thememanager.action.LOCAL_AOD_PAGE".equals(intent.getAction())) {
                if (mIsSupportAod) {
                    mCurrentTabIndex = 3;
                } else {
                    mCurrentTabIndex = 0;
                }
                ThemeLog.debug(TAG, "processFromSetting mCurrentTabIndex2 = " + mCurrentTabIndex);
            }
            // Seeding both with the start tab is what lets the page listener skip clearing dots
            // when that tab is first reported.
            mFirstTab = mCurrentTabIndex;
            mPreviousTab = mCurrentTabIndex;
        }else{
            // With no intent both fields keep their default of 0.
            ThemeLog.infoAlways(TAG, "processFromSetting. intent is null");
        }
    }

    /**
     * Insertion order defines the tab indexes: theme, optional font, ring, optional AOD.
     */
    private void initFragments() {
        mFragments = new ArrayList<>();
        MyThemeFragment myThemeFragment = MyThemeFragment.newInstance();
        MyRingFragment myRingFragment = MyRingFragment.newInstance();
        mFragments.add(myThemeFragment);
        if (mIsSupportFont) {
            MyFontFragment fontFragment = MyFontFragment.newInstance();
            mFragments.add(fontFragment);
        }
        mFragments.add(myRingFragment);
        if (mIsSupportAod) {
            MyAodListFragment aodListFragment = MyAodListFragment.newInstance(true);
            mFragments.add(aodListFragment);
        }
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.local_list_view_pager);
        // A fresh start creates new fragments; after recreation the fragments already held by the
        // FragmentManager are reused so the adapter hands back the existing instances.
        if (!isRecreated()) {
            Map<String, Object> hashMap = BigDataReporter.buildWhereMap("29");
            BigDataReporter.putCommonFields(hashMap);
            initFragments();
        } else {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                // Sized to the restored count and filled by type into the slot matching the tab
                // layout; a slot with no matching fragment stays null, and the resulting list has
                // a fixed size.
                Fragment[] fragmentArray = new Fragment[fragments.size()];
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MyThemeFragment) {
                        fragmentArray[0] = fragment;
                    } else {
                        if (mIsSupportFont) {
                            if (fragment instanceof MyFontFragment) {
                                fragmentArray[1] = fragment;
                            } else if (fragment instanceof MyRingFragment) {
                                fragmentArray[2] = fragment;
                            } else if (fragment instanceof MyAodListFragment) {
                                fragmentArray[3] = fragment;
                            }
                        } else {
                            if (fragment instanceof MyRingFragment) {
                                fragmentArray[1] = fragment;
                            } else if (fragment instanceof MyAodListFragment) {
                                fragmentArray[2] = fragment;
                            }
                        }
                    }
                }
                mFragments = Arrays.asList(fragmentArray);
            } else {
                // If the manager returns no list, fresh fragments are built as on a first start.
                initFragments();
            }
        }
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        if (mIsSupportFont) {
            // A limit at least the number of tabs keeps every page alive while switching.
            mViewPager.setOffscreenPageLimit(4);
        } else {
            mViewPager.setOffscreenPageLimit(3);
        }
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.local_list_tab);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(mPageChangedListener);
        ThemeLog.debug(TAG, "setCurrentItem mCurrentTabIndex = " + mCurrentTabIndex);
        // Runs after the adapter and tab strip are attached so the pager can move to the chosen
        // tab.
        mViewPager.setCurrentItem(mCurrentTabIndex);
        // Dot views are fetched from the adapter's cached tab views, so they exist only after the
        // adapter is built.
        mThemeUpdateTv = mPagerAdapter.getTabDotView(0);
        if (mIsSupportFont) {
            mFontUpdateTv = mPagerAdapter.getTabDotView(1);
        }
        updateTabDots();
    }

    private void updateTabDots() {
        // Each dot shows only when its resource type has an update and its flag is on:
        // allow-update for themes, notify for fonts.
        boolean isAllow = UpdateInfoCollection.getInstance().isAllowUpdate();
        boolean themeHasUpdate = UpdateInfoCollection.getInstance().hasUpdateOfType(
                ThemeDataTypes.ResourceType.THEME.getType());
        boolean fontHasUpdate = UpdateInfoCollection.getInstance().hasUpdateOfType(
                ThemeDataTypes.ResourceType.FONT.getType());
        if (themeHasUpdate && isAllow) {
            mThemeUpdateTv.setVisibility(View.VISIBLE);
        } else {
            mThemeUpdateTv.setVisibility(View.GONE);
        }

        if (mFontUpdateTv != null) {
            boolean isNotify = UpdateInfoCollection.getInstance().isNotifyEnabled();
            if (fontHasUpdate && isNotify) {
                mFontUpdateTv.setVisibility(View.VISIBLE);
            } else {
                mFontUpdateTv.setVisibility(View.GONE);
            }
        }
    }

    private void showError() {
        // Finishing the mode triggers onSupportActionModeFinished, which clears these fields
        // again.
        if (mActionModeActive && mMode != null) {
            ThemeLog.debug(TAG, "exitActionMode mMode.finish()");
            mMode.finish();
        }
    }

    public void refreshMenuIfCurrent(Fragment source) {
        // mPreviousTab is the selected tab index, so only the visible fragment can trigger a menu
        // rebuild.
        if (source == mFragments.get(mPreviousTab)) {
            invalidateOptionsMenu();
        }
    }
}
