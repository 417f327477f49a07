/*
 * Shows the user's favourite fonts in a one-column grid from LocalBaseGridListFragment, and lets
 * the user select entries in action mode and remove them from favourites. The adapter is built in
 * onCreate and returned by createAdapter for the base class to attach. The presenter is created in
 * onCreateView after the base view exists, loads the first page, and is unregistered in
 * onDestroyView. The presenter reports back through the FavoriteFontGridView callbacks, and a
 * noMoreData flag set by setLoadMoreEnabled decides whether the scroll listener may start loading
 * the next page. An EventBus subscription, held from onCreate to onDestroy, reloads the list when
 * a tagged event arrives.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.presenter.FavFontListPresenter;
import cn.dradaria.thememanager.ui.adapter.FavoriteFontGridAdapter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.FavoriteFontGridView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FavFontListFragment extends LocalBaseGridListFragment<FavFontListPresenter> implements FavoriteFontGridView {
    /**
     * A new helper is created on each showDeletingDialog and is dismissed through
     * hideDeletingDialog.
     */
    private ProgressDialogHelper loadingDialog;

    private FavoriteFontGridAdapter adapter;

    /**
     * Kept in step with the pull mode by setLoadMoreEnabled, and read by the scroll listener to
     * skip automatic loads.
     */
    private boolean noMoreData = false;

    /**
     * Reloads the first page. It is shared by the first load, the empty-view retry, refresh() and
     * the EventBus event.
     */
    private void refreshData() {
        presenter.loadFavFonts();
    }

    private void deleteSelected() {
        // The selection comes from the base class's gridAdapter, which is the adapter returned by
        // createAdapter.
        presenter.cancelFavorites(gridAdapter.getSelectedItems());
    }

    private void showCancelDialog() {
        // Without an adapter or a selection, nothing can be counted, so only a log line is written
        // and no dialog opens.
        if (gridAdapter == null || gridAdapter.getSelectedItems() == null) {
            ThemeLog.infoAlways("BaseGridListFragment", "createCancelDialog mGridAdapter is null");
            return;
        }
        int count = gridAdapter.getSelectedItems().size();
        // The number of selected fonts fills the format string; three selected items put 3 into
        // the message.
        String messageContent = String.format(hostContext.getResources().getString(R.string.cancel_favorite_resource), count);
        DialogUtil.showOkDialog(hostContext, messageContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ThemeLog.verbose("BaseGridListFragment", "unCollect font!!!!");
                // The selection is passed to the presenter before finishActionMode is called.
                deleteSelected();
                finishActionMode();
            }
        });
    }

    private void showDeletingDialog() {
        loadingDialog = new ProgressDialogHelper(hostContext);
        String message = hostContext.getResources().getString(R.string.favorite_deleting);
        loadingDialog.setMessage(message);
        loadingDialog.setIndeterminate(false);
        // Cannot be dismissed by the user. It closes only through hideProgress or onDestroyView.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideDeletingDialog() {
        // Handles both a dialog that was never created and one already dismissed, so it can be
        // called from hideProgress and onDestroyView alike.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, final View view, int position, long id) {
        // The grid position goes to the presenter unchanged, and the presenter resolves it to a
        // font.
        presenter.applyFont(position);
    }

    @Override
    public void setDownloadedFontIds(ArrayList<Integer> data) {
        adapter.setDownloadedFontIds(data);
    }

    @Override
    protected boolean isLocalGrid() {
        return false;
    }

    /**
     * Enabling resets noMoreData and allows pulling from the end. Disabling sets the flag, which
     * also stops the scroll listener from starting loads.
     */
    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (enabled) {
            getRefreshView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            noMoreData = false;
        } else {
            getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
            noMoreData = true;
        }
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected void onPullRefresh() {
        // A pull from the end requests the next page, and the presenter answers through setFonts,
        // finishLoadMore or loadMoreFailed.
        presenter.loadMoreFavFonts();
    }

    @Override
    public void finishLoadMore() {
        getRefreshView().onRefreshComplete();
    }

    @Override
    public void setFonts(boolean isRefresh, List<FontModel> data) {
        adapter.updateFonts(isRefresh, data);
        // registerWithActivity runs after each batch of fonts is applied, whether it came from a
        // refresh or from a later page.
        registerWithActivity();
        // When a later page arrives during action mode, the action mode display is updated to
        // include the new items.
        if (!isRefresh && inActionMode) {
            updateActionModeUi();
        }
    }

    @Override
    protected int getColumnNum() {
        return 1;
    }

    @Override
    public void loadMoreFailed() {
        getRefreshView().onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public FontModel getFont(int id) {
        return adapter.getFont(id);
    }

    @Override
    public void setUsingFontId(int id) {
        adapter.setUsingFontId(id);
    }

    @Override
    public void showNoData() {
        emptyView.setState(6);
        // Pulling is disabled here, as in showLoading and showEmpty, and only
        // setLoadMoreEnabled(true) re-enables it.
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        emptyView.setState(EmptyErrorView.LOADING);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter gets a refresh with null data while the loading state is shown.
        adapter.updateFonts(true, null);
    }

    @Override
    public void hideLoading() { }

    @Override
    protected SetBackedAdapter createAdapter() {
        // The adapter already exists because onCreate builds it, and onCreate runs before the base
        // class creates the view.
        return adapter;
    }

    @Override
    protected boolean isPullEnabled() {
        return true;
    }

    @Override
    public void showEmpty() {
        emptyView.setState(2);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onClick(View v) {
        // Outside action mode the click does nothing, so the cancel dialog only opens while items
        // can be selected.
        if (inActionMode) {
            showCancelDialog();
        }
    }

    @Override
    public String getPageName() {
        return "FontCollect";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FavoriteFontGridAdapter(getContext());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sort type is set before super.onCreateView builds the grid.
        setSortType(1);
        View localLayout = super.onCreateView(inflater, container, savedInstanceState);
        // emptyView exists only after super.onCreateView, so everything that uses it comes after
        // that call.
        emptyView.setDefaultErrorMargin();
        presenter = new FavFontListPresenter(this, getActivity());
        presenter.register();
        // The observer is registered with the context here and unregistered with the same context
        // in onDestroyView.
        presenter.registerObserver(getContext());
        // The first load starts as soon as the presenter is registered.
        refreshData();
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        emptyView.setButtonClickListener(new EmptyErrorView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                // A second tap in quick succession is ignored, so the home screen is not started
                // twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                try {
                    Activity homeActivity = getActivity();
                    CommonUtil.startHomeActivity(homeActivity, 0);
                    // The home screen is started before the current activity is finished. If no
                    // activity can handle the start, the error is only logged.
                    homeActivity.finish();
                } catch (ActivityNotFoundException e) {
                    ThemeLog.infoAlways("BaseGridListFragment", "startHomeActivity  Exception: " + e.getMessage());
                }
            }
        });
        return localLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An open deleting dialog is dismissed along with the view so that it does not outlive it.
        hideDeletingDialog();
        presenter.unregisterObserver(getContext());
        presenter.unregister();
    }

    /**
     * The handler runs on the main thread for each post with this tag and reloads the list from
     * its first page.
     */
    @Subscriber(tag = "refresh_list_for_cancel_favorite", mode = ThreadMode.MAIN, singlePost = false)
    public void onRefreshFavList(Object msg) {
        ThemeLog.info("BaseGridListFragment", "onRefreshFavList");
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The in-use font is asked for again on every resume, so the mark updates after the user
        // returns from another screen.
        presenter.loadUsingFont();
    }

    @Override
    protected AbsListView.OnScrollListener getScrollListener() {
        // The base class installs this listener on the grid.
        return scrollListener;
    }

    @Override
    public void refresh() {
        refreshData();
    }

    @Override
    public void showNoNetwork() {
        // A missing network connection only produces a toast, and the list is left as it is.
        ToastUtils.showToast(R.string.network_disable_update);
    }

    @Override
    public void showProgress() {
        showDeletingDialog();
    }

    @Override
    public void hideProgress() {
        hideDeletingDialog();
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int count = view.getCount();
            int last = view.getLastVisiblePosition();
            // The same bottom test is used as in the dial list: with a count of 12, positions 10
            // and 11 pass and position 9 does not.
            boolean complete = last >= count -1 - 1;
            if (complete) {
                // The grid's children are indexed from the first visible position, so the last
                // visible item's child index is last minus first.
                View lastVisibleItem = ((GridView) view).getChildAt(last - view.getFirstVisiblePosition());
                if (lastVisibleItem != null && !noMoreData&& lastVisibleItem.getBottom() <= view.getBottom()) {
                    // The load starts only once scrolling has stopped and no refresh is running,
                    // so one fling cannot start several loads.
                    if (scrollState == SCROLL_STATE_IDLE&&!getRefreshView().isRefreshing()) {
                        getRefreshView().setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }
        }
    };
}
