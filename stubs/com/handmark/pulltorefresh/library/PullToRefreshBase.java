// Stand-in for the not-served com.handmark.pulltorefresh.library (Android-PullToRefresh), written
// from the project's callers: a vertical layout that holds one scrolling view, turns a pull past
// its start or end into the REFRESHING state and tells the refresh listener; the caller ends it
// with onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Tells apart a pull from the start (down) and from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;
    private final int touchSlop;
    private final int refreshDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private float downY;
    /** 0 when not pulling, 1 while pulling from the start, -1 from the end. */
    private int pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(GONE);
        // The layout's attributes reach both views. The scrolling view keeps its own ones (divider,
        // columns...) and the padding; the id and visibility stay with this layout, which drops its
        // copy of the padding.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        refreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        LayoutParams wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrap.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        addView(headerProgress, wrap);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerProgress, new LayoutParams(wrap));
    }

    /** The scrolling view that this layout holds. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public State getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * REFRESHING from code refreshes from the end that the mode allows (the start first when it
     * allows both) and tells the listener; RESET ends a refresh. The flags are accepted as given.
     */
    public void setState(State newState, boolean... params) {
        if (newState == State.REFRESHING) {
            startRefresh(!mode.allowsEnd() || mode.allowsStart());
        } else if (newState == State.RESET) {
            onRefreshComplete();
        } else {
            state = newState;
        }
    }

    /** Ends the refresh: the loading indicators hide and the view can be pulled again. */
    public void onRefreshComplete() {
        state = State.RESET;
        headerProgress.setVisibility(GONE);
        footerProgress.setVisibility(GONE);
    }

    /** Adds a view below the refreshable view, above the end's loading indicator. */
    public void addFooterView(View footer) {
        addView(footer, indexOfChild(footerProgress),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void startRefresh(boolean fromStart) {
        if (state == State.REFRESHING) {
            return;
        }
        state = State.REFRESHING;
        (fromStart ? headerProgress : footerProgress).setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean pullEnabled() {
        return mode != Mode.DISABLED && state != State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
                    pulling = 1;
                } else if (dy < -touchSlop && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
                    pulling = -1;
                }
                break;
            default:
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pulling == 0) {
                    pulling = dy > touchSlop && mode.allowsStart() ? 1
                            : dy < -touchSlop && mode.allowsEnd() ? -1 : 0;
                }
                if (pulling != 0) {
                    float pulled = Math.max(0, dy * pulling);
                    refreshableView.setTranslationY(pulling * pulled / 2);
                    state = pulled >= refreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshableView.setTranslationY(0);
                boolean release = state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP;
                int from = pulling;
                pulling = 0;
                state = State.RESET;
                if (release) {
                    startRefresh(from > 0);
                }
                return true;
            default:
                return true;
        }
    }
}
