/*
 * Shows the user's favorite themes in a paged grid that a FavThemeListPresenter fills through the
 * FavoriteThemeListView callbacks. onCreateView builds the presenter and starts the first full
 * load. The presenter then answers with showLoading, setData, setLoading, showEmpty or showNoData.
 * Later pages come from loadMoreFavs, which is reached by pulling from the end of the grid or by
 * the scroll listener forcing the refreshing state. setLoading writes noMoreData and the scroll
 * listener reads it. In action mode a click asks for confirmation and then uncollects the selected
 * themes; EventBus registration spans onCreate to onDestroy, while the presenter's registrations
 * span onCreateView to onDestroyView.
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

import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.presenter.FavThemeListPresenter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter.FavoriteThemeGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.FavoriteThemeListView;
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

public class FavThemeListFragment extends LocalBaseGridListFragment<FavThemeListPresenter>
        implements FavoriteThemeListView {

    /**
     * Built in onCreate, so createAdapter returns null if it is called before that.
     */
    private FavoriteThemeGridAdapter adapter;
    /**
     * Replaced on every showDeletingDialog call, so hideDeletingDialog can only dismiss the most
     * recent dialog.
     */
    private ProgressDialogHelper progressDialog;

    /**
     * Set to true once setLoading(false) reports that no further page exists; while it is true the
     * scroll listener never starts another load.
     */
    private boolean noMoreData = false;

    // Starts loading more once the last item is fully visible and scrolling has stopped
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Index of the last item. The test below fires when the last visible position is this
            // index or the one before it; with 10 items, allItemsCount is 9, so positions 8 and 9
            // qualify.
            int allItemsCount = absListView.getCount() - 1;
            int lastVisibleItemPosition = absListView.getLastVisiblePosition();

            if (lastVisibleItemPosition >= allItemsCount - 1) {
                // getChildAt counts only attached child views, so the adapter position is turned
                // into an offset from the first visible one; first 4 and last 9 give child 5.
                int position = lastVisibleItemPosition - absListView.getFirstVisiblePosition();
                View childAt = ((GridView) absListView).getChildAt(position);
                // A null child, as on an empty grid, stops the load. The isRefreshing check keeps
                // a second load from starting while one is still running.
                if (childAt != null
                        && !noMoreData
                        && childAt.getBottom() <= absListView.getBottom()
                        && scrollState == SCROLL_STATE_IDLE
                        && !getRefreshView().isRefreshing()) {

                    // Puts the refresh view into the same REFRESHING state that a user pull from
                    // the end reaches, so loading starts without a gesture.
                    getRefreshView().setState(PullToRefreshBase.State.REFRESHING, new boolean[]{true});
                }
            }
        }

        // Left empty because loading is decided only when the scroll state changes, not on every
        // scroll frame.
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private void loadData() {
        // Asks for the favorites from the start. It serves the first load, the empty-view retry
        // and event-driven reloads.
        presenter.refreshFavs();
    }

    private void cancelSelected() {
        // Hands the current selection of the base grid adapter to the presenter to uncollect.
        this.presenter.uncollectThemes(this.gridAdapter.getSelectedItems());
    }

    private void showCancelDialog() {
        // Both the adapter and its selection must exist; otherwise only a log line is written and
        // no dialog appears.
        if (this.gridAdapter != null && this.gridAdapter.getSelectedItems() != null) {
            final int selectedCount = this.gridAdapter.getSelectedItems().size();
            String confirmStr = String.format(this.hostContext.getResources()
                    .getString(R.string.cancel_favorite_resource), selectedCount);

            DialogUtil.showOkDialog(this.hostContext, confirmStr,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ThemeLog.verbose("BaseGridListFragment", "unCollect theme!!!!");
                            // The selection is read before action mode is finished, so it is still
                            // the set the user confirmed.
                            FavThemeListFragment.this.cancelSelected();
                            FavThemeListFragment.this.finishActionMode();
                        }
                    }
            );
        } else {
            ThemeLog.infoAlways("BaseGridListFragment", "createCancelDialog mGridAdapter is null");
        }
    }

    private void showDeletingDialog() {
        // A new dialog that cannot be cancelled, so the user cannot dismiss it while deletion
        // runs.
        progressDialog = new ProgressDialogHelper(hostContext);
        progressDialog.setMessage(hostContext.getResources().getString(R.string.favorite_deleting));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideDeletingDialog() {
        // The null and isShowing checks make repeat calls, or a call from onDestroyView without
        // any earlier show, do nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Passes only the tapped position to the presenter's purchaseTheme.
        presenter.purchaseTheme(position);
    }

    @Override
    public void setSelectedIds(ArrayList<Integer> ids) {
        adapter.setCheckedIds(ids);
    }

    @Override
    public void setLoading(boolean enable) {
        // The pull mode and noMoreData are switched together, so the manual pull and the scroll
        // trigger agree: both are on while pages remain, and both are off afterwards.
        if(enable) {
            getRefreshView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            noMoreData = false;
        } else {
            getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
            noMoreData = true;
        }
    }

    @Override
    public void setData(boolean refresh, List<WebThemeModel> data) {
        adapter.setData(refresh, data);
        // Runs on every delivery, for first pages and appended pages alike.
        registerWithActivity();
        // When a page is appended during action mode, the action-mode UI is updated to account for
        // the added items.
        if (!refresh) {
            if (inActionMode) {
                updateActionModeUi();
            }
        }
    }

    @Override
    public WebThemeModel getItem(int position) {
        return adapter.getTheme(position);
    }

    @Override
    public String getPageName() {
        return "FavThemeListFragment";
    }

    @Override
    public void removeItem(int index) {
        adapter.setUsingThemeId(index);
    }

    @Override
    protected boolean isLocalGrid() {
        return false;
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected void onPullRefresh() {
        presenter.loadMoreFavs();
    }

    @Override
    public void hideLoadMore() {
        // Ends the refreshing state; until that happens the scroll listener refuses to start the
        // next page.
        getRefreshView().onRefreshComplete();
    }

    @Override
    public void showLoadMoreError() {
        getRefreshView().onRefreshComplete();
        // Does the same reset as hideLoadMore and adds a toast. noMoreData is left as it was, so
        // the user can try again.
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        // Returns the instance built in onCreate rather than a new one, so callers get the same
        // adapter that setData fills.
        return adapter;
    }

    @Override
    public void showNoData() {
        // Pulling is disabled here, as in showEmpty and showLoading, so a pull cannot start a page
        // load while the empty state shows.
        emptyView.setState(6);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        emptyView.setState(EmptyErrorView.LOADING);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
        // Clears the grid by sending a refresh with null data while the loading state shows.
        adapter.setData(true, null);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
        emptyView.setState(2);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected boolean isPullEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks outside action mode are ignored.
        if (inActionMode)
            showCancelDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView so that createAdapter has an instance to return.
        adapter = new FavoriteThemeGridAdapter(getContext());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is built.
        setSortType(1);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // emptyView is touched only after super.onCreateView has run.
        emptyView.setDefaultErrorMargin();

        // A new presenter is created each time the view is built, so presenter is null before the
        // first onCreateView.
        presenter = new FavThemeListPresenter(this, getActivity());
        presenter.register();
        presenter.registerObserver(getContext());

        loadData();

        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        emptyView.setButtonClickListener(new EmptyErrorView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Taps repeated within the double-click window are dropped, so the home screen is
                // not started twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }

                try {
                    Activity activity = getActivity();
                    // Starts the home activity, then finishes the current one. If no activity can
                    // handle the request, the exception is only logged and this screen stays open.
                    CommonUtil.startHomeActivity(activity, 0);
                    activity.finish();
                } catch (ActivityNotFoundException e) {
                    ThemeLog.infoAlways("BaseGridListFragment", "startHomeActivity  Exception: " + e.getMessage());
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the deleting dialog together with the view so the dialog does not outlive it.
        hideDeletingDialog();
        // Removes the presenter hooks, mirroring onCreateView, because the next onCreateView
        // builds a new presenter.
        presenter.unregisterObserver(getContext());
        presenter.unregister();
    }

    /**
     * Runs on the main thread for every post with this tag. The event object is ignored and the
     * whole list is reloaded.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "refresh_list_for_cancel_favorite")
    public void onRefreshFavList(Object event) {
        ThemeLog.info("BaseGridListFragment", "onRefreshFavList");
        reloadList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter for the theme in use each time the fragment comes back to the
        // foreground.
        presenter.loadUsingTheme();
    }

    @Override
    protected AbsListView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void reloadList() {
        loadData();
    }

    @Override
    public void showNetworkDisabled() {
        ToastUtils.showToast(R.string.network_disable_update);
    }

    @Override
    public void showDeleting() {
        showDeletingDialog();
    }

    @Override
    public void hideDeleting() {
        hideDeletingDialog();
    }

    @Override
    public int getCount() {
        // Reports the adapter's count, which showLoading resets by clearing the data.
        return adapter.getCount();
    }
}
