/*
 * Lists online dials in groups inside a pull-to-refresh list, with DialOnlinePresenter loading
 * pages and calling back through ImageListView to fill the DialAdapter and switch between the
 * loading, empty, error and list states. Pulling from the end, or stopping a scroll with the last
 * row fully visible, starts presenter.loadMore. showNoMoreData disables pulling and reveals a
 * footer line. onCreate can return early after the protocol or permission checks, leaving
 * presenter and views unset, which is why onDestroy null-checks the presenter.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.presenter.DialOnlinePresenter;
import cn.dradaria.thememanager.ui.adapter.DialAdapter;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ImageListView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class DialOnlineActivity extends
        BaseFragmentActivityBigData<DialOnlinePresenter> implements
        ImageListView {

    private PullToRefreshListView pullRefreshList;
    /**
     * Set to true only by showNoMoreData. From then on, the scroll listener no longer starts a
     * refresh at the bottom.
     */
    public boolean loadingMore = false;
    private ListView listView;
    private DialAdapter adapter;
    private EmptyErrorView emptyView;
    private View bottomLineView;

    @Override
    public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> dialGroups) {
        adapter.setDialGroups(dialGroups);
    }

    @Override
    public void setDownloadedThemeIds(ArrayList<Integer> selectedIds) {
        adapter.setSelectedIds(selectedIds);
    }

    @Override
    public void setUsingThemeId(int themeId) {
        adapter.setSelectedDialId(themeId);
    }

    /**
     * Re-enables pulling from the end after each successful page so the next page can be
     * requested.
     */
    @Override
    public void finishLoadMore() {
        pullRefreshList.onRefreshComplete();
        emptyView.setVisibility(View.GONE);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void loadMoreFailed() {
        pullRefreshList.onRefreshComplete();
        ToastUtils.showToast(this,
                getString(R.string.load_more_toast));
    }

    /**
     * Disables the pull gesture and shows the footer line that onCreate hid.
     */
    @Override
    public void showNoMoreData() {
        loadingMore = true;
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (bottomLineView != null) {
            bottomLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either early return leaves the activity without a layout, presenter or list; the remaining
     * setup assumes both checks returned false.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }
        setContentView(R.layout.activity_dial_online);
        ThemeLog.debug("DialOnlineActivity", "onCreate");
        this.presenter = new DialOnlinePresenter(this, this);
        presenter.register();
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });
        pullRefreshList.setOnScrollListener(scrollListener);
        adapter = new DialAdapter(this, 3);
        adapter.setDataTracker(this.dataTracker);
        listView = pullRefreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The footer stays hidden until showNoMoreData shows it.
        View bottomView = LayoutInflater.from(ThemeApplication.getContext()).inflate(
                R.layout.list_bottom_line_view, null);
        this.bottomLineView = bottomView.findViewById(R.id.bottom_empty_layout);
        this.bottomLineView.setVisibility(View.GONE);
        listView.addFooterView(bottomView);
        emptyView = (EmptyErrorView) findViewById(R.id.empty_view);
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        listView.setAdapter(adapter);
        presenter.loadDialOnlineList();
    }

    /**
     * Shows the empty view in state 3, while showEmpty uses state 2; both disable pulling.
     */
    @Override
    public void showNoData() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(3);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Disables pulling while the first load runs, so no loadMore can start alongside it.
     */
    @Override
    public void showLoading() {
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(2);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Starts a load-more when a scroll state change finds the last row visible. For example, with
     * getCount 21, count is 20, and any last visible position of 19 or more passes. The row must
     * also end inside the list's bottom edge, the scroll must be idle, and loadingMore must be
     * false. Setting REFRESHING then fires the pull listener's onRefresh, which calls
     * presenter.loadMore.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            // 滑动到底部时
            int count = listView.getCount() - 1;
            int position = listView.getLastVisiblePosition();
            if (position >= count - 1) {
                // getChildAt indexes only the visible children, so the adapter position is offset
                // by the first visible position.
                int childIndex = position - listView.getFirstVisiblePosition();
                View child = ((ListView) listView).getChildAt(childIndex);
                if ((child != null) && !loadingMore) {
                    int bottom = child.getBottom();
                    int listViewBottom = listView.getBottom();
                    if ((bottom <= listViewBottom)
                            && (scrollState == SCROLL_STATE_IDLE)) {
                        // Skips a second refresh while one is already running, so loadMore is not
                        // requested twice.
                        if (!pullRefreshList.isRefreshing()) {
                            pullRefreshList.setState(PullToRefreshBase.State.REFRESHING,
                                    new boolean[]{true});
                        }
                    }
                }
            }
            // Image loading is paused while the list moves and resumed once it comes to rest.
            if (scrollState == SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

}
