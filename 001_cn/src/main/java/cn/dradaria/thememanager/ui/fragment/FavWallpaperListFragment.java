/*
 * Shows the user's favorite wallpapers in a paged grid driven by a FavWallpaperListPresenter
 * through the StringListView callbacks. The presenter is created in onCreateView, which also
 * starts the first full load. The presenter reports back with showLoading, setData, setLoading,
 * showEmpty or showNoData, and tapping a cell hands its position to applyWallpaper. More pages
 * come from loadMoreFavs, which is triggered by a pull from the end or by the scroll listener once
 * the grid bottom is reached. In action mode a click confirms, then uncollects the selected
 * wallpapers. EventBus registration lasts from onCreate to onDestroy, and the presenter's hooks
 * last from onCreateView to onDestroyView.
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

import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.presenter.FavWallpaperListPresenter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter.FavoriteWallpaperGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.StringListView;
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

public class FavWallpaperListFragment extends LocalBaseGridListFragment<FavWallpaperListPresenter>
        implements StringListView {

    /**
     * Created in onCreate; createAdapter returns null if it is called earlier.
     */
    private FavoriteWallpaperGridAdapter adapter;
    /**
     * Overwritten by each showDeletingDialog call; only the latest dialog can be dismissed.
     */
    private ProgressDialogHelper progressDialog;

    /**
     * Written by setLoading and read by the scroll listener. When it is true, scrolling to the
     * bottom starts no further load.
     */
    private boolean noMoreData = false;

    // Starts loading more once the last item is fully visible and scrolling has stopped
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // The last item's index. With 6 items it is 5, so the test below passes for last
            // visible positions 4 and 5.
            int allItemsCount = absListView.getCount() - 1;
            int lastVisibleItemPosition = absListView.getLastVisiblePosition();

            if (lastVisibleItemPosition >= allItemsCount - 1) {
                // Turns the adapter position into an index among the attached children; first 2
                // and last 5 give child 3.
                int position = lastVisibleItemPosition - absListView.getFirstVisiblePosition();
                View childAt = ((GridView) absListView).getChildAt(position);
                // A missing child, as on an empty grid, stops the load. The isRefreshing check
                // keeps a load that is already running from being started twice.
                if (childAt != null
                        && !noMoreData
                        && childAt.getBottom() <= absListView.getBottom()
                        && scrollState == SCROLL_STATE_IDLE
                        && !getRefreshView().isRefreshing()) {

                    // Moves the refresh view into REFRESHING, the same state a pull from the end
                    // reaches, to begin loading the next page without a gesture.
                    getRefreshView().setState(PullToRefreshBase.State.REFRESHING, new boolean[]{true});
                }
            }
        }

        // Left empty because only scroll-state changes decide whether to load.
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private void loadData() {
        // Asks for the favorites from the beginning. It is used for the first load, the empty-view
        // retry and reloads posted through EventBus.
        presenter.refreshFavs();
    }

    private void cancelSelected() {
        // Sends the base grid adapter's current selection to the presenter to uncollect.
        this.presenter.uncollectWallpapers(this.gridAdapter.getSelectedItems());
    }

    private void showCancelDialog() {
        // If the adapter or its selection is missing, only a log line is written and no dialog is
        // shown.
        if (this.gridAdapter != null && this.gridAdapter.getSelectedItems() != null) {
            final int selectedCount = this.gridAdapter.getSelectedItems().size();
            // The number of selected wallpapers is formatted into the confirmation text.
            String confirmStr = String.format(this.hostContext.getResources()
                    .getString(R.string.cancel_favorite_resource), selectedCount);

            DialogUtil.showOkDialog(this.hostContext, confirmStr,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ThemeLog.verbose("BaseGridListFragment", "unCollect font!!!!");
                            // The selection is taken before action mode ends, while it still
                            // matches what the user confirmed.
                            FavWallpaperListFragment.this.cancelSelected();
                            FavWallpaperListFragment.this.finishActionMode();
                        }
                    }
            );
        } else {
            ThemeLog.infoAlways("BaseGridListFragment", "createCancelDialog mGridAdapter is null");
        }
    }

    private void showDeletingDialog() {
        // A new dialog on each call, made non-cancelable so it stays up while deletion runs.
        progressDialog = new ProgressDialogHelper(hostContext);
        progressDialog.setMessage(hostContext.getResources().getString(R.string.favorite_deleting));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideDeletingDialog() {
        // The null and isShowing guards let this run from onDestroyView even when no dialog was
        // ever shown.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        presenter.applyWallpaper(position);
    }

    @Override
    public void setSelectedNames(ArrayList<String> names) {
        // Passes the names to the adapter's setCheckedMd5s as they arrive.
        adapter.setCheckedMd5s(names);
    }

    @Override
    public void setLoading(boolean enable) {
        // Keeps the pull mode and noMoreData in step: both loaders are allowed while pages remain,
        // and both are stopped once setLoading(false) arrives.
        if(enable) {
            getRefreshView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            noMoreData = false;
        } else {
            getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
            noMoreData = true;
        }
    }

    @Override
    public void setData(boolean refresh, List<WallpaperData> data) {
        adapter.setData(refresh, data);
        // Called after every page, whether it is the first or an appended one.
        registerWithActivity();
        // Appending a page during action mode updates the action-mode UI for the new item count.
        if (!refresh) {
            if (inActionMode) {
                updateActionModeUi();
            }
        }
    }

    @Override
    public WallpaperData getItem(int position) {
        return adapter.getWallpaper(position);
    }

    @Override
    public String getPageName() {
        return "FavWallpaperListFragment";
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
        // Clears the refreshing state; while it stays set, the scroll listener will not start the
        // next page.
        getRefreshView().onRefreshComplete();
    }

    @Override
    public void showLoadMoreError() {
        getRefreshView().onRefreshComplete();
        // Resets the refreshing state like hideLoadMore and shows a toast. noMoreData is
        // untouched, so another attempt is possible.
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        // Hands out the instance made in onCreate, so the adapter given to callers is the one that
        // setData fills.
        return adapter;
    }

    @Override
    public void showNoData() {
        emptyView.setState(6);
        // Pulling is turned off, as in showEmpty and showLoading, so no page load starts over an
        // empty state.
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        emptyView.setState(EmptyErrorView.LOADING);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
        // Empties the grid with a refresh carrying null data while loading is shown.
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
        // Outside action mode a click does nothing.
        if (inActionMode)
            showCancelDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made here so createAdapter already has an instance when the view is built.
        adapter = new FavoriteWallpaperGridAdapter(getContext());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before the base view is created.
        setSortType(1);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // emptyView is used only after super.onCreateView returns.
        emptyView.setDefaultErrorMargin();

        // The presenter is rebuilt with each view, so it is null until the first onCreateView.
        presenter = new FavWallpaperListPresenter(this, getActivity());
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
                // A second tap inside the double-click window is ignored, so the home screen opens
                // only once.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }

                try {
                    Activity activity = getActivity();
                    // Starts the home activity and finishes this one. An ActivityNotFoundException
                    // is only logged, leaving this screen open.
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
        // Dismisses the deleting dialog with the view so the dialog does not outlive it.
        hideDeletingDialog();
        // Mirrors the registration in onCreateView; a rebuilt view registers a fresh presenter.
        presenter.unregisterObserver(getContext());
        presenter.unregister();
    }

    /**
     * Delivered on the main thread for every post with this tag. The event object is not used and
     * the full list is reloaded.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "refresh_list_for_cancel_favorite")
    public void onRefreshFavList(Object event) {
        ThemeLog.info("BaseGridListFragment", "onRefreshFavList");
        reloadList();
    }


    @Override
    public void onResume() {
        // Adds nothing beyond the base behaviour.
        super.onResume();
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
        // Follows the adapter, whose data showLoading clears.
        return adapter.getCount();
    }
}
