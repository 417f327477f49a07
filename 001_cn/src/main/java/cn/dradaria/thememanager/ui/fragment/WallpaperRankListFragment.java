/*
 * Shows one ranked wallpaper list inside a pull-to-refresh list, with a presenter doing the
 * loading and calling back into this fragment through AdapterDataView. newInstance packs the rank
 * type and set bean into arguments, and onCreate reads them back. createContentView then builds
 * the adapter, a freshly registered presenter and the views, and starts the first loadRankList.
 * The presenter's callbacks move the empty/error view between states and turn the end pull on or
 * off, and a pull from the end or the scroll listener reaching the bottom asks the presenter for
 * the next page. The presenter stays registered until onDestroy.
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
import cn.dradaria.thememanager.presenter.WallpaperRankListPresenter;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.ui.adapter.WallpaperRankAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.AdapterDataView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class WallpaperRankListFragment extends
		BaseFragmentBigData<WallpaperRankListPresenter, Wallpaper> 
		implements AdapterDataView {
	/**
	 * Replaced in onCreate by the "WallpaperRanklistType" argument; getInt gives 0 when that key
	 * is absent, and getPageName treats 0 like 1.
	 */
	private int rankType = 1;
	private WallpaperRankAdapter adapter;
	private ResSetInfoBean rankBean;
	private ListView listView;
	private PullToRefreshListView pullToRefreshList;
	/**
	 * Handed to the adapter, while the presenter gets the application context instead.
	 */
	private Activity activity;
	private EmptyErrorView emptyErrorView;
	/**
	 * Set by showNoMoreData and never cleared here, so once the last page is reached the scroll
	 * listener stops starting load-more for good.
	 */
	private boolean bottomLineShown = false;

	/**
	 * Use this instead of the constructor: onCreate reads both values back from the arguments
	 * under these same keys, so they must be set before onCreate runs.
	 */
	public static WallpaperRankListFragment newInstance(int type,
			ResSetInfoBean bean) {
		WallpaperRankListFragment f = new WallpaperRankListFragment();
		Bundle b = new Bundle();
		b.putInt("WallpaperRanklistType", type);
		b.putSerializable("intent_res_set_bean", bean);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rankType = getArguments().getInt("WallpaperRanklistType");
		rankBean = (ResSetInfoBean) getArguments().getSerializable(
				"intent_res_set_bean");
		dispatchData(adapter);
	}

	@Override
	public View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		adapter = new WallpaperRankAdapter(activity, rankType);
		adapter.setTypedListener(dataLoader);
		// createContentView can run again for the same fragment when its view is rebuilt, so the
		// earlier presenter is unregistered before a new one replaces and registers.
		if (presenter != null) {
			presenter.unregister();
		}
		presenter = new WallpaperRankListPresenter(rankType, this, activity
				.getApplicationContext(), rankBean);
		presenter.register();
		View rootView = inflater.inflate(
				R.layout.fragment_ranklist, container, false);
		emptyErrorView = (EmptyErrorView) rootView
				.findViewById(R.id.frag_rank_empty_view);
		emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Retry from the empty/error view goes through the same full loadRankList as the
				// first load, not loadMore.
				presenter.loadRankList();
			}
		});
		pullToRefreshList = (PullToRefreshListView) rootView
				.findViewById(R.id.ranklist_pull_refresh);
		// Pull stays off until hideLoadMore or hideLoading switches it to PULL_FROM_END; pulling
		// from the end calls loadMore, not a full reload.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						presenter.loadMore();
					}
				});
		pullToRefreshList.setOnScrollListener(scrollListener);
		listView = pullToRefreshList.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);
		// The first load starts only after the adapter is attached and pulling is disabled, so the
		// presenter's callbacks find every view in place.
		presenter.loadRankList();
		return rootView;
	}

	@Override
	public void setGroups(ArrayList<WallpaperRankAdapter.RankGroup> groups) {
		adapter.setGroups(groups);
	}

	@Override
	public String getPageName() {
		// Only types 1 and 2 have their own names; any other value reports the hot page name.
		switch (rankType) {
		case 1:
			return "WallpaperRankHot";
		case 2:
			return "WallpaperRankNew";
		default:
			return "WallpaperRankHot";
		}
	}

	@Override
	public void setDownloadedMd5s(ArrayList<String> tags) {
		adapter.setDownloadedMd5s(tags);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.unregister();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Qualifies when the last visible position is one of the last two: with getCount 20,
			// lastIndex is 19, so a last visible position of 18 or 19 passes.
			int lastIndex = view.getCount() - 1;
			int lastVisiblePosition = view.getLastVisiblePosition();
			if (lastVisiblePosition >= lastIndex - 1) {
				// getChildAt counts from the first visible row, so the adapter position becomes a
				// child index: first visible 12 and last visible 18 give child 6, the bottom
				// visible row.
				int childIndex = lastVisiblePosition - view.getFirstVisiblePosition();
				View child = ((ListView) view).getChildAt(childIndex);
				if (child != null) {
					int bottom = child.getBottom();
					int height = view.getBottom();
					// Load-more starts only when the list is idle with its last visible row fully
					// on screen, and never after showNoMoreData has run.
					if (bottomLineShown == false && bottom <= height
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !pullToRefreshList.isRefreshing()) {
						// Puts the list into the same refreshing state a pull from the end
						// reaches; the isRefreshing check above keeps a second request from
						// starting while one is running.
						pullToRefreshList.setState(PullToRefreshBase.State.REFRESHING, true);
					}
				}
			}
			// Image loading pauses during any drag or fling and resumes when the list goes idle.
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

	@Override
	public void showNoMoreData() {
		// Set first so the scroll listener stops triggering, then the running refresh ends and
		// pulling is disabled before the bottom line is added as a footer.
		bottomLineShown = true;
		pullToRefreshList.onRefreshComplete();
		pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		View bottomlineView = LayoutInflater.from(
				ThemeApplication.getContext()).inflate(
				R.layout.list_bottom_line_view, null);
		listView.addFooterView(bottomlineView);
	}

	@Override
	public void hideLoadMore() {
		// Ends the load-more spinner and re-enables the end pull for the next page.
		pullToRefreshList.onRefreshComplete();
		emptyErrorView.setVisibility(View.GONE);
		pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void showLoadMoreError() {
		// Only ends the spinner and leaves the mode as it was, so the user can pull again to
		// retry.
		pullToRefreshList.onRefreshComplete();
		ToastUtils.showToast(getString(R.string.load_more_toast));
	}

	@Override
	public void showNoData() {
		emptyErrorView.setVisibility(View.VISIBLE);
		// showNoData and showEmpty differ only in the state code passed to the empty view, 3 here
		// and 2 in showEmpty; both disable pulling.
		emptyErrorView.setState(3);
		pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void showLoading() {
		// Pulling stays off while the full-page loading view covers the list; hideLoading turns it
		// back on.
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
}
