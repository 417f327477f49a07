/*
 * Shows a paged list of online themes for one subject or recommendation group, driven by a
 * MoreRecommendedPresenter that answers through the RankView callbacks below. newInstance packs
 * the subject id, source and res-set bean into arguments. onAttach builds the adapter, onCreate
 * reads the arguments and wires the adapter, and onCreateView creates the presenter and list, then
 * asks for the first page. Later pages load when the user pulls from the end, or when the scroll
 * listener finds the last row fully shown after scrolling stops. The noMoreData flag is set by the
 * end-of-list callbacks, stops that automatic loading, and nothing in this class sets it back to
 * false.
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
import android.widget.RelativeLayout;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.presenter.MoreRecommendedPresenter;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.adapter.OnlineThemeGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.RankView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MoreRecommendedFragment extends FragmentBaseBigData<MoreRecommendedPresenter, ThemeBean>
		implements RankView {

	private Context context;

	private PullToRefreshListView refreshList;
	private ListView listView;
	private EmptyErrorView emptyView;
	private View bottomEmptyLayout;

	private OnlineThemeGridAdapter adapter;
	private int subjectId;
	private boolean noMoreData = false;

	protected RelativeLayout titleBar;
	private int moreType = -1;
	private int headerHeight = 0;

	/**
	 * Copies the launching intent's extras into fragment arguments. The res-set bean's position is
	 * read directly, so the intent must carry intent_res_set_bean; more_type falls back to -1 when
	 * the extra is absent.
	 */
	public static MoreRecommendedFragment newInstance(int id, Intent data) {
		MoreRecommendedFragment instance = new MoreRecommendedFragment();
		Bundle args = new Bundle();
		args.putInt("subject_id", id);
		String fromSource = data.getStringExtra("intent_from");
		ResSetInfoBean resSetBean = (ResSetInfoBean) data.getSerializableExtra("intent_res_set_bean");
		args.putString("intent_from", fromSource);
		args.putInt("intent_from_position", resSetBean.getPosition());
		args.putSerializable("intent_res_set_bean", resSetBean);

		args.putInt("more_type", data.getIntExtra("more_type", -1));
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Starts a load-more without a pull gesture, and pauses image loading while the list is
	 * moving.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the spacer header and the footer line added in onCreateView. The
			// test passes when the last visible position is one of the last two: with 20 rows,
			// lastIndex is 19, so positions 18 and 19 qualify.
			int lastIndex = view.getCount() - 1;
			int lastVisiblePosition = view.getLastVisiblePosition();
			if (lastVisiblePosition >= lastIndex - 1) {
				// getChildAt takes an index among the visible children, so the adapter position is
				// offset by the first visible position. The row must also end at or above the
				// list's bottom, meaning it is fully shown.
				View lastItem = ((ListView) view)
						.getChildAt(lastVisiblePosition - view.getFirstVisiblePosition());
				if (lastItem != null && !MoreRecommendedFragment.this.noMoreData
						&& lastItem.getBottom() <= view.getBottom()) {
					// The pull-to-refresh view is put into its refreshing state only once
					// scrolling has stopped and more data remains.
					if (scrollState == SCROLL_STATE_IDLE) {
						MoreRecommendedFragment.this.refreshList.setState(
								PullToRefreshBase.State.REFRESHING, new boolean[] {
								true });
					}
				}
			}
			// Image loading is paused during touch scrolling and flinging, and resumed when the
			// list settles.
			if (scrollState == SCROLL_STATE_IDLE) {
				ImageLoaderHelper.getInstance().resume();
			} else {
				ImageLoaderHelper.getInstance().pause();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		                     int totalItemCount) {
		}
	};

	@Override
	public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> items) {
		adapter.setGroups(items);
	}

	@Override
	public String getPageName() {
		return MoreRecommendedFragment.class.getSimpleName();
	}

	@Override
	public void setDownloadedThemeIds(ArrayList<Integer> ids) {
		adapter.setFavoriteIds(ids);
	}

	@Override
	public void setUsingThemeId(int id) {
		adapter.setSelectedThemeId(id);

	}

	@Override
	public void showSubjectInfo(String desc, String image, String title) {
	}

	@Override
	public void showEndOfList() {
		// Sets noMoreData so the scroll listener stops asking, disables pulling and reveals the
		// bottom line in the footer; showNoMoreData does exactly the same.
		noMoreData = true;
		refreshList.onRefreshComplete();
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		bottomEmptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void finishLoadMore() {
		refreshList.onRefreshComplete();
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Re-enables pulling from the end after each page, whatever moreType is, including type 2,
		// which onCreateView starts disabled.
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void loadMoreFailed() {
		// Only the spinner is closed and the pull mode is left unchanged, so another pull retries
		// the load.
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
	public void showNoData() {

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
		// The adapter and headerHeight are prepared here because onCreate wires the adapter and
		// onCreateView sizes the spacer header, and both run after onAttach.
		adapter = new OnlineThemeGridAdapter(context, 3);
		adapter.setShowTitleRow(false);
		headerHeight = context.getResources().getDimensionPixelSize(R.dimen.nt_13_dp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subjectId = getArguments().getInt("subject_id");
		moreType = getArguments().getInt("more_type");
		// dataLoader and from come from the base class; the adapter reports through dataLoader and
		// tags its items with from.
		if (null != adapter) {
			adapter.setTypedListener(dataLoader);
			adapter.setSourceTag(from);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new presenter is built for each view from the moreType and subjectId read in onCreate.
		// The register calls here are undone in onDestroyView, so they stay paired when the view
		// is recreated.
		presenter = new MoreRecommendedPresenter(context, this, moreType, subjectId, from, fromPosition, resSetBean);
		presenter.register();
		presenter.registerObservers(context);

		View view = inflater.inflate(R.layout.online_theme_fragment, container, false);
		emptyView = (EmptyErrorView) view.findViewById(R.id.empty_view);
		emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
			@Override
			public void onRefresh() {
				presenter.refresh();
			}
		});

		titleBar = (RelativeLayout) view.findViewById(R.id.main_title_bar);
		titleBar.setVisibility(View.GONE);

		refreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				presenter.loadMoreData();
			}
		});

		// Type 2 starts with pulling disabled; a later hideLoading or finishLoadMore turns it back
		// on.
		if (moreType == 2){
			refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		listView = (ListView) refreshList.getRefreshableView();
		// The footer is inflated without a parent, and its bottom line stays hidden until an
		// end-of-list callback shows it.
		View v = LayoutInflater.from(ThemeApplication.getContext()).inflate(
				R.layout.list_bottom_line_view, null);
		bottomEmptyLayout = v.findViewById(R.id.bottom_empty_layout);
		bottomEmptyLayout.setVisibility(View.GONE);
		listView.addFooterView(v);

		// An invisible header of headerHeight pixels adds space above the first row. INVISIBLE,
		// unlike GONE, still takes up layout space.
		View headerView = new View(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
		headerView.setVisibility(View.INVISIBLE);
		listView.addHeaderView(headerView);

		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		refreshList.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);
		// The first page is requested only after the adapter is attached, so results land in the
		// list.
		presenter.loadThemes();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.unregisterObservers(context);
		presenter.unregister();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks again for the in-use theme each time the page resumes; the answer arrives through
		// setUsingThemeId and updates the adapter's selected mark.
		presenter.loadUsingTheme();
	}
}
