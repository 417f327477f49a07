/*
 * Shows a recommendation list for one tab with pull-to-refresh at the start or at both ends.
 * newInstance stores the type and tab id, and initPresenter passes them to HomeTopicPresenter.
 * Loaded items come back through showData into MainRecommendAdapter, and every list scroll reports
 * ad exposure again for the rows now on screen.
 */
package cn.dradaria.wear.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListHolder;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.ui.BaseMainFragment;
import cn.dradaria.wear.ui.main.adapter.MainRecommendAdapter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class RecommendFragment extends  BaseMainFragment<AppManagerContract,
		AppListHolder> implements TypedPagedView<AppListHolder> {
	public static RecommendFragment newInstance(String type,int tabId) {
		RecommendFragment fragment = new RecommendFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putInt("tabId",tabId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		contentListView.setHeaderDividersEnabled(false);
		contentListView.setFooterDividersEnabled(false);
		mainAdapter = new MainRecommendAdapter(context,type);
		contentListView.setAdapter(mainAdapter);

		// A load requested before the view existed runs now that the adapter is set.
		if (lazyLoadPending) {
			loadAllData();
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				NeoStoreLog.debugWithTag(tag," onScroll");

				//更新被曝的View
				listView.post(new Runnable() {
					@Override
					public void run() {
						// getCount counts adapter items, but getChildAt only reaches the rows
						// currently attached, so indices past the visible rows return null and are
						// skipped.
						int childCount = contentListView.getCount();

						for (int i = 0; i < childCount; i++) {
							final View childView = contentListView.getChildAt(i);
							if (childView != null) {
								Object viewTag = childView.getTag(R.id.convertTag);
								if (viewTag != null && viewTag instanceof  AppItem) {
									AdManagerProxy.exposeAd(((AppItem)viewTag).getAppInfo(), childView, R.id.iv_app_list_icon);
								}
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void showData(AppListHolder data) {
		super.showData(data);
		// An empty result leaves the adapter untouched but still marks data as loaded; the first
		// non-empty result turns on pulling from both ends.
		if(data.getCount() != 0){
			mainAdapter.setItems(data.getItems());
			mainAdapter.notifyDataSetChanged();
			if (listView.getMode() == PullToRefreshBase.Mode.DISABLED) {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		dataLoaded = true;
	}

	@Override
	public void hideEmpty(){
		super.hideEmpty();
		// Once the empty view is hidden, only pulling from the start stays available.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void loadAllData() {
		super.loadAllData();
		emptyView.setState(0);
		if(presenter != null) {
			presenter.load();
		}
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		NeoStoreLog.debugWithTag(tag,"refreshData()");
		presenter.onRefresh();
	}

	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		presenter.showLoading();
	}

	@Override
	protected void initPresenter() {
		super.initPresenter();
		// tabId must be in the arguments, as newInstance puts it.
		presenter = new HomeTopicPresenter(this,type,getArguments().getInt("tabId"));
		presenter.onAttach();
	}
}
