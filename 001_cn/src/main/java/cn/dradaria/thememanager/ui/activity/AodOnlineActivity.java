/*
 * Lists online AOD watch faces in a pull-to-refresh list backed by an OnlineAodGridAdapter. An
 * AodOnlinePresenter loads the data and pushes groups, downloaded ids and the face in use back
 * through the WallpaperListView callbacks. Paging starts either when the user pulls from the end
 * or when the scroll listener sees the list resting at its end. Both paths end up in
 * presenter.loadMore. Once showNoMoreData sets reachedEnd, pulling is disabled and the automatic
 * trigger stops.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.presenter.AodOnlinePresenter;
import cn.dradaria.thememanager.ui.adapter.OnlineAodGridAdapter;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperListView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class AodOnlineActivity extends BaseFragmentActivityBigData<AodOnlinePresenter> implements WallpaperListView {

    private static final String TAG = "AodOnlineActivity";

    private PullToRefreshListView refreshList;
    private ListView listView;
    private EmptyErrorView emptyView;
    private OnlineAodGridAdapter adapter;
    private View bottomLine;
    /**
     * Set to true only by showNoMoreData and never cleared. It blocks the automatic load-more in
     * the scroll listener.
     */
    public boolean reachedEnd = false;

    public static void start(Context context, int entranceType) {
        Intent intent = new Intent(context, AodOnlineActivity.class);
        intent.putExtra("entranceType", entranceType);
        context.startActivity(intent);
    }

    /**
     * A missing entranceType extra is reported as 1. This runs from both onCreate and onNewIntent,
     * so each entry into the activity is reported.
     */
    private void readEntrance(Intent intent) {
        int type = intent.getIntExtra("entranceType", 1);
        BigDataReporter.reportAodEntranceClick(type);
    }

    @Override
    public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> items) {
        adapter.setGroups(items);
    }

    @Override
    public void setDownloadedThemeIds(ArrayList<Integer> positions) {
        adapter.setAodIds(positions);
    }

    @Override
    public void setUsingThemeId(int index) {
        adapter.setSelectedAodId(index);
    }

    @Override
    public void finishLoadMore() {
        refreshList.onRefreshComplete();
        emptyView.setVisibility(View.GONE);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void loadMoreFailed() {
        refreshList.onRefreshComplete();
        ToastUtils.showToast(this, getString(R.string.load_more_toast));
    }

    @Override
    public void showNoMoreData() {
        reachedEnd = true;
        refreshList.onRefreshComplete();
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (null != bottomLine) {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNoData() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(3);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(2);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the protocol or permission check takes over, onCreate returns before the presenter
        // and views are set up. onDestroy and onResume check the presenter for null to cover that
        // case.
        super.onCreate(savedInstanceState);
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        setContentView(R.layout.activity_aod_online);
        ThemeLog.debug(TAG, "onCreate");
        readEntrance(getIntent());
        presenter = new AodOnlinePresenter(this, this);
        presenter.register();

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every load-more request goes through here, whether the user pulled or the scroll
                // listener set the REFRESHING state.
                presenter.loadMore();
            }
        });

        refreshList.setOnScrollListener(scrollListener);

        adapter = new OnlineAodGridAdapter(this, 3);
        adapter.setDataTracker(dataTracker);

        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The footer is added before setAdapter, which older ListView versions require. It stays
        // hidden until showNoMoreData.
        View view = LayoutInflater.from(ThemeApplication.getContext()).inflate(R.layout.list_bottom_line_view, null);
        bottomLine = view.findViewById(R.id.bottom_empty_layout);
        bottomLine.setVisibility(View.GONE);
        listView.addFooterView(view);

        emptyView = (EmptyErrorView) findViewById(R.id.empty_view);
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        // The adapter is attached only after the footer has been added, and the first list load
        // starts after everything is wired up.
        listView.setAdapter(adapter);
        presenter.loadAodOnlineList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThemeLog.debug(TAG, "onNewIntent");
        readEntrance(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried again on every resume, so the face in use stays marked after the user returns
        // from applying one.
        if (presenter != null) {
            presenter.queryUsingAod();
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The count includes the footer view. For example, with 20 entries the positions run
            // from 0 to 19, so the check passes once position 18 or later is visible.
            int count = view.getCount();
            int last = view.getLastVisiblePosition();
            // start loading more once the list is scrolled near its end
            if (last >= (count - 2)) {
                // The visible children are indexed from the first visible position. The last
                // item's child index is therefore its position minus that first position.
                int index = last - view.getFirstVisiblePosition();
                View lastVisibleView = ((ListView) view).getChildAt(index);
                if (null != lastVisibleView) {
                    // Starts a load only when all of these hold: the scroll is idle, the end has
                    // not been reached, the last child is fully on screen and no refresh is
                    // running. Setting the REFRESHING state calls the OnRefreshListener, just as a
                    // pull would.
                    if (!reachedEnd && lastVisibleView.getBottom() <= view.getBottom()
                            && scrollState == SCROLL_STATE_IDLE) {
                        if (!refreshList.isRefreshing()) {
                            refreshList.setState(PullToRefreshBase.State.REFRESHING, new boolean[]{true});
                        }
                    }
                }
            }
            // Image loading pauses while the list moves and resumes once it is idle.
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
}
