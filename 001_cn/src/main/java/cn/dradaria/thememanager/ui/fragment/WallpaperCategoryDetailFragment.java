package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.presenter.WallpaperCategoryDetailPresenter;
import cn.dradaria.thememanager.ui.adapter.OnlineWallpaperGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.EditableListView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Paged grid of one wallpaper category, driven by WallpaperCategoryDetailPresenter; more is loaded
 * from the list's end the same way as MoreWallpaperFragment.
 */
public class WallpaperCategoryDetailFragment extends FragmentBaseBigData<WallpaperCategoryDetailPresenter, Wallpaper>
		implements EditableListView {
	private PullToRefreshListView refreshList;
	private ListView listView;
	private EmptyErrorView emptyView;
	private View bottomEmptyLayout;
	private Context context;
	private OnlineWallpaperGridAdapter adapter;
	private int categoryId;
	private boolean noMoreData = false;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int lastVisiblePosition = view.getLastVisiblePosition();
			if (lastVisiblePosition >= view.getCount() - 2) {
				View lastItem = view.getChildAt(lastVisiblePosition - view.getFirstVisiblePosition());
				if (lastItem != null && !noMoreData && lastItem.getBottom() <= view.getBottom()
						&& scrollState == SCROLL_STATE_IDLE) {
					refreshList.setState(PullToRefreshBase.State.REFRESHING, true);
				}
			}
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

	public static WallpaperCategoryDetailFragment newInstance(int categoryId, ResSetInfoBean resSetBean) {
		WallpaperCategoryDetailFragment instance = new WallpaperCategoryDetailFragment();
		Bundle args = new Bundle();
		args.putInt("category_id", categoryId);
		args.putSerializable("intent_res_set_bean", resSetBean);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public String getPageName() {
		return "WallpaperCategoryDetail";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryId = getArguments().getInt("category_id");
		adapter = new OnlineWallpaperGridAdapter(context, 3, 0, categoryId);
		adapter.setMode(4);
		adapter.setTypedListener(dataLoader);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		presenter = new WallpaperCategoryDetailPresenter(this, categoryId, resSetBean);
		presenter.register();
		presenter.registerObserver(context);
		View view = inflater.inflate(R.layout.more_wallpaper_fragment, container, false);
		emptyView = (EmptyErrorView) view.findViewById(R.id.wallpaper_empty_view);
		emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
			@Override
			public void onRefresh() {
				presenter.reload();
			}
		});
		refreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_wallpaper_list);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				presenter.loadMore();
			}
		});
		listView = refreshList.getRefreshableView();
		View footer = LayoutInflater.from(ThemeApplication.getContext()).inflate(R.layout.list_bottom_line_view, null);
		bottomEmptyLayout = footer.findViewById(R.id.bottom_empty_layout);
		bottomEmptyLayout.setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		refreshList.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);
		presenter.loadData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.unregisterObserver(context);
		presenter.unregister();
	}

	@Override
	public void showSubjectInfo(String description, String imageUrl, String title) {
	}

	@Override
	public void showWallpapers(ArrayList<Wallpaper> wallpapers) {
		adapter.setWallpapers(wallpapers);
	}

	@Override
	public void markDownloaded(ArrayList<String> md5s) {
		adapter.setDownloadedMd5s(md5s);
	}

	@Override
	public void showLoading() {
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setVisibility(View.GONE);
		emptyView.setState(EmptyErrorView.LOADING);
	}

	@Override
	public void hideLoading() {
		refreshList.onRefreshComplete();
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		refreshList.setMode(noMoreData ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void enableLoadMore() {
		hideLoading();
	}

	@Override
	public void showEmpty() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(2);
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onLoadEmpty() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(3);
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void showNoMoreData() {
		noMoreData = true;
		refreshList.onRefreshComplete();
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		bottomEmptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMoreEmpty() {
		showNoMoreData();
	}

	@Override
	public void onLoadMoreError() {
		refreshList.onRefreshComplete();
		ToastUtils.showToast(R.string.load_more_toast);
	}
}
