/*
 * Store home page: a banner child fragment above a tab strip and a non-swipeable pager of
 * RecommendFragment pages, plus an empty-state view. onCreateView binds the views, sets up the
 * banner, then creates the SearchBannerPresenter and asks it for data. The presenter calls back
 * through StoreView: the first-page loading, error and empty states switch emptyView, and
 * showCategories builds the tabs. The download manager is started once the main thread's queue
 * first goes idle.
 */
package cn.dradaria.wear.ui.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.DownloadInfo;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.ui.BaseLazyFragment;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.DragImageView;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.thememanager.ui.view.NoScrollViewPager;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店首页，包含自动轮播的banner和分类标签页
 */
public class StoreFragment extends BaseLazyFragment<StorePresenterContract> implements StoreView {

    /**
     * Covers the page while loading, on failure or when there is no data; showCategories hides it.
     */
    private EmptyViewLayout emptyView;
    protected SearchBannerPresenter searchBannerPresenter;
    private TabPagerAdapter pagerAdapter;

    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;

    /**
     * onAttach is called before refreshData so the presenter is attached before its first load.
     */
    private void initPresenter() {
        searchBannerPresenter = new SearchBannerPresenter(getActivity(), this);

        searchBannerPresenter.onAttach();
        searchBannerPresenter.refreshData();
    }

    /**
     * Reuses a banner fragment that the child manager already holds, for example after recreation,
     * and only reloads it; otherwise it adds a new one. commitAllowingStateLoss keeps the commit
     * from throwing if state has already been saved.
     */
    private void initBannerFragment() {
        BannerAutoPlayFragment bannerFragment = (BannerAutoPlayFragment) getChildFragmentManager().findFragmentById(
                R.id.banner);
        if (bannerFragment != null) {
            bannerFragment.reload();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            bannerFragment = BannerAutoPlayFragment.newInstance("recommend");
            transaction.replace(R.id.banner, bannerFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Left empty, like several callbacks below; this page ignores these StoreView calls.
     */
    @Override
    public void showContent() {
    }

    @Override
    public void setCurrentTab(int tab) {
    }

    @Override
    public void showBackground(Bitmap bitmap) {
    }

    @Override
    public void showAppInfo(SearchListModel list) {
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * Builds one tab per category with a fixed home tab in front: three categories from the
     * presenter give four tabs, with the home tab at index 0. Each path becomes the tab title, and
     * each path and progress pair is passed to RecommendFragment.newInstance.
     */
    @Override
    public void showCategories(List<DownloadInfo> list) {
        emptyView.setVisibility(View.GONE);
        List<DownloadInfo> newList = new ArrayList<>();
        // 首页标签固定放在第一位
        DownloadInfo info = new DownloadInfo();
        info.setPath("首页");
        info.setProgress(133);
        newList.add(0, info);
        newList.addAll(1, list);

        String[] titles = new String[newList.size()];
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < newList.size(); i++) {
            titles[i] = newList.get(i).getPath();
            fragments.add(RecommendFragment.newInstance(newList.get(i).getPath(), newList.get(i).getProgress()));
        }

        // A new adapter and a new set of fragments are built on every call, so repeated calls
        // replace the tabs instead of adding to them.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        tabStrip.setTabTextMaxEms(6);
        // The pager must already have its adapter here, since the strip takes its tabs from it.
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTextSizeOfSelected(16);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showFirstPageLoading() {
        // 0: 加载中
        emptyView.setState(0);
        NeoStoreLog.debugWithTag(this.tag, "firstPageLoading ");
    }

    @Override
    public void showFirstPageError(String message) {
        emptyView.setFailedTextRes(R.string.load_failed);
        // 1: 加载失败
        emptyView.setState(1);
        NeoStoreLog.debugWithTag(this.tag, " firstPageLoadingError ");
    }

    @Override
    public void showEmptyState() {
        // 2: 无数据
        emptyView.setState(2);
        NeoStoreLog.debugWithTag(this.tag, "firstPageLoadingError");
    }

    /**
     * The views are bound before initBannerFragment and initPresenter, because refreshData can
     * lead to callbacks that use emptyView, tabStrip and viewPager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gui_fragment_home, container, false);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.home_tabs);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.home_viewpager);
        // Swiping is turned off, so pages change only through the tab strip or setCurrentItem.
        viewPager.setNoScroll(true);

        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the same load as the first request.
                searchBannerPresenter.refreshData();
            }
        });
        final DragImageView dragView = (DragImageView) view.findViewById(R.id.app_manager);
        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragView.isDragging()) {//如果是在拖动状态，拦截点击事件
                    searchBannerPresenter.openManage(getActivity());
                }
            }
        });
        initBannerFragment();
        initPresenter();
        // Starts the download manager once the main queue goes idle, after first-screen work.
        // Returning false removes the handler, so it runs only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                DownloadManager.getInstance().ensureStarted();
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is created in onCreateView, so the null check covers a fragment destroyed
        // before its view was built.
        if (searchBannerPresenter != null) {
            searchBannerPresenter.onDetach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the presenter's refreshing flag whenever the page leaves the foreground.
        searchBannerPresenter.setRefreshing(false);
    }
}
