/*
 * Lists purchased themes in a pull-to-refresh grid that a PurchaseThemePresenter fills by calling
 * back through the PurchasedThemeGridView methods: it sets the list, marks the in-use and
 * purchased themes, switches the empty view and paging state, and shows or hides a processing
 * dialog. The first page is requested when the view is created. Further pages come from a pull at
 * the end or from the scroll listener reaching the bottom, and setHasMore closes or reopens both
 * routes at once. In action mode, a click asks for confirmation and then deletes the selected
 * purchase records. The adapter and the EventBus registration span the fragment's life, while the
 * presenter is rebuilt for each view.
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

import cn.dradaria.thememanager.presenter.PurchaseThemePresenter;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter.PurchasedThemeGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.PurchasedThemeGridView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class PurchaseThemeFragment extends LocalBaseGridListFragment<PurchaseThemePresenter>
        implements PurchasedThemeGridView {

    /**
     * Changed only by setHasMore. While it is true, the scroll listener starts no load.
     */
    private boolean noMoreData = false;
    /**
     * Keeps the latest processing dialog so it can be closed from hideProcessing or from
     * onDestroyView.
     */
    private ProgressDialogHelper deletingDialog;
    /**
     * Made in onCreate and returned by createAdapter; the list, in-use and purchased-id callbacks
     * all go to this instance.
     */
    private PurchasedThemeGridAdapter themeAdapter;
    // Starts loading more once the last row is fully visible and scrolling has stopped.
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Last item index. For 20 items this is 19, so the check below passes once the last
            // visible position is 18 or 19.
            int count = view.getCount() - 1;
            int end = view.getLastVisiblePosition();
            int startPosition;
            if (end >= count - 1) {
                // Converts the last visible adapter position into a child index for getChildAt,
                // which counts only views on screen. With positions 12 to 19 visible, this gives
                // 7.
                startPosition = end - view.getFirstVisiblePosition();
                GridView gridView = (GridView) view;
                View convertView = gridView.getChildAt(startPosition);
                // Every guard has to pass: a child view exists, more pages remain, the last child
                // is fully inside the list, scrolling is idle, and no refresh is running. As a
                // result, repeated idle stops cannot queue overlapping loads.
                if (null != convertView
                        && noMoreData == false
                        && convertView.getBottom() <= view.getBottom()
                        && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (getRefreshView().isRefreshing() == false)) {
                    // Puts the refresh view into REFRESHING, the same state a pull from the end
                    // enters.
                    getRefreshView().setState(PullToRefreshBase.State.REFRESHING, true);
                }
            }
        }

        // Intentionally empty; paging depends only on scroll state changes.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    /**
     * Requests the first page of purchases. It is called on view creation, by the empty view's
     * retry, and from refreshList.
     */
    private void loadData() {
        ThemeLog.debug("PurchaseThemeFragment", "firstLoadData");
        presenter.requestPurchaseThemeList();
    }

    private void deleteSelected() {
        presenter.deletePurchaseHistory(gridAdapter.getSelectedItems());
    }

    private void showCancelDialog() {
        // With no adapter or no selection, it logs and returns without showing a dialog.
        if (gridAdapter == null || gridAdapter.getSelectedItems() == null) {
            ThemeLog.infoAlways("PurchaseThemeFragment", "createCancelDialog mGridAdapter is null");
            return;
        }
        int num = gridAdapter.getSelectedItems().size();
        // The selection size fills the format argument; for example, 2 selected themes puts 2 into
        // the confirmation text.
        String content = String.format(hostContext.getResources().getString(
                R.string.cancel_purchase_resource), num);
        DialogUtil.showOkDialog(hostContext, content, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ThemeLog.verbose("PurchaseThemeFragment", "delete theme purchase!!!!");
                // Deletion is requested before action mode ends, so the selection is still
                // available when it is read.
                deleteSelected();
                finishActionMode();
            }
        });
    }

    /**
     * The dialog cannot be cancelled by the user. It is dismissed by hideProcessing or when the view
     * is destroyed.
     */
    private void showDeletingDialog() {
        deletingDialog = new ProgressDialogHelper(hostContext);
        deletingDialog.setMessage(hostContext.getResources().getString(R.string.favorite_deleting));
        deletingDialog.setIndeterminate(false);
        deletingDialog.setCancelable(false);
        deletingDialog.show();
    }

    private void dismissDeletingDialog() {
        // The isShowing check makes this a no-op when no dialog was created or the dialog was
        // already dismissed.
        if (deletingDialog != null && deletingDialog.isShowing()) {
            deletingDialog.dismiss();
        }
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
    protected boolean isPullEnabled() {
        return true;
    }

    @Override
    protected void onPullRefresh() {
        // Asks for the next page; the first page is requested through loadData.
        presenter.requestPurchaseMore();
    }

    @Override
    protected AbsListView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        // Returns the adapter built in onCreate, so that method must have run first.
        return themeAdapter;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Passes the raw click position, which the presenter can read back through getTheme with
        // the same index.
        presenter.openThemeAt(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created per fragment instead of per view, so the adapter survives view recreation.
        themeAdapter = new PurchasedThemeGridAdapter(getContext());
        // Paired with the unregister call in onDestroy, covering the fragment's full life rather
        // than one view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setDefaultErrorMargin();
        presenter = new PurchaseThemePresenter(this, getActivity());
        presenter.register();
        presenter.registerObserver(getContext());
        // Begins the first load once the new presenter is registered.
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
                // Drops a rapid second tap so home is not started twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                try {
                    Activity activity = getActivity();
                    // Starts home and then finishes the activity. An ActivityNotFoundException
                    // skips finish, leaving the current screen open.
                    CommonUtil.startHomeActivity(activity, 0);
                    activity.finish();
                } catch (ActivityNotFoundException e) {
                    ThemeLog.infoAlways("PurchaseThemeFragment", "startHomeActivity Exception: " + e.getMessage());
                }
            }
        });
        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any processing dialog before the view goes away.
        dismissDeletingDialog();
        // Flushes adapter statistics before the presenter is unregistered; the adapter itself
        // lives on until the fragment ends.
        themeAdapter.flushStatistics();
        presenter.unregisterObserver(getContext());
        presenter.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the in-use theme on each resume, so setUsingThemeId can refresh the mark
        // whenever the fragment returns.
        presenter.loadUsingTheme();
    }

    @Override
    public void onClick(View v) {
        // Only action mode reacts to clicks, by asking to cancel the selected purchases.
        if (inActionMode) {
            showCancelDialog();
        }
    }

    @Override
    public void showNoData() {
        // showNoData and showEmpty use different empty view state codes; both turn pulling off
        // without touching noMoreData.
        emptyView.setState(7);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showEmpty() {
        emptyView.setState(2);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        emptyView.setState(EmptyErrorView.LOADING);
        getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
        // Gives the adapter a null list with the fresh-load flag while the loading state is
        // displayed.
        themeAdapter.setData(true, null);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void finishLoadMore() {
        getRefreshView().onRefreshComplete();
    }

    @Override
    public void showLoadMoreError() {
        getRefreshView().onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void setThemeList(boolean loadNew, List<WebThemeModel> data) {
        themeAdapter.setData(loadNew, data);
        registerWithActivity();
        // An appended page (loadNew false) that arrives during action mode refreshes the action
        // mode UI, since the number of items behind the selection has changed.
        if (!loadNew && inActionMode) {
            updateActionModeUi();
        }
    }

    @Override
    public WebThemeModel getTheme(int index) {
        // Lets the presenter read themes by the same positions that onItemClicked passes.
        return themeAdapter.getTheme(index);
    }

    @Override
    public int getItemCount() {
        return themeAdapter.getCount();
    }

    @Override
    public void setUsingThemeId(int themePid) {
        themeAdapter.setUsingThemeId(themePid);
    }

    @Override
    public void setDownloadedThemeIds(ArrayList<Integer> purchasedIds) {
        // The presenter's downloaded ids are passed on to the adapter's setPurchasedIds.
        themeAdapter.setPurchasedIds(purchasedIds);
    }

    @Override
    public String getPageName() {
        return "boughtlist_theme";
    }

    @Override
    public void setHasMore(boolean hasMoreData) {
        // Sets the pull mode and noMoreData together, so pulling and scroll-triggered loading
        // always agree.
        if (hasMoreData) {
            getRefreshView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            noMoreData = false;
        } else {
            getRefreshView().setMode(PullToRefreshBase.Mode.DISABLED);
            noMoreData = true;
        }
    }

    @Override
    public void showNoNetwork() {
        ToastUtils.showToast(R.string.network_disable_update);
    }

    @Override
    public void showProcessing() {
        showDeletingDialog();
    }

    @Override
    public void hideProcessing() {
        ThemeLog.infoAlways("PurchaseThemeFragment", "onDeletePurchaseOver");
        dismissDeletingDialog();
    }

    @Override
    public void refreshList() {
        // Starts again from the first page instead of appending.
        loadData();
    }

}
