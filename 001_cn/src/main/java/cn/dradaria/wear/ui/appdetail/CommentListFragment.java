/*
 * Shows an app's comments in a pull-to-refresh list backed by a CommentAdapter, with an
 * EmptyViewLayout for loading, empty and failed states. A CommentListPresenter, built from the
 * fragment arguments, drives it through the HomeView callbacks: showHomeItems hands the adapter
 * the items and the three comment group counts, and showHomeEnd turns off paging. Loading starts
 * with presenter.resetState, either from onCreateView when the fragment became visible before its
 * view existed, or from setUserVisibleHint once the view exists. The ad background flag switches
 * the adapter's dark mode and the empty view's text color.
 */
package cn.dradaria.wear.ui.appdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.CommentData;
import cn.dradaria.wear.presenter.CommentListPresenter;
import cn.dradaria.wear.presenter.StatusRefreshView;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.pull.DividerItemDecoration;
import cn.dradaria.wear.view.pull.PullRecycler;
import cn.dradaria.wear.view.pull.layoutmanager.MyLinearLayoutManager;
import cn.dradaria.wear.view.pull.layoutmanager.PullLayoutManager;
import cn.dradaria.wear.viewadapter.CommentAdapter;
import cn.dradaria.wear.viewinterface.HomeView;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends BaseAppDetailFragment<StatusRefreshView> implements PullRecycler.OnRefreshListener,
        HomeView {

    private PullRecycler pullRecycler;

    private EmptyViewLayout emptyView;

    private CommentAdapter commentAdapter;

    /**
     * Set when the fragment is made visible before onCreateView has run, so onCreateView starts
     * the load once the presenter exists.
     */
    private boolean pendingLoad;

    /**
     * True after the first batch of items arrives; keeps later visibility changes from reloading.
     */
    private boolean hasLoaded;

    public static CommentListFragment newInstance(Bundle argument) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Needs the views and adapter made in onCreateView. Ends the refresh and applies
     * hasAdBackground: white failed text on an ad background, otherwise color_black_54.
     */
    private void refreshCommentList() {
        commentAdapter.setDarkMode(hasAdBackground);
        notifyAdapterChanged();
        if (hasAdBackground) {
            emptyView.setFailedTextColor(Color.WHITE);
        } else {
            emptyView.setFailedTextColor(getResources().getColor(R.color.color_black_54));
        }
    }

    private void initPresenter() {

        presenter = new CommentListPresenter(this, getArguments());
        presenter.onAttach();

    }

    private void notifyAdapterChanged() {

        pullRecycler.onRefreshCompleted();
        // notifyDataSetChanged is posted to the list's message queue, so it runs after the current
        // call has returned instead of inside it.
        pullRecycler.post(new Runnable() {
            @Override
            public void run() {
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getContext());
    }

    @Override
    public void onLoadMore(int page) {
        // The page number is not forwarded; the next page is requested through updateState(true).
        presenter.updateState(true);
    }

    @Override
    public void showHomeTitle(String title) {
    }

    @Override
    public void showHomeError() {
        pullRecycler.stopLoadMore();
    }

    @Override
    public void showHomeMessage(String message) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
    }

    @Override
    public void showHomeItems(List<CommentData> items, int bestCommentCount, int currentCommentCount, int oldCommentCount) {
        hasLoaded = true;
        emptyView.setVisibility(View.GONE);
        pullRecycler.enableLoadMore(true);
        commentAdapter.setData((ArrayList) items, bestCommentCount, currentCommentCount, oldCommentCount);
        refreshCommentList();
    }

    @Override
    public void showHomeRetry() {
    }

    @Override
    public void showHomeEnd() {
        pullRecycler.enableLoadMore(false);
    }

    @Override
    public void showHomeEmpty() {

        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);

    }

    @Override
    public void showHomeLoading() {

        emptyView.setState(2);

    }

    @Override
    public void hideHomeLoading() {

        // Leaving the loading state also resets the no-data text and the failed icon.
        emptyView.setNoDataTextRes(R.string.no_comment);
        emptyView.setState(3);
        emptyView.setFailedIcon(R.drawable.ns_error_com);

    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(getContext(), R.drawable.listview_divider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_list, container, false);

        // Read before the adapter is created, since the adapter takes hasAdBackground at
        // construction.
        loadAdBackgroundArgument();

        pullRecycler = (PullRecycler) view.findViewById(R.id.pullRecycler);

        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);

        emptyView.setLoadingBackground(0);

        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry restarts the load from the beginning through resetState.
                presenter.resetState();
            }
        });

        emptyView.setNoDataTextRes(R.string.no_comment);
        pullRecycler.setOnRefreshListener(this);
        pullRecycler.setLayoutManager(createLayoutManager());
        pullRecycler.addItemDecoration(createItemDecoration());
        commentAdapter = new CommentAdapter(getActivity(), hasAdBackground);
        pullRecycler.setAdapter(commentAdapter);

        initPresenter();

        // presenter is assigned just above, so a load deferred by setUserVisibleHint can start
        // now.
        if (pendingLoad) {
            presenter.resetState();
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on becoming visible only once the view and presenter exist and nothing has arrived
        // yet.
        if (getView() != null && getUserVisibleHint() && !hasLoaded && presenter != null) {
            presenter.resetState();
        }
        // Recomputed on each call, so hiding the fragment again before its view is made cancels
        // the deferred load.
        pendingLoad = getUserVisibleHint() && getView() == null;
    }

    public void setEmptyViewOffset(int offset) {
        if (emptyView != null) {
            emptyView.setTranslationY(offset);
        }
    }

    @Override
    public void applyAdColorStyle(boolean hasAdBackground, String adColor) {
        super.applyAdColorStyle(hasAdBackground, adColor);
        refreshCommentList();
    }
}
