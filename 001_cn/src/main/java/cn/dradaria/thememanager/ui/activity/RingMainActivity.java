/*
 * Ringtone home screen driven by a RingMainPresenter through the ItemView callbacks. initViews
 * builds the list (banner and navigation headers, a blank footer, the adapter) and then starts the
 * first load. showLoading, hideLoading, showNoData and showEmpty swap between the list and the
 * EmptyErrorView and turn pull-from-end on or off. Further pages come from presenter.loadMore,
 * triggered either by a pull from the end or by the scroll listener. onLoadMoreComplete,
 * showLoadMoreError and showNoMoreData end that refresh, and noMoreData blocks any later trigger.
 * Play and download state are forwarded to the adapter by ring id. The presenter is registered in
 * initViews, has its model released in onStop and is unregistered in onDestroy.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.presenter.RingMainPresenter;
import cn.dradaria.thememanager.ui.adapter.RingMainAdapter;
import cn.dradaria.thememanager.ui.fragment.HeadBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ItemView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.CustomRingListener;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * ResourceItem home screen: a banner and a navigation bar as list headers, subject rows below, and
 * further pages loaded by pulling from the end or by coming to rest at the end.
 */
public class RingMainActivity extends BaseFragmentActivityBigData<RingMainPresenter> implements View.OnClickListener, ItemView {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private EmptyErrorView emptyErrorView;
    private RingMainAdapter adapter;
    private HeadBannerFragment bannerFragment;
    /**
     * Only showNoMoreData sets this. While it is true, the scroll listener starts no more loads.
     */
    private boolean noMoreData = false;
    /**
     * Used by onClick to drop fast repeated taps on the navigation entries.
     */
    private RepeatClickGuard clickThrottle;


    // Starts loading more once the list comes to rest with its last item fully visible
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The count includes the two header views and any footers. Example: 2 headers, 9 rows
            // and 1 footer give 12 items, so the check passes once position 10 or 11 is the last
            // visible one.
            int totalCount = view.getCount();
            int lastItemIndex = totalCount - 1;
            int lastVisibleItem = view.getLastVisiblePosition();
            if (lastVisibleItem >= lastItemIndex - 1) {
                // Converts the adapter position to a child index, since getChildAt counts only the
                // children on screen. Example: last visible 11 and first visible 6 give child 5.
                int childIndex = lastVisibleItem - ((ListView) view).getFirstVisiblePosition();
                View lastVisibleChild = ((ListView) view).getChildAt(childIndex);
                if (lastVisibleChild != null && !noMoreData) {
                    if (lastVisibleChild.getBottom() <= view.getBottom()) {
                        // Loading starts only after scrolling stops, and the isRefreshing check
                        // prevents a second load while one is running. Setting REFRESHING puts the
                        // view in the same state a pull from the end reaches, so the refresh
                        // listener's loadMore runs.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!refreshListView.isRefreshing()) {
                                refreshListView.setState(PullToRefreshBase.State.REFRESHING, true);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private void reportEvent(String event) {
        StatisticsHelper.onEvent(getApplicationContext(), event);
    }

    /**
     * Order matters here. The presenter exists before any listener that calls it. Headers and the
     * footer are added before setAdapter. loadData runs last, after every view field its callbacks
     * use has been assigned.
     */
    private void initViews() {
        clickThrottle = new RepeatClickGuard();
        presenter = new RingMainPresenter(this, this);
        presenter.register();
        emptyErrorView = (EmptyErrorView) this.findViewById(R.id.ring_empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        refreshListView = (PullToRefreshListView) this.findViewById(R.id.lv_ring);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshListView.setOnScrollListener(scrollListener);

        adapter = new RingMainAdapter(this);
        adapter.setReportEnabled(mStatisticsEnabled);

        // Sets "14" as the common where value for reports made from this screen.
        BigDataReporter.putCommonFields(BigDataReporter.putWhereMap(null, "14"));

        //添加banner
        View bannerView = LayoutInflater.from(this).inflate(R.layout.wallpaper_list_head_banner, null);
        listView.addHeaderView(bannerView);

        //添加导航栏
        View navigationView = LayoutInflater.from(this).inflate(R.layout.font_navigation_bar, null);
        listView.addHeaderView(navigationView);
        // All three entries go to onClick, which tells them apart by view id.
        LinearLayout rankLayout = (LinearLayout) navigationView.findViewById(R.id.rank_list);
        LinearLayout categoryLayout = (LinearLayout) navigationView.findViewById(R.id.category_list);
        LinearLayout subjectLayout = (LinearLayout) navigationView.findViewById(R.id.subject_list);
        rankLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);

        //添加底部空白区域
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_36px, null);
        listView.addFooterView(emptyView);

        listView.setAdapter(adapter);
        // The adapter's ring actions go through CustomRingListener, which is given the same
        // presenter.
        adapter.setRingListener(new CustomRingListener(this, presenter));
        initBanner();

        presenter.loadData();
    }

    /**
     * Called by the empty view's retry. It reloads the first page and refreshes the banner if one
     * was created.
     */
    private void reload() {
        presenter.loadData();
        if (bannerFragment != null) {
            bannerFragment.refreshBanner();
        }
    }

    @Override
    public void showConfirmDownloadDialog(final ResourceItem ring) {
        ThemeLog.debug("RingMainActivity", "showConfirmDownloadDialog");
        DialogUtil.showMobileNetDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.startDownload(ring);
            }
        });
    }

    @Override
    public void updatePlayState(String ringId, int status) {
        adapter.updateRingState(ringId, status);
    }

    /**
     * Puts the ring into status 1 with progress 0 before any progress update arrives.
     */
    @Override
    public void notifyStartDownload(String ringId, String name) {
        adapter.updateRingProgress(ringId, 1, 0.0F);
        ThemeLog.debug("RingMainActivity", "notifyStartDownload name: " + name + ", status: 1");
    }

    @Override
    public void refreshDownloadStatus(String ringId, String name, int status, float progress) {
        ThemeLog.debug("RingMainActivity", "refreshDownloadStatus name: " + name + ", status: " + status + ", progress: " + progress);
        if (status == 0) {//下载失败
            ToastUtils.showToast(R.string.download_fail);
        }
        // The adapter is updated for every status, including the failure case that also shows a
        // toast.
        adapter.updateRingProgress(ringId, status, progress);
    }

    @Override
    public void showCards(ArrayList<SubjectModel> subjects) {
        adapter.setData(subjects);
    }

    /**
     * Hands the list of ring ids to the adapter through setRingIds. Nothing else is done here.
     */
    @Override
    public void removeItems(ArrayList<String> actualDownloadRingIds) {
        adapter.setRingIds(actualDownloadRingIds);
    }

    /**
     * Ends the running refresh and turns pull-from-end back on after showLoading, showNoData or
     * showEmpty may have disabled it.
     */
    @Override
    public void onLoadMoreComplete() {
        ThemeLog.debug("RingMainActivity", "onLoadMoreSuccess");
        refreshListView.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Leaves the mode unchanged, so the user can pull again to retry.
     */
    @Override
    public void showLoadMoreError() {
        ThemeLog.debug("RingMainActivity", "onLoadMoreError");
        refreshListView.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    /**
     * bannerFragment is kept so reload can refresh it. commitAllowingStateLoss avoids an exception
     * when the state has already been saved.
     */
    public void initBanner() {
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        bannerFragment = HeadBannerFragment.newInstance(ResourceType.RINGTONE);
        fragmentTransaction.replace(R.id.wallpaper_sticky_header, bannerFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the empty view in state 3 and disables pulling, since there is no list to extend.
     */
    @Override
    public void showNoData() {
        ThemeLog.debug("RingMainActivity", "onLoadNoData");
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(3);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        ThemeLog.verbose("RingMainActivity", "onLoadingData()");
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        ThemeLog.debug("RingMainActivity", "onLoadSuccess");
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Same as showNoData except for state 2.
     */
    @Override
    public void showEmpty() {
        ThemeLog.debug("RingMainActivity", "onLoadError");
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Ends the refresh, disables pulling and appends a bottom-line footer inflated with the
     * application context. From then on, the noMoreData flag also stops the scroll listener from
     * setting the refreshing state.
     */
    @Override
    public void showNoMoreData() {
        ThemeLog.debug("RingMainActivity", "loadMoreEmpty");
        noMoreData = true;
        refreshListView.onRefreshComplete();
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        View bottomLine = LayoutInflater.from(ThemeApplication.getContext()).inflate(R.layout.list_bottom_line_view, null);
        listView.addFooterView(bottomLine);
    }

    @Override
    public void onClick(View view) {
        // Taps that RepeatClickGuard reports as fast repeats are ignored before any navigation.
        if (clickThrottle.isFastRepeatClick()) {
            return;
        }
        int id = view.getId();
        String reportEvent = null;

        if (id == R.id.rank_list) {
            reportEvent = "ringRank_enter";
            RankActivity.start(this, ResourceType.RINGTONE);
        } else if (id == R.id.category_list) {
            reportEvent = "ringCategory_enter";
            CategoryActivity.start(this, 3);
        } else if (id == R.id.subject_list) {
            reportEvent = "ringSubject_enter";
            RingFirstSubjectActivity.start(this);
        }

        // An id other than the three entries starts nothing and reports nothing.
        if (reportEvent != null) {
            reportEvent(reportEvent);
        }
    }

    /**
     * Returns before setting the layout when handleProtocol or checkAndRequestPermissions returns
     * true. initViews then never runs and no presenter is created here, which onStop and onDestroy
     * allow for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }
        setContentView(R.layout.activity_ring_main);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base class runs its own onDestroy.
        if (null != presenter) {
            presenter.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Runs on every stop, so it can happen several times before onDestroy.
        if (null != presenter) {
            presenter.releaseModel();
        }
        super.onStop();
    }

}
