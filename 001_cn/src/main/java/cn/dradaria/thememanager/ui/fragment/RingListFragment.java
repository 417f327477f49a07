/*
 * Shows one page of ring items for a type and id taken from the fragment arguments. A
 * RingListPresenter built in onCreate does all fetching and downloading. The presenter reports
 * back through the CommentView callbacks, which switch the EmptyErrorView state and move the pull
 * mode between DISABLED and PULL_FROM_END. A load-more starts from a pull or from the scroll
 * listener, and it ends in onLoadMoreComplete, showLoadMoreError, showAllLoaded or showNoMoreData.
 * The last two set the noMore flag that the scroll listener reads. The presenter is registered
 * with each new view, unregistered in onDestroyView, and has releaseModel called in onStop.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentBigData;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.presenter.RingListPresenter;
import cn.dradaria.thememanager.ui.adapter.RingAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.CommentView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.CustomRingListener;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * ResourceItem list for one type and id. Pulling from the end calls presenter.loadMore(), and the
 * scroll listener starts the same refresh state when the list settles at its end. Auto-loading
 * stops for good once noMore is set.
 */
public class RingListFragment extends
        BaseFragmentBigData<RingListPresenter, ResourceItem> implements
        CommentView {

    /**
     * Outer pull-to-refresh wrapper; its mode is what allows or blocks pulling for more rows.
     */
    private PullToRefreshListView refreshLayout;

    /**
     * Inner ListView returned by getRefreshableView; the rows, the footer and the adapter are
     * attached to it.
     */
    private ListView listView;

    private EmptyErrorView emptyView;

    /**
     * Line inside the footer; it is hidden when the view is built and shown only once the
     * presenter reports that nothing more will come.
     */
    private View bottomEmptyView;

    private RingAdapter adapter;

    /**
     * Value of the "type" argument, handed to both the presenter and the adapter.
     */
    private int resType;

    /**
     * Set by showAllLoaded and showNoMoreData and cleared nowhere in this class; the scroll
     * listener checks it before starting a load.
     */
    private boolean noMore = false;

    /**
     * Arguments come from createArguments, so the keys match what onCreate reads back.
     */
    public static RingListFragment newInstance(int type, int id,
                                               String intetnFrom, ResSetInfoBean resSetItem) {
        RingListFragment fragment = new RingListFragment();
        fragment.setArguments(createArguments(type, id, intetnFrom, resSetItem));
        return fragment;
    }

    /**
     * The keys written here are the ones onCreate reads; a null resSetItem is stored as null and
     * comes back as null.
     */
    public static Bundle createArguments(int type, int id, String intetnFrom,
                                         ResSetInfoBean resSetItem) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("id", id);
        args.putString("intent_from", intetnFrom);
        args.putSerializable("intent_res_set_bean", resSetItem);
        return args;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with these
        // arguments; an absent type or id reads as 0.
        resType = arguments.getInt("type", 0);
        int id = arguments.getInt("id", 0);
        ResSetInfoBean resSetItem = (ResSetInfoBean) arguments
                .getSerializable("intent_res_set_bean");
        // Built here, before onCreateView, because register() and setupView need it.
        presenter = new RingListPresenter(getActivity(), this, resType, id,
                arguments.getString("intent_from"), resSetItem);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ring_list, container,
                false);
        emptyView = (EmptyErrorView) v.findViewById(R.id.ring_empty_view);
        refreshLayout = (PullToRefreshListView) v
                .findViewById(R.id.lv_category_ring);
        listView = refreshLayout.getRefreshableView();
        LayoutInflater inflaterr = LayoutInflater.from(ThemeApplication.getContext());
        View headerView = inflaterr.inflate(R.layout.list_bottom_line_view, null);
        bottomEmptyView = headerView.findViewById(R.id.bottom_empty_layout);
        bottomEmptyView.setVisibility(View.GONE);
        // Added before setupView calls setAdapter; older ListView releases reject a footer added
        // after a plain adapter has been set.
        listView.addFooterView(headerView);
        // Paired with unregister() in onDestroyView, so a view rebuilt from the back stack gets
        // its results again.
        presenter.register();
        setupView();
        return v;
    }


    private void setupView() {
        // The retry in the empty view goes to presenter.refresh(), not to loadMore.
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Runs on a pull from the end, and also when the scroll listener puts the layout
                // into REFRESHING.
                presenter.loadMore();
            }
        });
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.setOnScrollListener(scrollListener);
        // The presenter shows only rings it has not shown before, so a view rebuilt from the back
        // stack keeps the adapter that holds them.
        if (adapter == null) {
            adapter = new RingAdapter(getActivity(), resType);
        }
        // Listeners are set again even on a reused adapter, so they point at the current activity.
        adapter.setTypedListener(dataLoader);
        adapter.setListener(new CustomRingListener(getActivity(), presenter));
        listView.setAdapter(adapter);
        // Data is requested only after the adapter is attached, so showRings always has an adapter
        // to fill.
        presenter.loadData();
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            // releaseModel runs on every stop; the presenter object itself stays and is reused
            // after a restart.
            presenter.releaseModel();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.unregister();
        }
        super.onDestroyView();
    }

    /**
     * Starts a load when scrolling stops with the last or second-to-last position on screen and
     * the last visible row's bottom not below the list's bottom. Example: with getCount() 20
     * (footer included), lastViewIndex is 19, so a lastVisiblePosition of 18 or 19 qualifies.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(final AbsListView view,
                                         final int scrollState) {
            final int lastViewIndex = view.getCount() - 1;
            int lastVisiblePosition = view.getLastVisiblePosition();
            if (lastVisiblePosition >= lastViewIndex - 1) {
                final int index = lastVisiblePosition
                        - view.getFirstVisiblePosition();
                // getChildAt takes an index among on-screen children, hence the subtraction; with
                // first visible 12 and last 19, child 7 is checked. It is null when that row is
                // not laid out.
                final View v = ((ListView) view).getChildAt(index);
                if (v != null) {
                    if (!noMore
                            && v.getBottom() <= view.getBottom()
                            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Entering REFRESHING calls the OnRefreshListener set in setupView, so
                        // this ends in presenter.loadMore().
                        refreshLayout.setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
        }
    };

    @Override
    public void showConfirmDownloadDialog(final ResourceItem ringtone) {
        DialogUtil.showMobileNetDialog(getActivity(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.startDownload(ringtone);
                    }
                });
    }

    @Override
    public void updatePlayState(String id, int status) {
        adapter.loadImage(id, status);
    }

    @Override
    public void notifyStartDownload(final String id, String name) {
        ThemeLog.debug("RingListFragment", "notifyStartDownload name: " + name
                + ", status: 1");
        // A new download is shown as status 1 with 0 progress until refreshDownloadStatus updates
        // it.
        adapter.loadImage(id, 1, 0.0F);
    }

    @Override
    public void refreshDownloadStatus(String id, String name, int status,
                                      float progress) {
        ThemeLog.debug("RingListFragment", "refreshDownloadStatus name: " + name
                + ", status: " + status + ", progress: " + progress);
        // Status 0 is the failure case: a toast is shown, and the row is still updated with that
        // status.
        if (status == 0) {
            ToastUtils.showToast(R.string.download_fail);
        }
        adapter.loadImage(id, status, progress);
    }

    @Override
    public void showRings(ArrayList<ResourceItem> list) {
        adapter.setItems(list);
    }

    @Override
    public void removeItems(ArrayList<String> list) {
        adapter.loadImages(list);
    }

    @Override
    public void showAllLoaded() {
        // Ends the spinner, blocks further pulls and reveals the footer line; the steps are the
        // same as in showNoMoreData.
        noMore = true;
        refreshLayout.onRefreshComplete();
        refreshLayout
                .setMode(PullToRefreshBase.Mode.DISABLED);
        bottomEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMoreComplete() {
        refreshLayout.onRefreshComplete();
        emptyView.setVisibility(View.GONE);
        // Pulling is turned back on here because showLoading and the empty states set DISABLED;
        // noMore is left as it is.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showLoadMoreError() {
        // Only the spinner is stopped; the mode stays PULL_FROM_END, so the user can pull to try
        // again.
        refreshLayout.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void showNoData() {
        // Differs from showEmpty only in the state value it passes; both block pulling, and the
        // empty view's retry calls refresh.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(3);
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        // Pulling is off while loading; hideLoading or onLoadMoreComplete turns it back on.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(2);
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showNoMoreData() {
        noMore = true;
        refreshLayout.onRefreshComplete();
        refreshLayout
                .setMode(PullToRefreshBase.Mode.DISABLED);
        bottomEmptyView.setVisibility(View.VISIBLE);

    }

}
