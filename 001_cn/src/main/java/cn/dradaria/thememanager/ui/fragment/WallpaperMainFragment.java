/*
 * Shows the featured-wallpaper list: a pull-to-refresh list with a banner header hosted in a child
 * fragment, a navigation header with rank, category and subject entries, and presenter-supplied
 * cards. onCreateView finds the views and calls initViews, which creates and registers the
 * presenter, wires the listeners and headers, and requests the first data. The presenter answers
 * through showCards, showEmpty, showNoData, showLoading, hideLoading and the load-more callbacks.
 * Pulling from the end, or an idle scroll that reaches the last rows, loads more until
 * showNoMoreData turns pulling off. setVisibleToUser, called by the host, controls banner display,
 * adapter reporting and the requestData calls.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.presenter.WallPaperMainPresenter;
import cn.dradaria.thememanager.ui.activity.CategoryActivity;
import cn.dradaria.thememanager.ui.activity.RankActivity;
import cn.dradaria.thememanager.ui.activity.WallpaperFirstSubjectActivity;
import cn.dradaria.thememanager.ui.adapter.WallpaperMainListAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.FavoriteView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 壁纸精选列表
 */
public class WallpaperMainFragment extends BaseFragmentBigDataObj<WallPaperMainPresenter> implements
        View.OnClickListener, FavoriteView {

    //刷新
    private PullToRefreshListView pullRefreshListView;
    //情况界面 无网络 加载中 加载失败
    private EmptyErrorView emptyErrorView;
    //主体列表
    private ListView contentListView;
    //适配器
    private WallpaperMainListAdapter wallpaperAdapter;
    /**
     * Set to true only by showNoMoreData and never reset here; once true, the scroll listener
     * stops starting load-more refreshes.
     */
    private boolean hasNoMore = false;  //是否还有更多数据了
    /**
     * Null until showNoMoreData adds the bottom-line footer once; the null check there keeps it
     * from being added twice.
     */
    private View bottomLineFooter;
    private RepeatClickGuard clickGuard;
    private HeadBannerFragment headBannerFragment;

    private void reportClick(String eventId) {
        StatisticsHelper.onEvent(ThemeApplication.getContext(), eventId);
    }

    public static WallpaperMainFragment newInstance() {
        return new WallpaperMainFragment();
    }

    /**
     * Needs emptyErrorView and pullRefreshListView to be found already; presenter.loadData runs
     * last, so its callbacks find the adapter, the headers and the listeners in place.
     */
    private void initViews() {
        presenter = new WallPaperMainPresenter(getActivity(), this);
        presenter.register();
        clickGuard = new RepeatClickGuard();
        presenter.registerObserver(getActivity());
        wallpaperAdapter = new WallpaperMainListAdapter(getActivity());
        wallpaperAdapter.setDataTracker(dataTracker);

        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMoreData();
            }
        });
        contentListView = pullRefreshListView.getRefreshableView();
        contentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullRefreshListView.setOnScrollListener(scrollListener);

        View mHeadBanner = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_list_head_banner, null);
        // Headers show in the order they are added: the banner placeholder first, then the
        // navigation bar.
        contentListView.addHeaderView(mHeadBanner);

        View mNavigationBar = LayoutInflater.from(getActivity()).inflate(R.layout.font_navigation_bar, null);
        contentListView.addHeaderView(mNavigationBar);
        ((LinearLayout) mNavigationBar.findViewById(R.id.rank_list)).setOnClickListener(this);
        ((LinearLayout) mNavigationBar.findViewById(R.id.category_list)).setOnClickListener(this);
        ((LinearLayout) mNavigationBar.findViewById(R.id.subject_list)).setOnClickListener(this);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_3dp, null);
        contentListView.addFooterView(emptyView);
        // Reset for each new view, so showNoMoreData adds the bottom line to the current list
        // rather than an old one.
        bottomLineFooter = null;

        wallpaperAdapter.setReportEnabled(mVisibleToUser);
        contentListView.setAdapter(wallpaperAdapter);

        setupHeadBanner();

        presenter.loadData();
    }

    /**
     * Can be set by setVisibleToUser before any view exists; initViews and setupHeadBanner read it
     * when the view is built.
     */
    private boolean mVisibleToUser = false;
    /**
     * The banner fragment fills the sticky-header container; commitAllowingStateLoss lets the
     * commit go through even after the fragment's state has been saved.
     */
    private void setupHeadBanner() {
        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        headBannerFragment = HeadBannerFragment.newInstance(ThemeDataTypes.ResourceType.WALLPAPER);
        headBannerFragment.setShowBanner(mVisibleToUser);
        transaction.replace(R.id.wallpaper_sticky_header, headBannerFragment);

        transaction.commitAllowingStateLoss();
    }


    /**
     * Reloads both the list and the banner; it is used by the empty view's retry and by
     * setVisibleToUser.
     */
    private void refreshData() {
        presenter.loadData();
        if (headBannerFragment != null) {
            headBannerFragment.refreshBanner();
        }
    }

    /**
     * Starts a load-more when an idle scroll reaches the end, and pauses image loading while the
     * list moves.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With 20 rows including headers and footers, count is 19, so the check passes once
            // the last visible position is 18 or 19.
            int count = view.getCount() - 1;
            int position = view.getLastVisiblePosition();
            if (position >= (count - 1)) {
                // getChildAt takes an index among the visible children, so the adapter position is
                // turned into an offset from the first visible row.
                int index = position - view.getFirstVisiblePosition();
                View v = ((ListView) view).getChildAt(index);
                boolean isBottom = v != null && !hasNoMore && v.getBottom() <= view.getBottom();
                if (isBottom) {
                    if ((SCROLL_STATE_IDLE == scrollState)
                            && !pullRefreshListView.isRefreshing()) {
                        // Puts the pull-to-refresh view into its refreshing state without a user
                        // pull; the isRefreshing check keeps a second refresh from starting while
                        // one is running.
                        pullRefreshListView.setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }
            // Images load only while the list is idle and are paused during fling or touch
            // scrolling.
            if (scrollState == SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void showCards(ArrayList<SubjectModel> subjectModels) {
        // Data tracking is requested only when the page is visible and the list has at least one
        // card.
        if (mVisibleToUser && subjectModels != null && !subjectModels.isEmpty()) {
            requestData("10");
        }
        wallpaperAdapter.setData(subjectModels);
    }

    public void setVisibleToUser(boolean isVisibleToUser) {
        mVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && presenter != null && emptyErrorView != null) {
            // State 2 is what showEmpty sets, so a page that came back empty reloads when shown
            // again. The error state 3 from showNoData is not retried here.
            if (2 == emptyErrorView.getState()) {
                refreshData();
            }
        }

        if (headBannerFragment != null) {
            headBannerFragment.setShowBanner(isVisibleToUser);
        }

        // isShown is false while the list is hidden by showEmpty, showNoData or showLoading, so no
        // request is made then.
        if (isVisibleToUser && contentListView != null && contentListView.isShown()) {
            requestData("10");
        }
        // notifyDataSetChanged rebinds the visible rows so they pick up the new report setting.
        if (wallpaperAdapter != null) {
            wallpaperAdapter.setReportEnabled(isVisibleToUser);
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_main, container, false);
        emptyErrorView = (EmptyErrorView) view.findViewById(R.id.wallpaper_empty_view);
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_wallpaper_list);
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations from initViews, the presenter's own and its observer on the
        // activity.
        if (presenter != null) {
            presenter.unregister();
            presenter.unregisterObserver(getActivity());
        }
    }

    @Override
    public String getPageName() {
        return "MainWallpaper";
    }

    @Override
    public void setDownloadedMd5s(ArrayList<String> tags) {
        wallpaperAdapter.setDownloadedMd5s(tags);
    }

    /**
     * Unlike hideLoading, this also ends a running pull refresh before the list is shown again.
     */
    public void showContent() {
        pullRefreshListView.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        contentListView.setVisibility(View.VISIBLE);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * The list stays as it is and only the refresh indicator is stopped, so the user can pull
     * again to retry.
     */
    @Override
    public void showLoadMoreError() {
        pullRefreshListView.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void showNoMoreData() {
        hasNoMore = true;
        pullRefreshListView.onRefreshComplete();
        // Disabling pull mode together with hasNoMore stops both the pull and the scroll paths
        // from loading more.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (bottomLineFooter == null) {
            bottomLineFooter = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_bottom_line_view, null);
            contentListView.addFooterView(bottomLineFooter);
        }
    }

    @Override
    public void showNoData() {
        contentListView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        // Error state 3 is shown; setVisibleToUser does not retry this state.
        emptyErrorView.setState(3);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        // Pulling is turned off while the first load runs, so a load-more cannot start at the same
        // time.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        contentListView.setVisibility(View.GONE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyErrorView.setVisibility(View.GONE);
        contentListView.setVisibility(View.VISIBLE);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        contentListView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        // State 2 is the one setVisibleToUser checks to reload the page when it is shown again.
        emptyErrorView.setState(2);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onClick(View view) {
        // Taps that RepeatClickGuard reports as fast repeats are dropped, so one tap cannot open a
        // screen twice.
        if (clickGuard.isFastRepeatClick()) {
            return;
        }
        // The intent is only used by the subject branch; the other two entries start their screens
        // through static start helpers.
        Intent intent = new Intent();
        int viewId = view.getId();
        if (viewId == R.id.rank_list) {
            RankActivity.start(getActivity(), ThemeDataTypes.ResourceType.WALLPAPER);
            reportClick("wallpaperRank_enter");
        } else if (viewId == R.id.category_list) {
            CategoryActivity.start(getActivity(), 2);
            reportClick("wallpaperCategory_enter");
        } else if (viewId == R.id.subject_list) {//专题对应具体精品，值为ResourceType，具体查看ThemeDataTypes
            intent.setClass(getActivity(), WallpaperFirstSubjectActivity.class);
            intent.putExtra("subjectResType", ThemeDataTypes.ResourceType.WALLPAPER.getType());
            startActivity(intent);
            reportClick("wallpaperSubject_enter");
        }
    }

}
