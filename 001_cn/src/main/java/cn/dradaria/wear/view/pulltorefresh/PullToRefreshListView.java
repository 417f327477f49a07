package cn.dradaria.wear.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The store's pull-to-refresh list: the library list plus automatic loading of the next page.
 * With auto load more enabled, scrolling to the last row asks the refresh listener for more, as a
 * pull from the end would, once until onRefreshComplete. The scroll listener set here hears every
 * scroll of the list as well.
 */
public class PullToRefreshListView extends com.handmark.pulltorefresh.library.PullToRefreshListView {

    /** A list scroll listener whose callbacks a screen overrides as it needs. */
    public abstract static class OnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    private boolean autoLoadMoreEnabled;
    private boolean loadingMore;
    private AbsListView.OnScrollListener scrollListener;
    private OnRefreshListener<ListView> refreshListener;
    private OnRefreshListener2<ListView> refreshListener2;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        Mode mode = getMode();
        if (!autoLoadMoreEnabled || loadingMore || isRefreshing()
                || (mode != Mode.PULL_FROM_END && mode != Mode.BOTH)) {
            return;
        }
        loadingMore = true;
        if (refreshListener2 != null) {
            refreshListener2.onPullUpToRefresh(this);
        } else if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void setAutoLoadMoreEnabled(boolean enabled) {
        autoLoadMoreEnabled = enabled;
    }

    public void setSelectionSmooth(int position) {
        getRefreshableView().smoothScrollToPosition(position);
    }

    public void setEmptyView(android.view.View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
        refreshListener2 = null;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
        super.setOnRefreshListener(listener);
        refreshListener2 = listener;
        refreshListener = null;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        loadingMore = false;
    }
}
