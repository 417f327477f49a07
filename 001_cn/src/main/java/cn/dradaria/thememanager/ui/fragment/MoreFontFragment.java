/*
 * Shows a paged list of fonts for a subject or a more-list type, backed by MoreFontPresenter and a
 * FontGridAdapter. newInstance copies the subject id and the intent's from, resource-set and
 * more_type extras into the arguments. onCreate reads subject_id and more_type back, and
 * onCreateView builds the presenter from them and from base-class fields, sets up the list and
 * loads the first page. The presenter reports through the show and on methods, which fill the
 * adapter and switch between list, loading, empty and end-of-list states. More pages load on a
 * pull from the end or when the scroll listener reaches the bottom, and each resume asks again for
 * the font in use.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.presenter.MoreFontPresenter;
import cn.dradaria.thememanager.ui.adapter.FontGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MoreFontFragment extends FragmentBaseBigData<MoreFontPresenter, FontInfo> implements WallpaperView {
    private static final String TAG = "MoreFontFragment";

    private Context context;
    private FontGridAdapter adapter;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private View bottomEmptyView;

    private int subjectId;
    private int moreType = -1;

    private EmptyErrorView emptyErrorView;
    private boolean noMoreData = false;

    /**
     * A missing more_type extra is stored as -1; intent_from and the resource-set bean are copied
     * as they are, null if absent.
     */
    public static MoreFontFragment newInstance(int subjectId, Intent intent) {
        MoreFontFragment f = new MoreFontFragment();

        Bundle args = new Bundle();
        args.putInt("subject_id", subjectId);
        args.putString("intent_from", intent.getStringExtra("intent_from"));
        args.putSerializable("intent_res_set_bean", intent.getSerializableExtra(
                "intent_res_set_bean"));
        args.putInt("more_type", intent.getIntExtra("more_type", -1));
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        adapter = new FontGridAdapter(activity);
        ThemeLog.info(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to come from newInstance; subject_id and more_type are read here,
        // before onCreateView needs them for the presenter.
        subjectId = this.getArguments().getInt("subject_id");
        moreType = this.getArguments().getInt("more_type");

        if (adapter != null) {
            // dataLoader is a base-class field handed to the adapter as its listener.
            adapter.setTypedListener(dataLoader);
        }
    }

    @Override
    public String getPageName() {
        return MoreFontFragment.class.getName();
    }

    @Override
    public void showFonts(ArrayList<FontModel> datas) {
        adapter.setData(datas);
    }

    @Override
    public void showUsingFont(int position) {
        adapter.setSelectedId(position);
    }

    @Override
    public void showDownloadedFonts(ArrayList<Integer> list) {
        adapter.setFontIds(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // If a presenter remains from an earlier view, its registrations are undone first, so only
        // the new one receives callbacks.
        if (presenter != null) {
            presenter.unregister();
            presenter.unregisterObserver(context);
        }
        presenter = new MoreFontPresenter(getActivity(), this, moreType, subjectId, from,
                fromPosition, resSetBean);
        presenter.register();
        presenter.registerObserver(context);

        View view = inflater.inflate(R.layout.more_font_list, container, false);

        emptyErrorView = (EmptyErrorView) view.findViewById(R.id.font_empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_font_list);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });

        // For more_type 2, pulling is disabled from the start.
        if (moreType == 2) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        listView = (ListView) refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        refreshListView.setOnScrollListener(scrollListener);
        // add to bottom listview
        View bootomView = LayoutInflater.from(ThemeApplication.getContext()).inflate(
                R.layout.list_bottom_line_view, null);
        bottomEmptyView = (View) bootomView.findViewById(R.id.bottom_empty_layout);
        bottomEmptyView.setVisibility(View.GONE);
        listView.addFooterView(bootomView);

        // add top margin view to listview.
        View headerView = new View(context);
        headerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.nt_13_dp)));
        headerView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(headerView);

        // The header and footer are added before setAdapter, which older platform versions require
        // for addHeaderView.
        listView.setAdapter(adapter);

        presenter.loadFirstPage();

        return view;
    }

    @Override
    public void showLoadMore() {
        // Completes any running refresh, shows the list and re-enables pull from the end: the same
        // as hideLoading plus onRefreshComplete.
        refreshListView.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onLoadFinished() {
        // onLoadFinished and onNoMoreData do the same thing: block the scroll trigger, end the
        // refresh, disable pulling and show the end marker.
        noMoreData = true;
        refreshListView.onRefreshComplete();
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        bottomEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMoreFailed() {
    }

    @Override
    public void onEmptyState() {
        // onEmptyState and showEmpty differ only in the state code given to the empty view; both
        // hide the list and disable pulling.
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(3);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onNoMoreData() {
        noMoreData = true;
        refreshListView.onRefreshComplete();
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        bottomEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSubjectInfo(String nextPagekey, String totolCount, String extrCount) {
    }

    /**
     * Same trigger as the main theme list. When scrolling stops with the last or second-to-last
     * row visible, that row's bottom inside the list, and loading neither finished nor running,
     * the view is set to REFRESHING. Image loading pauses while scrolling.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemNum = view.getCount() - 1;
            int position = view.getLastVisiblePosition();

            if (position >= itemNum - 1) {
                position = position - view.getFirstVisiblePosition();
                View viewTemp = ((ListView) view).getChildAt(position);
                if (viewTemp != null) {
                    if (!noMoreData && viewTemp.getBottom() <= view.getBottom()
                            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && !refreshListView.isRefreshing()) {
                        refreshListView.setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the registrations of the presenter last created in onCreateView.
        super.onDestroy();
        presenter.unregister();
        presenter.unregisterObserver(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the font in use on every resume, so the adapter's selected mark reflects the
        // current font.
        presenter.loadUsingFont();
    }
}
