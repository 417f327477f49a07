/*
 * Shows the user's purchased fonts in a one-column pull-to-refresh grid that a
 * PurchaseFontPresenter fills by calling back through the WallpaperGridView methods: it sets the
 * font list, marks the in-use and downloaded fonts, switches the empty view and paging state, and
 * shows or hides a deleting dialog. The first page is requested as soon as the view is created.
 * Later pages come either from a pull at the end or from the scroll listener once the bottom is
 * reached, and setHasMore opens or closes both routes together. In action mode, a click asks for
 * confirmation and then deletes the selected purchase records. The adapter and the EventBus
 * registration last for the fragment's whole life, while the presenter is rebuilt for each view.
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

import cn.dradaria.thememanager.presenter.PurchaseFontPresenter;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.ui.adapter.PurchasedFontGridAdapter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperGridView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class PurchaseFontFragment extends LocalBaseGridListFragment<PurchaseFontPresenter> implements WallpaperGridView {

    /**
     * Holds the most recent deleting dialog, so dismissDeletingDialog can close it from
     * hideDeleting or from onDestroyView.
     */
    private ProgressDialogHelper deletingDialog;
    /**
     * Created in onCreate and handed out by createAdapter; most presenter callbacks below read
     * from or write to this one instance.
     */
    private PurchasedFontGridAdapter fontAdapter;
    /**
     * Changed only by setHasMore. While it is true, the scroll listener never starts another
     * load.
     */
    private boolean noMoreData = false;
    // Starts loading more once the last row is fully visible and scrolling has stopped.
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Index of the last item. With 10 items, count is 9, so the test below passes once the
            // last visible position reaches 8 or 9.
            int count = view.getCount() - 1;
            int end = view.getLastVisiblePosition();
            int startPosition;
            if (end >= count - 1) {
                // Turns the adapter position of the last visible item into a child index, because
                // getChildAt counts only the views on screen. If positions 5 to 9 are visible,
                // this gives 4.
                startPosition = end - view.getFirstVisiblePosition();
                GridView gridView = (GridView) view;
                View convertView = gridView.getChildAt(startPosition);
                // All guards must hold: the child exists, more pages remain, its bottom edge is
                // not below the list's bottom, scrolling has stopped, and no load is already
                // running. This means one idle stop can start at most one load.
                if (null != convertView
                        && noMoreData == false
                        && convertView.getBottom() <= view.getBottom()
                        && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (getRefreshView().isRefreshing() == false)) {
                    // Moves the refresh view into REFRESHING, the same state a pull from the end
                    // enters, rather than calling the presenter directly.
                    getRefreshView().setState(PullToRefreshBase.State.REFRESHING, true);
                }
            }

        }

        // Left empty because only changes in scroll state matter here.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    /**
     * Requests the first page. It is used on view creation, by the empty view's retry, and by
     * refreshList.
     */
    private void loadData() {
        presenter.loadPurchaseFonts();
    }

    private void deleteSelected() {
        presenter.deletePurchaseHistory(gridAdapter.getSelectedItems());
    }

    private void showCancelDialog() {
        // Without an adapter or a selection there is nothing to count or delete, so it only logs
        // and shows no dialog.
        if (gridAdapter == null || gridAdapter.getSelectedItems() == null) {
            ThemeLog.infoAlways("PurchaseFontFragment", "createCancelDialog mGridAdapter is null");
            return;
        }
        int num = gridAdapter.getSelectedItems().size();
        // The format string receives the selection size, so selecting 3 items puts 3 into the
        // confirmation message.
        String content = String.format(hostContext.getResources().getString(
                R.string.cancel_purchase_resource), num);
        DialogUtil.showOkDialog(hostContext, content, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ThemeLog.verbose("PurchaseFontFragment", "delete font purchase!!!!");
                // Deletion runs before action mode ends, so the selection is read while it still
                // exists.
                deleteSelected();
                finishActionMode();
            }
        });
    }

    /**
     * The dialog is not cancelable, so it stays up until hideDeleting or onDestroyView dismisses
     * it. Each call replaces the previous reference.
     */
    private void showDeletingDialog() {
        deletingDialog = new ProgressDialogHelper(hostContext);
        deletingDialog.setMessage(hostContext.getResources().getString(R.string.favorite_deleting));
        deletingDialog.setIndeterminate(false);
        deletingDialog.setCancelable(false);
        deletingDialog.show();
    }

    private void dismissDeletingDialog() {
        // The isShowing check means a call with no dialog, or after the dialog was already
        // dismissed, does nothing.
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
        // Fetches the next page; the first page comes from loadData instead.
        presenter.loadMorePurchaseFonts();
    }

    @Override
    protected AbsListView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected int getColumnNum() {
        // One column, so each grid row holds a single font and the scroll listener's last row is
        // the last item.
        return 1;
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        // Returns the adapter made in onCreate, so that method must have run before the adapter is
        // asked for.
        return fontAdapter;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The click position is passed unchanged, so it must match the adapter index the presenter
        // reads back through getFont.
        presenter.applyFont(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so the same adapter instance outlives each
        // recreated view.
        fontAdapter = new PurchasedFontGridAdapter(getContext());
        // Registered for the fragment's whole life and released in onDestroy, unlike the
        // presenter, which is tied to the view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setDefaultErrorMargin();
        // A new presenter is built for each view. Its register and registerObserver calls are
        // undone in onDestroyView.
        presenter = new PurchaseFontPresenter(this, getActivity());
        presenter.register();
        presenter.registerObserver(getContext());
        // Starts the first page load right after the presenter is registered.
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
                // Ignores a quick second tap so home is not launched twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                try {
                    Activity activity = getActivity();
                    // Opens the home screen and then finishes the host activity. If no activity
                    // can handle the launch, the exception skips finish and the current screen
                    // stays.
                    CommonUtil.startHomeActivity(activity, 0);
                    activity.finish();
                } catch (ActivityNotFoundException e) {
                    ThemeLog.infoAlways("PurchaseFontFragment", "startHomeActivity  Exception: " + e.getMessage());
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
        // Closes the dialog so it is not left showing once the view is gone. The two unregister
        // calls then reverse the registrations made in onCreateView.
        dismissDeletingDialog();
        presenter.unregisterObserver(getContext());
        presenter.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the in-use font on every resume, so the mark set through setUsingFontId is
        // refreshed each time the fragment comes back.
        presenter.loadUsingFont();
    }

    @Override
    public void onClick(View v) {
        // Clicks outside action mode do nothing; in action mode they ask to cancel the selected
        // purchases.
        if (inActionMode) {
            showCancelDialog();
        }
    }

    @Override
    public void showNoData() {
        // showNoData and showEmpty both disable pulling but leave noMoreData as it is; they differ
        // only in the empty view state code.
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
        // Hands the adapter a null list under the fresh-load flag while the loading state is
        // shown.
        fontAdapter.setData(true, null);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onLoadMoreFailed() {
        getRefreshView().onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void hideLoadMore() {
        getRefreshView().onRefreshComplete();
    }

    @Override
    public void updateFonts(boolean loadNew, List<FontModel> data) {
        fontAdapter.setData(loadNew, data);
        registerWithActivity();
        // Only a further page (loadNew false) arriving during action mode refreshes the action
        // mode UI, because the item count has changed under the selection.
        if (!loadNew && inActionMode) {
            updateActionModeUi();
        }
    }

    @Override
    public FontModel getFont(int index) {
        // Exposes adapter items by position to the presenter, using the same positions that
        // onItemClicked passes.
        return fontAdapter.getFont(index);
    }

    @Override
    public int getFontCount() {
        return fontAdapter.getCount();
    }

    @Override
    public void setUsingFontId(int id) {
        fontAdapter.setUsingFontId(id);
    }

    @Override
    public void showDownloadedFonts(ArrayList<Integer> fontIds) {
        fontAdapter.setFontIds(fontIds);
    }

    @Override
    public String getPageName() {
        return "boughtlist_font";
    }

    @Override
    public void setHasMore(boolean hasMoreData) {
        // Keeps the pull mode and noMoreData in step, so the pull gesture and the scroll listener
        // stop or resume together.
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
    public void showDeleting() {
        showDeletingDialog();
    }

    @Override
    public void hideDeleting() {
        dismissDeletingDialog();
    }

    @Override
    public void refreshList() {
        // Reloads from the first page rather than appending.
        loadData();
    }

}
