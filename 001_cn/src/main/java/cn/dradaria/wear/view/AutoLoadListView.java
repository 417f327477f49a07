/*
 * List view that asks an OnLoadListener for the next page when the user reaches the end, showing a
 * footer while a page loads. A load can start from two paths: onScroll during a touch scroll or
 * fling, and onScrollChanged through checkLoadMore. Both call onLoad and move loadState to 1, so
 * no second request starts. The owner must then call finishLoading after each page, or
 * loadingComplete once no data remains. Scroll idle changes are also forwarded to the listener.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.NeoStoreLog;

public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadListener loadListener;

    /**
     * Set only by loadingComplete and never cleared here; once it is true, no further load starts.
     */
    private boolean loadComplete = false;
    /**
     * True during a touch scroll or fling, as reported by onScrollStateChanged. It gates the
     * onScroll trigger.
     */
    private boolean scrolling = false;


    private View footerView;
    private LinearLayout footerLayout;

    /**
     * 0 means idle, 1 means a load is in progress, and 2 means no more data with the footer
     * hidden.
     */
    private int loadState = 0;
    protected Context context;

    public AutoLoadListView(Context context) {
        super(context);
        init(context);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void setLoadState(int state) {
        loadState = state;
        // In states 0 and 1 the footer is shown only if the adapter has rows; with an empty
        // adapter it keeps its current visibility.
        switch (state) {
            case 0:
            case 1:
                if (getAdapter().getCount() > 0) {
                    footerLayout.setVisibility(VISIBLE);
                }
                break;
            case 2:
                footerLayout.setVisibility(GONE);
                break;
        }
    }

    private void init(Context context) {
        this.context = context;
        NeoStoreLog.debugWithTag("AutoLoadListView", "init()");
        // The footer is added once with isSelectable false and starts hidden. footer_root is what
        // gets toggled, not the footer view itself.
        footerView = LayoutInflater.from(context).inflate(R.layout.auto_refresh_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.footer_root);
        footerLayout.setVisibility(GONE);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    private void checkLoadMore() {
        if (isAtBottom()) {
            // Unlike onScroll, this path also passes when loadState is 2. However, loadComplete is
            // true whenever state 2 is set, so it is blocked anyway.
            if (loadListener != null && loadState != 1 && !loadComplete) {
                NeoStoreLog.debugWithTag("AutoLoadListView", "onLoad()");
                loadListener.onLoad(this);
                setLoadState(1);
            }
        }
    }

    public void loadingComplete() {
        NeoStoreLog.debugWithTag("AutoLoadListView", "loadingComplete()");
        loadComplete = true;
        setLoadState(2);
    }

    public void finishLoading() {
        NeoStoreLog.debugWithTag("AutoLoadListView", "finishLoading()");
        if (loadComplete) {
            setLoadState(2);
        } else {
            setLoadState(0);
        }

    }

    public boolean isAtBottom() {
        // An empty list counts as at the bottom, so the first scroll change can request the first
        // page.
        if (getCount() == 0) {
            return true;
        }
        // True only when the last visible position is exactly four less than the item count and
        // that row's top is above the list's measured height. For example, with 20 items it holds
        // only when position 16 is the last visible row.
        if (getLastVisiblePosition() == (getCount() - 3) - 1) {
            View localView = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            if ((localView != null) && (localView.getTop() < getMeasuredHeight())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Treats the end as reached one item early: first 15, visible 4 and total 20 give 19 >=
        // 19.
        boolean atBottom = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        if (scrolling && atBottom && loadListener != null) {
            // Requires state 0, so a load in progress or finished data blocks another request.
            if (loadState == 0 && !loadComplete) {
                NeoStoreLog.debugWithTag("AutoLoadListView", "滑动到底了onScroll-onLoad()");
                loadListener.onLoad(this);
                setLoadState(1);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (loadListener != null) {
                    loadListener.onScrollIdleChanged(true);
                }
                scrolling = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (loadListener != null) {
                    loadListener.onScrollIdleChanged(false);
                }
                scrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                if (loadListener != null) {
                    loadListener.onScrollIdleChanged(false);
                }
                scrolling = true;
                break;
            default:
                break;
        }
    }

    public void setFooterLayout(int layoutId) {
        // The replacement layout must hold a LinearLayout with id footer_root. The new footer
        // starts hidden whatever the load state is.
        removeFooterView(footerView);
        footerView = LayoutInflater.from(context).inflate(layoutId, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.footer_root);
        footerLayout.setVisibility(GONE);
        addFooterView(footerView, null, false);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }


    public static interface OnLoadListener {
        public void onLoad(AutoLoadListView view);

        public void onScrollIdleChanged(boolean isIdle);
    }

}
