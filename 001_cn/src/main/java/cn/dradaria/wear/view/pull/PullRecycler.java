package cn.dradaria.wear.view.pull;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.dradaria.wear.view.pull.layoutmanager.PullLayoutManager;

/**
 * A RecyclerView that refreshes when pulled down and loads the next page when its last row comes
 * into view. Loading more is off until enableLoadMore(true); while a page loads the adapter shows
 * its footer row, and stopLoadMore() ends it. Pages are counted from 1 after each refresh.
 */
public class PullRecycler extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    /** What a list does on a pull (refresh) and at its end (the next page). */
    public interface OnRefreshListener {
        default void onRefresh() {
        }

        default void onLoadMore(int page) {
        }
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private OnRefreshListener listener;
    private PullLayoutManager layoutManager;
    private BaseRecyclerListAdapter adapter;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private int page = 1;

    public PullRecycler(Context context) {
        this(context, null);
    }

    public PullRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager != null && adapter != null
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void loadMore() {
        if (!loadMoreEnabled || loadingMore || swipeRefreshLayout.isRefreshing()) {
            return;
        }
        loadingMore = true;
        page++;
        if (listener != null) {
            listener.onLoadMore(page);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLayoutManager(PullLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager.getLayoutManager());
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setAdapter(BaseRecyclerListAdapter adapter) {
        this.adapter = adapter;
        adapter.setLoadMoreEnabled(loadMoreEnabled);
        recyclerView.setAdapter(adapter);
    }

    /** Turns the footer row and the loading of further pages on or off. */
    public void enableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
        loadingMore = false;
        if (adapter != null) {
            adapter.setLoadMoreEnabled(enabled);
        }
    }

    /** Shows the refresh indicator with the list scrolled to position. */
    public void startRefresh(int position, int offset) {
        if (layoutManager != null && adapter != null && position < adapter.getItemCount()) {
            recyclerView.scrollToPosition(position);
        }
        swipeRefreshLayout.setRefreshing(true);
    }

    /** Ends a refresh: the indicator hides and the list may load more again. */
    public void onRefreshCompleted() {
        swipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
    }

    /** Ends the loading of a page; the next one loads when the end shows again. */
    public void stopLoadMore() {
        loadingMore = false;
    }
}
