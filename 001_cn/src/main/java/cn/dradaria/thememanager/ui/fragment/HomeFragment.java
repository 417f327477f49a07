/*
 * Builds the home screen: a tab strip over a ViewPager whose pages are an online dial fragment, a
 * font fragment only when ThemeApplication.isAgreedProtocol() is true, a wallpaper fragment and a
 * ring fragment. onCreateView either creates these children or, on recreation, recovers them from
 * the child fragment manager, then wires the adapter, the tabs and the title bar. Each page
 * selection goes through updateTabState, which flags the chosen child as visible or selected and
 * the others as not. setCurrentTab may run before the view exists, so it parks the tab in
 * pendingTabIndex for onCreateView to apply. The static wallpaper and ring indices follow the
 * protocol flag and are shared by all instances.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.UpdateInfoRequest;
import cn.dradaria.thememanager.presenter.LoginPresenter;
import cn.dradaria.thememanager.ui.activity.FontMainFragment;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.ui.adapter.TabPageAdapter;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.thememanager.ui.view.RoundImageView;
import cn.dradaria.thememanager.ui.viewinterface.ProgressView;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment<LoginPresenter> implements
        View.OnClickListener, ProgressView {
    private static final String TAG = "StoreFragment";
    
    @Override
    public String getPageName() {
        return HomeFragment.class.getSimpleName();
    }
    
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView localTitleView;
    private TextView updateInfoView;
    private RoundImageView userAvatarView;
    private TabPageAdapter tabPageAdapter;
    private List<Fragment> fragments;
    private FontMainFragment fontFragment;
    private DialOnlineFragment onlineDialFragment;
    private WallpaperMainFragment wallpaperFragment;
    private RingMainFragment ringFragment;
    /**
     * Tab to open once the pager exists. setCurrentTab writes it while viewPager is null, and
     * onCreateView reads it. The default 0 is the online dial page.
     */
    private int pendingTabIndex = 0;
    /**
     * These are static, so every instance and setCurrentTab share the values set in updateTabIndices.
     * With the font tab they are 2 and 3; without it they are 1 and 2.
     */
    public static int wallpaperTabIndex = 2;
    public static int ringTabIndex =  3;

    /**
     * Called at the start of onCreateView, and from setCurrentTab when no view has been built yet,
     * so a jump targets the right page even before the tabs exist.
     */
    private static void updateTabIndices() {
        boolean agreed = ThemeApplication.isAgreedProtocol();
        wallpaperTabIndex = agreed ? 2 : 1;
        ringTabIndex = agreed ? 3 : 2;
    }
    
    /**
     * Only onPageSelected does work, so the visibility flags change when the selected page changes
     * and not while a drag is in progress.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            updateTabState(index);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    
    /**
     * Index 1 means the font tab only when the protocol is agreed. Otherwise 1 equals
     * wallpaperTabIndex and falls to the wallpaper branch. For example, with the protocol not
     * agreed and index 2, the ring branch makes ring visible and hides dial and wallpaper. The
     * font fragment gets setSelected rather than setVisibleToUser, and it is null-checked in the
     * later branches because it exists only with the font tab.
     */
    private void updateTabState(int index) {
        ThemeLog.debug(TAG, "BigDataManager onShowInHome index = " + index);
        if (ThemeApplication.isAgreedProtocol() &&index == 1) {
            onlineDialFragment.setVisibleToUser(false);
            fontFragment.setSelected(true);
            wallpaperFragment.setVisibleToUser(false);
            ringFragment.setVisibleToUser(false);
        } else if (index == 0) {
            onlineDialFragment.setVisibleToUser(true);
            if (fontFragment != null) {
                fontFragment.setSelected(false);
            }
            
            wallpaperFragment.setVisibleToUser(false);
            ringFragment.setVisibleToUser(false);
            // Only the recommend page reports a statistics event, including the first call from
            // onCreateView when pendingTabIndex is 0.
            StatisticsHelper.onEvent(getActivity(), "TapHomePageRecommend");
        } else if (index == wallpaperTabIndex) {
            onlineDialFragment.setVisibleToUser(false);
            if (fontFragment != null) {
                fontFragment.setSelected(false);
            }
            wallpaperFragment.setVisibleToUser(true);
            ringFragment.setVisibleToUser(false);
        } else  if(index == ringTabIndex) {
            onlineDialFragment.setVisibleToUser(false);
            if (fontFragment != null) {
                fontFragment.setSelected(false);
            }
            wallpaperFragment.setVisibleToUser(false);
            ringFragment.setVisibleToUser(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_home, container, false);
        presenter = new LoginPresenter(this);
        presenter.register();
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.home_tabs);
       // The title array must match the fragment list built below. Both read the same protocol
       // flag, so titles and pages line up one to one.
       String tabItems[] = ThemeApplication.isAgreedProtocol() ? getResources().getStringArray(
               R.array.main_tab)
               : getResources().getStringArray(
                       R.array.main_tab_no_font);
       updateTabIndices();

        // A fresh create builds new children. After recreation the child fragment manager already
        // holds the old instances, and reusing them keeps the fields pointing at the fragments
        // actually shown.
        if (!isRecreated()) {
            ThemeLog.debug(TAG, "is first create activity, create new fragment");
            initFragments();
        } else {
            ThemeLog.debug(TAG, "is create activity after apply, use resume fragment");
            fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                ThemeLog.debug(TAG, "is create after apply, resume fragments size "
                        + fragments.size());
                for (Fragment fragment : fragments) {
                    if (fragment instanceof DialOnlineFragment) {
                        onlineDialFragment = (DialOnlineFragment) fragment;
                    } else if (fragment instanceof FontMainFragment) {
                        fontFragment = (FontMainFragment) fragment;
                    } else if (fragment instanceof WallpaperMainFragment) {
                        wallpaperFragment = (WallpaperMainFragment) fragment;
                    } else if (fragment instanceof RingMainFragment) {
                        ringFragment = (RingMainFragment) fragment;
                    }
                }
            } else {
                ThemeLog.debug(TAG, "is create after apply, but resume fragments is null,"
                        + " create new fragment");
                // Falls back to new fragments when the manager returned null or an empty list.
                initFragments();
            }
        }

        viewPager = (ViewPager) v.findViewById(R.id.main_pager);
        tabPageAdapter = new TabPageAdapter(getChildFragmentManager(), tabItems, fragments);
        viewPager.setAdapter(tabPageAdapter);
        // With four pages, a limit of 3 keeps every page alive, so the child fields stay attached
        // while switching tabs.
        viewPager.setOffscreenPageLimit(3);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // Opens any tab requested earlier by setCurrentTab. updateTabState is then called
        // directly, so the flags match the first page without relying on a page-change callback.
        viewPager.setCurrentItem(pendingTabIndex);
        updateTabState(pendingTabIndex);
        
        localTitleView = (TextView) v.findViewById(R.id.main_title_local);
        localTitleView.setOnClickListener(this);
        updateInfoView = (TextView) v.findViewById(R.id.main_title_updateinfo);
        v.findViewById(R.id.btn_search).setOnClickListener(this);

        userAvatarView = (RoundImageView)v.findViewById(R.id.iv_user);
        userAvatarView.setOnClickListener(this);    
        // Loads the avatar right away. When AccountManager has no bitmap, the layout's own image
        // stays.
        setLoggedIn(true);

        // Defers report setup and the update-info request until the main queue has no pending
        // messages. Returning false removes the handler after its single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ReportManager.init();
                UpdateInfoRequest.requestUpdateInfo();
                UpdateInfoCollection.getInstance().setLoaded(false);
                UpdateInfoCollection.getInstance().setAllowUpdate(true);
                UpdateInfoCollection.getInstance().setNotifyEnabled(true);
                return false;
            }
        });
        return v;
    }
    
    /**
     * Builds the list in tab order: dial, font (optional), wallpaper, ring. This order must match
     * the title array chosen in onCreateView.
     */
    private void initFragments() {
        fragments = new ArrayList<Fragment>();

        onlineDialFragment = DialOnlineFragment.newInstance();

        fragments.add(onlineDialFragment);
        if (ThemeApplication.isAgreedProtocol()) {
            fontFragment = FontMainFragment.newInstance();
            fragments.add(fontFragment);
        } else {
            // without the font tab every later tab moves one place forward
            wallpaperTabIndex = 1;
            ringTabIndex = 2;
        }
        
        wallpaperFragment = WallpaperMainFragment.newInstance();
        ringFragment = RingMainFragment.newInstance();
        fragments.add(wallpaperFragment);
        fragments.add(ringFragment);
    }

    /**
     * Reads the jumpTab extra, default 0. The wallpaper settings action overrides it with
     * wallpaperTabIndex, refreshing the indices first when no view has computed them. Example:
     * action set, protocol not agreed, no view yet: the indices become 1 and 2, pendingTabIndex
     * becomes 1, and onCreateView later opens the wallpaper page.
     */
    public void setCurrentTab(Intent intent) {
        if (intent != null) {
            int tab = intent.getIntExtra("jumpTab", 0);
            if ("cn.dradaria.thememanager.intent.action.SETTING_TO_WALLPAPER_ONLINE".equals(intent.getAction())) {
                if (viewPager == null) {
                    updateTabIndices();
                }
                tab = wallpaperTabIndex;
            }
            ThemeLog.debug(TAG, "setCurrentTab tab = " + tab);

            if (viewPager != null) {
                // Switches without the scroll animation.
                viewPager.setCurrentItem(tab, false);
            } else {
                this.pendingTabIndex = tab;
                ThemeLog.debug(TAG, "setCurrentTab mPager is null");
            }
        } else {
            ThemeLog.debug(TAG, "setCurrentTab intent is null");
        }
    }

    /**
     * Needs the view to have been created, because it reads the pager field directly.
     */
    public int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        if (loggedIn) {
            Bitmap avatarBitmap = AccountManager.getInstance().getAvatar();
            if (avatarBitmap != null) {
                userAvatarView.setImageBitmap(avatarBitmap);
            }
        } else {
            userAvatarView.setImageResource(R.drawable.ic_contact_header);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Search opens no screen here: it asks HomeActivity to switch to page 0 and does nothing under
     * any other host. The avatar and the local title both open MyThemeActivity, the only cases
     * that use the Intent.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.btn_search:
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).setCurrentPage(0);
                }
            }
            return;
        case R.id.iv_user:
        case R.id.main_title_local:
            intent.setClass(getActivity(), MyThemeActivity.class);
            startActivity(intent);
            return;
        default:
            return;
        }
    }

    @Override
    public void showUpdateTip(boolean show, int updateNum) {
        // Writes the count only when showing. Hiding uses GONE, so the badge also takes no layout
        // space.
        if (show) {
            updateInfoView.setVisibility(View.VISIBLE);
            updateInfoView.setText(String.valueOf(updateNum));
        } else {
            updateInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with register in onCreateView, so registration follows the view's lifetime.
        if (presenter != null) {
            presenter.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the shared init manager before any view of this fragment is created.
        ThemeAppInitManager.getInstance().initIfNoHomeActivity();
        // references these resources so lint does not report them as unused
        ThemeLog.verbose(TAG, "onCreate: ignore lint " + R.string.theme_rank + R.string.local_resource
                + R.drawable.theme_rank + R.drawable.local_resource);
    }

}
