/*
 * Shows a paged wallpaper list for one subject, fed by a MoreWallPaperPresenter through the
 * EditableListView callbacks. onCreate builds the adapter from the subject id in the arguments.
 * onCreateView creates the presenter, attaches a footer and the scroll listener, and requests the
 * first page. Further pages come from pulling at the end, or from the scroll listener when the
 * last row is fully shown after scrolling stops. noMoreData is set by the end callbacks, keeps the
 * listener from asking again, and is never cleared here.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.presenter.MoreWallPaperPresenter;
import cn.dradaria.thememanager.ui.adapter.OnlineWallpaperGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.EditableListView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MoreWallpaperFragment extends FragmentBaseBigData<MoreWallPaperPresenter, Wallpaper>
		implements EditableListView {
	private PullToRefreshListView refreshList;
	private ListView listView;
	private EmptyErrorView emptyView;
	private View bottomEmptyLayout;
	private Context context;
	private OnlineWallpaperGridAdapter adapter;
	private int subjectId;
	private boolean noMoreData = false;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so the check passes when the last visible position is
			// one of the final two; with 12 rows, positions 10 and 11 qualify.
			int lastIndex = view.getCount() - 1;
			int lastVisiblePosition = view.getLastVisiblePosition();
			if (lastVisiblePosition >= lastIndex - 1) {
				// Converts the adapter position into a child index: a last visible position of 25
				// with the first at 20 gives child 5.
				int index = lastVisiblePosition - view.getFirstVisiblePosition();
				View lastItem = ((ListView) view)
						.getChildAt(index);
				if (lastItem != null && !MoreWallpaperFragment.this.noMoreData
						&& lastItem.getBottom() <= view.getBottom()) {
					// Refreshing is triggered only once scrolling is idle and the row's bottom is
					// inside the list, so a row that is only partly shown does not start a load.
					if (scrollState == SCROLL_STATE_IDLE) {
						MoreWallpaperFragment.this.refreshList.setState(PullToRefreshBase.State.REFRESHING,
								new boolean[]{true});
					}
				}
			}
			// Image loading is paused while the list moves and resumed when it stops.
			if(scrollState == SCROLL_STATE_IDLE) {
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
	public void showSubjectInfo(String description, String imageUrl, String title) {
	}

	@Override
	public void showWallpapers(ArrayList<Wallpaper> items) {
		// Logs the size before handing the list to the adapter, so items must not be null.
		ThemeLog.debug("showData", "size:" + items.size());
		adapter.setWallpapers(items);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public void markDownloaded(ArrayList<String> newDownloaded) {
		// Downloaded wallpapers are marked by MD5 string rather than by id.
		adapter.setDownloadedMd5s(newDownloaded);
	}

	@Override
	public void onLoadMoreEmpty() {
		// Stops automatic and pull loading and reveals the footer line; showNoMoreData does the
		// same.
		noMoreData = true;
		refreshList.onRefreshComplete();
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		bottomEmptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void enableLoadMore() {
		// Closes the spinner, swaps the empty view for the list and re-enables pulling from the
		// end after a page has arrived.
		refreshList.onRefreshComplete();
		emptyView.setVisibility(View.GONE);
		this.listView.setVisibility(View.VISIBLE);
		this.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void onLoadMoreError() {
		// Only the spinner is closed and the pull mode is kept, so the user can pull again to
		// retry.
		refreshList.onRefreshComplete();
		ToastUtils.showToast(R.string.load_more_toast);
	}

	@Override
	public void showNoMoreData() {
		noMoreData = true;
		refreshList.onRefreshComplete();
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		bottomEmptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadEmpty() {
		listView.setVisibility(View.GONE);
		emptyView.setState(3);
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void showLoading() {
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setVisibility(View.GONE);
		emptyView.setState(EmptyErrorView.LOADING);
	}

	@Override
	public void hideLoading() {
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void showEmpty() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(2);
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subjectId = getArguments().getInt("subject_id");
		// Built here rather than in onAttach. The context from onAttach is already set, and the
		// subject id has just been read from the arguments; dataLoader comes from the base class.
		adapter = new OnlineWallpaperGridAdapter(context, 3, subjectId, 0);
		adapter.setMode(3);
		adapter.setTypedListener(dataLoader);
	}

	/**
	 * Copies only the subject id, the source and the res-set bean as given. Unlike the recommended
	 * page, it stores no position or more_type.
	 */
	public static MoreWallpaperFragment newInstance(int subjectId, Intent data) {
		MoreWallpaperFragment instance = new MoreWallpaperFragment();
		Bundle args = new Bundle();
		args.putInt("subject_id", subjectId);
		String fromSource = data.getStringExtra("intent_from");
		args.putString("intent_from", fromSource);
		args.putSerializable("intent_res_set_bean",
				data.getSerializableExtra("intent_res_set_bean"));
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A presenter is created per view; the register and registerObserver calls are undone in
		// onDestroyView, so they stay paired when the view is recreated.
		presenter = new MoreWallPaperPresenter(getActivity(), this, subjectId, from, fromPosition, resSetBean);
		presenter.register();
		presenter.registerObserver(context);
		View view = inflater.inflate(R.layout.more_wallpaper_fragment, container, false);
		emptyView = (EmptyErrorView) view.findViewById(R.id.wallpaper_empty_view);
		emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
			@Override
			public void onRefresh() {
				presenter.refresh();
			}
		});
		this.refreshList = ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_wallpaper_list));
		this.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				presenter.loadMore();
			}
		});
		this.listView = ((ListView) this.refreshList.getRefreshableView());
		// The footer is inflated without a parent, and its bottom line stays hidden until an end
		// callback reveals it.
		View v = LayoutInflater.from(ThemeApplication.getContext()).inflate(
				R.layout.list_bottom_line_view, null);
		bottomEmptyLayout = v.findViewById(R.id.bottom_empty_layout);
		bottomEmptyLayout.setVisibility(View.GONE);
		this.listView.addFooterView(v);

		this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.refreshList.setOnScrollListener(scrollListener);
		this.listView.setAdapter(adapter);
		// The first page is requested after the adapter is attached, so results land in the list.
		presenter.loadWallpapers();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.unregisterObserver(context);
		presenter.unregister();
	}
}
