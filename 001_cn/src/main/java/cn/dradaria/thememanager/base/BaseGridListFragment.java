/*
 * Builds a pull-to-refresh grid screen whose layout, column count, spacing, pull mode, refresh
 * action and adapter come from overridable hooks. onCreateView inflates one of four layouts, wires
 * the grid, the empty view and the optional footer, then connects the adapter to the inherited
 * dataTracker. The load-theme area and footer are shown for local grids and hidden otherwise. A
 * shared scroll listener forwards events to an optional subclass listener and pauses image loading
 * while the grid moves.
 */
package cn.dradaria.thememanager.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public abstract class BaseGridListFragment<T extends Presenter> extends BaseFragmentBigDataObj<T>
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected RelativeLayout mainContentLayout;
    protected PullToRefreshGridView refreshGridView;
    protected SetBackedAdapter gridAdapter;
    protected EmptyErrorView emptyView;
    protected GridView gridView;
    protected Button loadThemeButton;
    protected View bottomView;
    protected RelativeLayout loadThemeLayout;
    protected RelativeLayout wearSyncLayout;
    /**
     * Set to getActivity() inside onCreateView, so setLoadButton and the spacing lookups expect
     * the view to have been created first.
     */
    protected Context hostContext;
    protected RelativeLayout oneKeyUpdateLayout;
    protected TextView oneKeyUpdateInfo;
    protected TextView oneKeyUpdateButton;

    /**
     * Stored for subclasses; stays 0 unless setSortType is called.
     */
    protected int sortType = 0;

    protected void setSortType(int type) {
        sortType = type;
    }

    /**
     * Either view may be null; a missing one is skipped.
     */
    public void setLayoutVisibility(int loadThemeVisibility, int bottomViewVisibility) {
        if (loadThemeLayout != null) {
            loadThemeLayout.setVisibility(loadThemeVisibility);
        }
        if (bottomView != null) {
            bottomView.setVisibility(bottomViewVisibility);
        }
    }

    public void setLoadButton(int resId, int colorResId, boolean enable) {
        if (loadThemeButton != null) {
            // Expects onCreateView to have run, since hostContext is assigned there after the
            // button is looked up.
            loadThemeButton.setText(hostContext.getResources().getText(resId));
            loadThemeButton.setTextColor(hostContext.getResources().getColor(colorResId));
            loadThemeButton.setClickable(enable);
        }
    }

    public void updateEmptyState() {
        // Non-local grids get the load area INVISIBLE and the footer GONE; local grids get both
        // VISIBLE. On the first onCreateView call bottomView is still null, so only the load area
        // changes.
        if (!isLocalGrid()) {
            setLayoutVisibility(View.INVISIBLE, View.GONE);
        } else {
            setLayoutVisibility(View.VISIBLE, View.VISIBLE);
        }
    }

    protected boolean isPullEnabled() {
        return true;
    }

    protected boolean isLocalGrid() {
        return false;
    }

    protected abstract PullToRefreshBase.Mode getPullMode();

    protected abstract void onPullRefresh();

    protected int getColumnNum() {
        return 3;
    }

    protected abstract SetBackedAdapter createAdapter();

    public int getItemCount() {
        // Returns 0 when no adapter was created.
        return gridAdapter != null ? gridAdapter.getCount() : 0;
    }

    protected PullToRefreshGridView getRefreshView() {
        return refreshGridView;
    }

    protected boolean isDenseLayout() {
        return false;
    }

    protected boolean isWideLayout() {
        return false;
    }

    protected boolean hasHorizontalGap() {
        return false;
    }

    protected boolean hasHorizontalSpacing() {
        return false;
    }

    protected boolean hasExtraSpacing() {
        return false;
    }

    /**
     * Null by default; it is queried on every scroll event, so the returned listener may change
     * between events.
     */
    protected AbsListView.OnScrollListener getScrollListener() {
        return null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout depends on two flags: local and dense gives local_font_grid_layout_test,
        // local alone gives gridviewlist_layout, non-local with dense or wide gives
        // local_font_grid_layout, and anything else gives gridviewlist2_layout. super is not
        // called, so the BaseCacheFragment view cache and the parent's dataTracker fallback are
        // bypassed, and a new view is inflated each time.
        View view = inflater.inflate(isLocalGrid() ? (isDenseLayout() ? R.layout.local_font_grid_layout_test
                : R.layout.gridviewlist_layout) : (isDenseLayout() || isWideLayout() ? R.layout.local_font_grid_layout
                : R.layout.gridviewlist2_layout), container, false);
        mainContentLayout = (RelativeLayout) view.findViewById(R.id.main_content_layout);
        oneKeyUpdateLayout = (RelativeLayout) view.findViewById(R.id.one_key_update_layout);
        // Every chosen layout must contain one_key_update_layout, since its children are looked up
        // without a null check.
        oneKeyUpdateInfo = (TextView) oneKeyUpdateLayout.findViewById(R.id.one_key_update_info);
        oneKeyUpdateButton = (TextView) oneKeyUpdateLayout.findViewById(R.id.one_key_update_button);
        wearSyncLayout = (RelativeLayout) view.findViewById(R.id.rl_wear_sync);
        refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.refresh_gridview);
        emptyView = (EmptyErrorView) view.findViewById(R.id.empty_view);

        refreshGridView.setMode(getPullMode());
        gridView = refreshGridView.getRefreshableView();
        gridView.setNumColumns(getColumnNum());
        // Color 0 is fully transparent, so the default pressed highlight does not show.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // scrollListener is a field initialised at construction, so it already exists here.
        refreshGridView.setOnScrollListener(scrollListener);

        loadThemeLayout = (RelativeLayout) view.findViewById(R.id.load_theme_layout);
        loadThemeButton = (Button) view.findViewById(R.id.load_theme_button);

        // Runs before hostContext is set and before the footer is inflated.
        updateEmptyState();

        if (loadThemeButton != null) {
            loadThemeButton.setOnClickListener(this);
        }
        hostContext = getActivity();

        // Spacing is applied in order. Dense sets only vertical nt_8_dp; wide sets horizontal
        // nt_0dp and vertical nt_5_dp; otherwise hasHorizontalGap adds horizontal nt_5_dp. The two
        // checks below run afterwards and win: for example, wide plus hasHorizontalSpacing ends
        // with horizontal nt_5_dp, not nt_0dp.
        if (isDenseLayout()) {
            gridView.setVerticalSpacing(hostContext.getResources().getDimensionPixelOffset(R.dimen.nt_8_dp));
        } else if (isWideLayout() == true) {
            gridView.setHorizontalSpacing(hostContext.getResources().getDimensionPixelOffset(R.dimen.nt_0dp));
            gridView.setVerticalSpacing(hostContext.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp));
        } else {
            if (hasHorizontalGap()) {
                gridView.setHorizontalSpacing(hostContext.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp));
            }
        }
        if (hasHorizontalSpacing()) {
            gridView.setHorizontalSpacing(hostContext.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp));
        }
        if (hasExtraSpacing()) {
            gridView.setHorizontalSpacing(hostContext.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp));
        }

        gridAdapter = createAdapter();
        if (!isLocalGrid()) {
            // The footer is added only for non-local grids and starts hidden; setLayoutVisibility
            // is what reveals it.
            bottomView = LayoutInflater.from(hostContext).inflate(R.layout.actionmode_bottom_view, null);
            refreshGridView.addFooterView(bottomView);
            bottomView.setVisibility(View.GONE);
            if (loadThemeLayout != null) {
                // swallow touches while the load layout is shown
                loadThemeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false once the layout is hidden, so touches pass on to the views
                        // beneath.
                        return loadThemeLayout.getVisibility() == View.VISIBLE;
                    }
                });
            }
        }
        if (gridAdapter != null) {
            gridView.setAdapter(gridAdapter);
            // Passes on the ExposureCache created in the parent's onCreate. A null adapter is only
            // logged, and the grid is then left without one.
            gridAdapter.setDataTracker(dataTracker);
        } else {
            ThemeLog.infoAlways("BaseGridListFragment", "onCreateView  mGridAdapter is null!");
        }

        gridView.setOnItemClickListener(this);
        // The empty view shows whenever the adapter is missing or reports no items.
        gridView.setEmptyView(emptyView);
        // With pull mode DISABLED no refresh listener is set, so onPullRefresh is never triggered
        // from here.
        if (getPullMode() != PullToRefreshBase.Mode.DISABLED) {
            refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                @Override
                public void onRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                    ThemeLog.verbose("BaseGridListFragment", "OnRefreshListener   pull gridview onRefresh");
                    onPullRefresh();
                }
            });
        }
        return view;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (getScrollListener() != null) {
                getScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (getScrollListener() != null) {
                getScrollListener().onScrollStateChanged(view, scrollState);
            }
            // Image loading resumes only when scrolling stops; it is paused for both touch
            // scrolling and flings.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }
    };
}
