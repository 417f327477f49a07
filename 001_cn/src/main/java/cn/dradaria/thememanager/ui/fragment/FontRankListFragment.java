/*
 * Shows one font ranking as a paged list. The rank type and resource set come from the arguments.
 * A FontRankListPresenter loads the first page when the view is created, and loads further pages
 * when the user pulls from the end or the list stops at its last rows. The FontRankListView
 * methods, called as loads progress, switch the EmptyErrorView between loading, empty and no-data
 * states. They enable pulling from the end only after a load has finished. Once clearSelection
 * runs, the list is treated as complete: no further page is started and a bottom line is appended.
 * onResume asks the presenter to load the font in use.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentBigData;
import cn.dradaria.thememanager.presenter.FontRankListPresenter;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.ui.adapter.FontRankAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.FontRankListView;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class FontRankListFragment extends BaseFragmentBigData<FontRankListPresenter, FontInfo> implements
        FontRankListView {

    /**
     * Defaults to 3, which getPageName names as the popular ranking, until onCreate reads the
     * argument.
     */
    private int rankType = 3;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private EmptyErrorView emptyErrorView;
    private Activity parentActivity;
    private FontRankAdapter adapter;
    private ResSetInfoBean resSetBean;
    /**
     * Set once clearSelection marks the end of the list. Nothing in this class resets it, so the
     * scroll listener then starts no further load.
     */
    private boolean isLoading = false;

    /**
     * Packs the rank type and resource set into the arguments, which onCreate reads back.
     */
    public static FontRankListFragment newInstance(int rankListType, ResSetInfoBean resSetInfoBean) {

        FontRankListFragment fragment = new FontRankListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("FontRanklistType", rankListType);
        arguments.putSerializable("intent_res_set_bean", resSetInfoBean);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = getActivity();
        adapter = new FontRankAdapter(parentActivity, rankType);
        adapter.setTypedListener(dataLoader);
        // Registered here; a presenter from an earlier view is unregistered first, and the last one
        // in onDestroy. The null check there covers a view that was never created.
        if (presenter != null) {
            presenter.unregister();
        }
        presenter = new FontRankListPresenter(rankType, this, parentActivity.getApplicationContext(), resSetBean);
        presenter.register();
        View contentView = inflater.inflate(R.layout.fragment_ranklist, container, false);
        emptyErrorView = (EmptyErrorView) contentView.findViewById(R.id.frag_rank_empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadRankList();
            }
        });
        pullToRefreshList = (PullToRefreshListView) contentView.findViewById(R.id.ranklist_pull_refresh);
        // Pulling from the end stays off until a load finishes; onLoadComplete and hideLoading
        // turn it on.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reached by a pull from the end, or when the scroll listener puts the widget into
                // its refreshing state.
                presenter.loadMoreRankList();
            }
        });
        pullToRefreshList.setOnScrollListener(scrollListener);
        listView = pullToRefreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        // The first page loads as soon as the view exists.
        presenter.loadRankList();
        return contentView;
    }

    @Override
    public void showPage(int fontId) {
        adapter.setSelectedFontId(fontId);
    }

    @Override
    public void setItems(ArrayList<FontRankAdapter.FontRankGroup> fonts) {
        adapter.setGroups(fonts);
    }

    @Override
    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        adapter.setFontIds(selectedIds);
    }

    @Override
    public void clearSelection() {
        // Marks the list as complete: later scroll stops start no load, pulling is disabled, and a
        // bottom-line footer marks the end.
        isLoading = true;
        pullToRefreshList.onRefreshComplete();
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        View view = LayoutInflater.from(ThemeApplication.getContext()).inflate(R.layout.list_bottom_line_view, null);
        listView.addFooterView(view);
    }

    @Override
    public void onLoadComplete() {
        // Ends any running refresh, hides the state view and allows the next page to be pulled in.
        pullToRefreshList.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onLoadMoreError() {
        // Only ends the refresh and shows a toast. The list and pull mode stay as they were, so
        // the user can pull again.
        pullToRefreshList.onRefreshComplete();
        ToastUtils.showToast(getString(R.string.load_more_toast));
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The threshold is one before the last position. With a count of 20, lastIndex is 18,
            // so a last visible position of 18 or 19 qualifies.
            int itemsLastIndex = view.getCount() - 1;
            int lastIndex = itemsLastIndex - 1;
            int lastVisiblePos = view.getLastVisiblePosition();
            // Start loading more once the list stops with its last item fully shown
            if (lastVisiblePos >= lastIndex) {
                // getChildAt counts from the first visible row, so the position is turned into a
                // child index. For example, rows 12 to 19 on screen with 19 last give child 7.
                int pos = lastVisiblePos - view.getFirstVisiblePosition();
                View child = ((ListView) view).getChildAt(pos);
                // The row must end within the list's bottom edge, the list must be idle, the list
                // must not be complete, and no refresh may be running, so a single stop starts at
                // most one load.
                if (child != null && !isLoading && (child.getBottom() <= view.getBottom())
                        && scrollState == SCROLL_STATE_IDLE && !pullToRefreshList.isRefreshing()) {
                    pullToRefreshList.setState(PullToRefreshBase.State.REFRESHING, true);
                }
            }
            // Image loading is paused while the list moves and resumed when it stops.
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
    public void showNoData() {
        emptyErrorView.setVisibility(View.VISIBLE);
        // Same as showEmpty except for the state code passed to EmptyErrorView; both turn paging
        // off.
        emptyErrorView.setState(3);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        // Paging is off while the state view shows loading.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyErrorView.setVisibility(View.GONE);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt yields 0 when the key is missing, and getPageName reports that as the
        // popular page.
        rankType = getArguments().getInt("FontRanklistType");
        resSetBean = (ResSetInfoBean)(getArguments().getSerializable("intent_res_set_bean"));
        dispatchData(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public String getPageName() {
        // Only types 3 and 2 have their own names; any other value falls back to the popular name.
        switch (rankType) {
            case 3:
                return "FontRankPopular";
            case 2:
                return "FontRankNew";
        }
        return "FontRankPopular";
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
        // Runs on every resume, so the in-use font is reloaded each time the page comes back. The
        // presenter is created in createContentView.
        presenter.loadUsingFont();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
