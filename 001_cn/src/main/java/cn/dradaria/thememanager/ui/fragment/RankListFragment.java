/*
 * Shows one ranking of themes, chosen by the rank type and resource set bean stored in the
 * fragment arguments, in a pull-to-refresh list driven by a RankListPresenter. createContentView
 * builds a new adapter and presenter for each view, releasing any previous ones first, and then
 * requests the first page. The presenter calls back through the ImageListView methods to fill the
 * adapter and to switch the empty view and the pull mode. Later pages load from a pull at the end
 * or from the scroll listener, and showNoMoreData stops both routes. Image loading is paused while
 * the list is scrolling.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.presenter.RankListPresenter;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.adapter.ThemeRankAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ImageListView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RankListFragment extends BaseFragmentBigDataObj<RankListPresenter> implements
        ImageListView {

    public static final String TAG = "RankListFragment";
    private ThemeRankAdapter rankAdapter;
    private Context context;
    private PullToRefreshListView pullRefreshListView;
    private EmptyErrorView emptyErrorView;
    /**
     * Holds 0 until onCreate reads it from the arguments. It chooses the page name and is passed
     * to every new adapter and presenter.
     */
    private int rankType = 0;
    private ListView listView;
    /**
     * Set only in showNoMoreData and never cleared, so once it is true the scroll listener starts
     * no further load.
     */
    private boolean noMoreData = false;
    /**
     * Read from the arguments in onCreate and handed to each new presenter.
     */
    private ResSetInfoBean resultBean;

    // Loads more when the last item is fully visible, and pauses image loading while scrolling.
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Index of the last item. With 30 items it is 29, so the branch runs once the last
            // visible position is 28 or 29.
            int count = view.getCount() - 1;
            int end = view.getLastVisiblePosition();
            int startPosition;
            if (end >= count - 1) {
                // Adapter position minus first visible position gives the child index; with
                // positions 22 to 29 on screen, that is 7.
                startPosition = end - view.getFirstVisiblePosition();
                ListView listView = (ListView) view;
                View convertView = listView.getChildAt(startPosition);
                // Requires a visible last child, more pages, its bottom inside the list, an idle
                // list, and no refresh in progress, so a single stop starts at most one load.
                if (null != convertView
                        && noMoreData == false
                        && convertView.getBottom() <= view.getBottom()
                        && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (pullRefreshListView.isRefreshing() == false)) {
                    // Enters REFRESHING, the state a pull from the end reaches; the refresh
                    // listener set in createContentView is the one that calls presenter.loadMore.
                    pullRefreshListView.setState(PullToRefreshBase.State.REFRESHING, true);
                }
            }
            // Runs on every state change, apart from the paging branch above: image loading
            // resumes when the list is idle and pauses in any other scroll state.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }

        // Empty because only scroll state changes are used.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    /**
     * Stores both values in the arguments under the keys onCreate reads, so they are kept if the
     * system recreates the fragment.
     */
    public static RankListFragment newInstance(int rankType, ResSetInfoBean resultBean) {
        RankListFragment rankListFragment = new RankListFragment();
        Bundle args = new Bundle();
        args.putInt("RanklistType", rankType);
        args.putSerializable("intent_res_set_bean", resultBean);
        rankListFragment.setArguments(args);
        return rankListFragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        // A recreated view gets a fresh adapter and presenter, so the old adapter is released and
        // the old presenter unregistered first, leaving only one registered presenter.
        if (rankAdapter != null) {
            rankAdapter.release();
        }
        if (presenter != null) {
            presenter.unregister();
        }
        // rankType is already set here because onCreate runs before the view is created.
        rankAdapter = new ThemeRankAdapter(context, 3, rankType);
        rankAdapter.setDataTracker(dataTracker);
        presenter = new RankListPresenter(rankType, this, context, resultBean);
        presenter.register();
        View convertView = inflater.inflate(R.layout.fragment_ranklist, container, false);
        emptyErrorView = (EmptyErrorView) convertView.findViewById(R.id.frag_rank_empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                presenter.loadRankList();
            }
        });
        pullRefreshListView = (PullToRefreshListView) convertView.findViewById(R.id.ranklist_pull_refresh);
        // Pulling stays off until hideLoading or finishLoadMore turns on PULL_FROM_END.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });
        pullRefreshListView.setOnScrollListener(scrollListener);
        listView = pullRefreshListView.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(rankAdapter);
        presenter.loadRankList();// load default page
        return convertView;
    }

    @Override
    public String getPageName() {
        // Types 1 and 2 have fixed names. Any other type, including the default 0, appends
        // toString, so the name varies per instance.
        switch (rankType) {
            case 1:
                return "RankListFragment_Hot";
            case 2:
                return "RankListFragment_New";
            default:
                return RankListFragment.class.getSimpleName() + toString();
        }
    }

    @Override
    public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> items) {
        rankAdapter.setThemeList(items);
    }

    @Override
    public void setDownloadedThemeIds(ArrayList<Integer> downloadedIds) {
        rankAdapter.setDownloadedIds(downloadedIds);
    }

    @Override
    public void setUsingThemeId(int packageId) {
        rankAdapter.setSelectedId(packageId);
    }

    @Override
    public void finishLoadMore() {
        // A completed page hides the empty view and turns pulling back on.
        pullRefreshListView.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void loadMoreFailed() {
        pullRefreshListView.onRefreshComplete();
        ToastUtils.showToast(getActivity(), getString(R.string.load_more_toast));
    }

    @Override
    public void showNoMoreData() {
        // Besides stopping both load routes, this adds a bottom line footer below the last item.
        noMoreData = true;
        pullRefreshListView.onRefreshComplete();
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        View mBottomLine = LayoutInflater.from(ThemeApplication.getContext()).inflate(R.layout.list_bottom_line_view, null);
        listView.addFooterView(mBottomLine);
    }

    @Override
    public void showNoData() {
        emptyErrorView.setVisibility(View.VISIBLE);
        // This fragment uses state code 3 for no data, unlike the purchase fragments, which use 7.
        emptyErrorView.setState(3);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        // Pulling is off while the first page loads; hideLoading switches it back on.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyErrorView.setVisibility(View.GONE);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance; without them getArguments returns null and
        // these reads throw.
        rankType = getArguments().getInt("RanklistType");
        resultBean = (ResSetInfoBean) getArguments().getSerializable("intent_res_set_bean");
        dispatchData(rankAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter and unregisters the presenter only when the fragment ends, pairing
        // with the same checks in createContentView, which handle view recreation.
        if (rankAdapter != null) {
            rankAdapter.release();
        }
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the in-use theme on each resume, so setUsingThemeId can update the selected
        // mark.
        presenter.requestUsingTheme();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
