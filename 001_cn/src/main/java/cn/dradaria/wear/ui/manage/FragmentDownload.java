/*
 * A fragment that shows download tasks in a list with sticky section headers, backed by
 * DownloadManagerPresenter. createContent creates the presenter first, then the views and the
 * adapter that needs it, then asks the presenter for progress. The presenter answers through the
 * RefreshView methods. showRefreshResult fills or hides the list, setRefreshing syncs the
 * adapter's all-paused flag, and showProgress shows the loading state. Each time the sticky header
 * changes, its text and background colors are set.
 */
package cn.dradaria.wear.ui.manage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.presenter.download.DownloadManagerPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.stickylistview.StickyListHeadersListView;
import cn.dradaria.wear.viewadapter.DownloadListAdapter;
import cn.dradaria.wear.viewinterface.RefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentDownload extends BaseFragment<DownloadManagerPresenter> implements StickyListHeadersListView.OnStickyHeaderChangedListener, RefreshView {

    private StickyListHeadersListView listView;
    private DownloadListAdapter adapter;
    private Context context;
    private LinearLayout emptyContainer;
    private EmptyViewLayout emptyLayout;

    @Override
    public void showProgress() {
        emptyLayout.setState(0);
        emptyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void setRefreshing(boolean isPauseAll) {
        // The adapter is updated and redrawn only when the paused flag actually changes.
        if(isPauseAll != adapter.isAllPaused()){
            adapter.setAllPaused(isPauseAll);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void showRefreshResult(boolean hasData, Object data, Object headerTitles) {
        NeoStoreLog.debugWithTag("FragmentDownload", "showDownloadData-hasData:" + hasData);
        // data must be a HashMap and headerTitles an ArrayList. When hasData is false the list is
        // hidden and the empty container is shown instead.
        if (hasData) {
            HashMap map = (HashMap) data;
            ArrayList list = (ArrayList) headerTitles;
            adapter.setData(list, map);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            // After new data is loaded, the list scrolls smoothly back to the first row.
            listView.setSelectionSmooth(0);
        } else {
            listView.setVisibility(View.GONE);
            refreshPauseState();
        }
    }

    /**
     * Shows the empty container with the no-downloading-tasks text in state 3.
     */
    private void refreshPauseState() {
        emptyLayout.setNoDataTextRes(R.string.no_downloading_task);
        emptyLayout.setState(3);
        emptyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        // The presenter is created before initViews because the adapter is built with it.
        initPresenter();
        initViews(view);
        // This runs last so that emptyLayout and emptyContainer exist if the presenter answers
        // through this view's methods.
        requestProgress();
        return view;
    }

    private void initViews(View view) {
        emptyContainer = (LinearLayout) view.findViewById(R.id.empty);
        emptyLayout = (EmptyViewLayout) view.findViewById(R.id.empty_view_layout);
        listView = (StickyListHeadersListView) view.findViewById(R.id.pull_app_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Rows are drawn under the sticky header instead of starting below it.
        listView.setDrawingListUnderStickyHeader(true);
        //默认开启联动
        listView.setAreHeadersSticky(true);
        adapter = new DownloadListAdapter(getActivity(), presenter);
        listView.setAdapter(adapter);
        listView.setOnStickyHeaderChangedListener(this);
    }

    public static FragmentDownload newInstance() {
        Bundle args = new Bundle();
        FragmentDownload fragment = new FragmentDownload();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        ((TextView) header.findViewById(R.id.header_tv))
                .setTextColor(getResources().getColor(R.color.color_293156));
        header.setBackgroundColor(context.getResources().getColor(R.color.color_white_94));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Lazy loading scrolls the list back to the top once the view exists.
        if (listView != null) {
            listView.setSelectionSmooth(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initPresenter() {
        presenter = new DownloadManagerPresenter(this);
        presenter.onAttach();
    }

    private void requestProgress() {
        presenter.showProgress();
    }
}
