/*
 * Shows the online dial catalogue as a grouped, pull-to-load list. createContentView builds a
 * DialOnlinePresenter, wires the list and the empty view, attaches a DialAdapter and starts the
 * first load. The presenter then pushes the groups, the downloaded ids and the in-use id into the
 * adapter through the ImageListView callbacks. A pull from the end asks the presenter for the next
 * page. The scroll listener can also put the list into its refreshing state once the user stops at
 * the bottom, unless the loadingMore flag set by showNoMoreData is on. The same listener pauses
 * image loading while the list moves.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.presenter.DialOnlinePresenter;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.ui.adapter.DialAdapter;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ImageListView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;
import cn.dradaria.wear.view.DragImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class DialOnlineFragment extends BaseFragmentBigDataObj<DialOnlinePresenter> implements ImageListView {

	public static DialOnlineFragment newInstance() {
		return new DialOnlineFragment();
	}

	private ListView contentList;
	private DialAdapter adapter;
	/**
	 * The host activity is captured when the view is created and is used for the presenter, the
	 * adapter and toasts.
	 */
	private Context context;
	private PullToRefreshListView listView;
	/**
	 * Set only by showNoMoreData here. While true, the scroll listener stops starting automatic
	 * loads.
	 */
	public boolean loadingMore = false;
    private EmptyErrorView emptyView;
	private View bottomLayout;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        final View view = inflater.inflate(R.layout.activity_dial_online, container, false);
        ThemeLog.debug("DialOnlineActivity", "onCreate");
        // A presenter from an earlier view is unregistered first; the last one in onDestroy.
        if (presenter != null) {
            presenter.unregister();
        }
        presenter = new DialOnlinePresenter(context, this);
        presenter.register();

        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        final DragImageView appManager = (DragImageView) view.findViewById(R.id.app_manager);
        // The floating button opens the user's own themes screen through MyThemeActivity.
        appManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a drag of the button is not treated as a click
                if(appManager.isDragging()){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyThemeActivity.class);
                getActivity().startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A pull from the end asks the presenter for the next page, and the presenter
                // reports back through finishLoadMore, loadMoreFailed or showNoMoreData.
                presenter.loadMore();
            }
        });
        listView.setOnScrollListener(scrollListener);

        adapter = new DialAdapter(context, 3);
        // The dataTracker inherited from the base class is handed to the adapter.
        adapter.setDataTracker(dataTracker);
        contentList = listView.getRefreshableView();
        contentList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The footer is inflated without a parent. It is added before setAdapter, which older
        // ListView versions require. Its line stays hidden until showNoMoreData.
        View bottomEmptyView = LayoutInflater.from(ThemeApplication.getContext()).inflate(R.layout.list_bottom_line_view, null);
        bottomLayout = bottomEmptyView.findViewById(R.id.bottom_empty_layout);
        bottomLayout.setVisibility(View.GONE);
        contentList.addFooterView(bottomEmptyView);

        emptyView = (EmptyErrorView) view.findViewById(R.id.empty_view);
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A retry from the empty view calls refresh rather than loadDialOnlineList.
                presenter.refresh();
            }
        });

        contentList.setAdapter(adapter);
        // The first load starts only after the adapter is attached, because its callbacks write
        // straight into the adapter.
        presenter.loadDialOnlineList();

        return view;
    }



    @Override
    public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> data) {
        adapter.setDialGroups(data);
    }

    /**
     * The method acts only after createContentView has run, since presenter and emptyView are both
     * null before that.
     */
    public void setVisibleToUser(boolean allow) {
        if (presenter != null && allow && emptyView != null) {
            // State 2 is the one showEmpty sets, so this retries only after a network
            // error.
            if (2 == emptyView.getState()) {
                presenter.refresh();
            }
        }
    }

    @Override
    public String getPageName() {
        // The instance's toString is appended, so two instances of this fragment report different
        // page names.
        return DialOnlineFragment.class.getSimpleName() + toString();
    }

    @Override
    public void setDownloadedThemeIds(ArrayList<Integer> data) {
        adapter.setSelectedIds(data);
    }

    @Override
    public void setUsingThemeId(int id) {
        adapter.setSelectedDialId(id);
    }

    @Override
    public void finishLoadMore() {
        listView.onRefreshComplete();
        // The empty view is hidden as well, so a load that follows an error or loading screen
        // reveals the list.
        emptyView.setVisibility(View.GONE);
        // Re-enables pulling from the end after a load, because showLoading, showNoData and
        // showEmpty disable it.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void loadMoreFailed() {
        listView.onRefreshComplete();
        ToastUtils.showToast(context, getString(R.string.load_more_toast));
    }

    @Override
    public void showNoMoreData() {
    	loadingMore = true;
        listView.onRefreshComplete();
        // Turning the pull mode off and showing the footer line together mark the end of the
        // catalogue.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNoData() {
        emptyView.setVisibility(View.VISIBLE);
        // The empty view is left up and pulling is disabled, so a pull gesture cannot start a page
        // load while there is nothing to extend.
        emptyView.setState(3);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(2);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    @Override
    public void onDestroy() {
        // This is the last place the presenter is unregistered. An earlier one is unregistered
        // when createContentView runs again.
        super.onDestroy();

        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onPause() {
		super.onPause();
	}

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The count includes any header and footer rows, such as the bottom line added above.
			int count = view.getCount();
			int last = view.getLastVisiblePosition();
			// The test is true from the second-to-last position on: with a count of 12, positions
			// 10 and 11 pass and position 9 does not.
			boolean complete = last >= count -1 - 1;
			if(complete){
				View lastVisibleItem =	((ListView)view).getChildAt(last - view.getFirstVisiblePosition());
				// The last visible child must end at or above the list's bottom edge, so a row
				// that is only partly shown does not trigger a load.
				if(lastVisibleItem != null && !loadingMore&& lastVisibleItem.getBottom() <= view.getBottom()){
					// The load starts only once scrolling has stopped and no refresh is running,
					// so one fling cannot start several loads.
					if(scrollState == SCROLL_STATE_IDLE&&!listView.isRefreshing()){
						listView.setState(PullToRefreshBase.State.REFRESHING, true);
					}
				}
			}

			// 0 is SCROLL_STATE_IDLE: images load only while the list is still and are paused
			// during flings and touch scrolling.
			if (scrollState == 0) {
				ImageLoaderHelper.getInstance().resume();
			} else {
				ImageLoaderHelper.getInstance().pause();
			}
		}
	};
}
