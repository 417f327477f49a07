/*
 * Shows the fonts of one category in a pull-to-refresh list that loads further pages as the user
 * reaches the end. onCreate reads the category title and id from the intent, creates and registers
 * the presenter, and wires the empty/error view, list, header spacer and footer line before asking
 * for the first load. The presenter answers through the view callbacks, which switch between the
 * loading, list, empty and finished states. More fonts are loaded either by pulling from the end
 * or through the scroll listener, and both paths lead to presenter.loadMoreFonts. Each resume
 * reloads which font is in use, so the selection mark stays current.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.presenter.FontCategoryDetailPresenter;
import cn.dradaria.thememanager.ui.adapter.FontListAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class FontCategoryDetailActivity extends BaseFragmentActivityBigData<FontCategoryDetailPresenter> implements WallpaperView {
	private int categoryId;
	private ListView listView;
	private FontListAdapter listAdapter;
	private EmptyErrorView emptyView;
	private PullToRefreshListView pullListView;
	private View bottomLayout;
	/**
	 * Set once no more pages exist; it stops the scroll listener from starting further loads.
	 */
	private boolean loadingDone = false;

	// 滚动停止且最后一项完全可见时自动加载更多
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The count includes the header and footer. With 20 fonts, lastIndex is 21, and the
			// check passes once position 20 or 21 is visible.
			int lastIndex = view.getCount() - 1;
			int lastVisible = view.getLastVisiblePosition();
			if (lastVisible >= lastIndex - 1) {
				// Converts the adapter position into an index among the currently attached child
				// views.
				int childIndex = lastVisible - view.getFirstVisiblePosition();
				View lastChild = ((ListView) view).getChildAt(childIndex);
				if (lastChild != null) {
					boolean canLoadMore = (!FontCategoryDetailActivity.this.loadingDone) && (lastChild.getBottom() <= view.getBottom());
					if ((canLoadMore) && (scrollState == 0) && (!FontCategoryDetailActivity.this.pullListView.isRefreshing())) {
						// Starts the same refresh the pull gesture would, which reaches
						// loadMoreFonts. The isRefreshing check avoids a second request while one
						// is running.
						FontCategoryDetailActivity.this.pullListView.setState(PullToRefreshBase.State.REFRESHING, new boolean[] { true });
					}
				}
			}
			// State 0 is the idle scroll state. Images load only while the list is at rest and are
			// paused during any scrolling.
			if (scrollState == 0) {
				ImageLoaderHelper.getInstance().resume();
				return;
			}

			ImageLoaderHelper.getInstance().pause();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public String getPageName() {
		return "FontCategoryDetail";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_font_list);
		Intent intent = getIntent();
		String title = intent.getStringExtra("category_detail_title");
		categoryId = intent.getIntExtra("category_detail_id", 0);
		setTitle(title);
		// fromSource, resSetBean and the dataTracker below come from the base class and are passed
		// on unchanged.
		presenter = new FontCategoryDetailPresenter(this, categoryId, fromSource,resSetBean);
		presenter.register();
		presenter.registerObserver(this);
		listAdapter = new FontListAdapter(this);
		listAdapter.setDataTracker(dataTracker);
		emptyView = (EmptyErrorView) findViewById(R.id.font_empty_view);
		emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
			@Override
			public void onRefresh() {
				presenter.refreshFonts();
			}
		});
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_font_list);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				presenter.loadMoreFonts();
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullListView.setOnScrollListener(scrollListener);
		// This local header view shadows the field of the same name; the field still holds the
		// EmptyErrorView.
		View emptyView = View.inflate(this, R.layout.empty_view_15px, null);
		listView.addHeaderView(emptyView);
		// The footer line stays hidden until loading finishes or the list turns out empty.
		View bottomView = LayoutInflater.from(ThemeApplication.getContext()).inflate(R.layout.list_bottom_line_view, null);
		bottomLayout = bottomView.findViewById(R.id.bottom_empty_layout);
		bottomLayout.setVisibility(View.GONE);
		listView.addFooterView(bottomView);
		listView.setAdapter(listAdapter);
		presenter.loadFonts();
	}

	@Override
	public void showSubjectInfo(String wallId, String wallName, String wallPath) {

	}

	@Override
	public void showFonts(ArrayList<FontModel> fontArrayList) {
		listAdapter.setData(fontArrayList);
	}

	@Override
	public void showUsingFont(int fontId) {
		listAdapter.setSelectedFontId(fontId);
	}

	@Override
	public void showDownloadedFonts(ArrayList<Integer> fontIds) {
		listAdapter.setCheckedIds(fontIds);
	}

	@Override
	public void showLoadMore() {
		pullListView.onRefreshComplete();
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Pulling from the end is the only pull mode enabled, since a pull here means loading
		// more.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void onLoadFinished() {
		// Same end state as onNoMoreData: pulling is turned off and the footer line is shown.
		loadingDone = true;
		pullListView.onRefreshComplete();
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMoreFailed() {
		pullListView.onRefreshComplete();
		ToastUtils.showToast(R.string.load_more_toast);
	}

	@Override
	public void onNoMoreData() {
		loadingDone = true;
		pullListView.onRefreshComplete();
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEmptyState() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(3);
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showLoading() {
		ThemeLog.verbose("FontCategoryDetailActivity", "onLoadingData()");
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(EmptyErrorView.LOADING);
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void hideLoading() {
		ThemeLog.debug("FontCategoryDetailActivity", "onLoad success");
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showEmpty() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(2);
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.unregister();
		presenter.unregisterObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so a font applied elsewhere is marked when
		// the user returns.
		presenter.loadUsingFont();
	}
}
