/*
 * Shows the font home list inside a host that can select or deselect this page. The list is a
 * pull-to-refresh list with a banner row and a navigation-bar row as headers, a sticky header
 * fragment above it, and an empty/error view that takes the list's place. onCreateView looks up
 * the two root views, then initViews builds the presenter, adapter and listeners and starts the
 * first load. The presenter calls back through the FontPageView methods to fill the adapter and to
 * switch between the loading, empty, no-data and loaded states. setSelected gates adapter clicks,
 * the banner and some requestData calls, and noMoreData stops automatic load-more once the end is
 * reached.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.presenter.FontPagePresenter;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.adapter.FontMainAdapter;
import cn.dradaria.thememanager.ui.fragment.HeadBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.FontPageView;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Font main fragment page.
 */
public class FontMainFragment extends
        BaseFragmentBigDataObj<FontPagePresenter> implements View.OnClickListener, FontPageView {
    private ListView listView;
    private FontMainAdapter adapter;
    private RepeatClickGuard guard;

    private PullToRefreshListView pullRefreshList;
    private EmptyErrorView emptyView;

    private HeadBannerFragment headBannerFragment;

    /**
     * Becomes true in onSelectionDone and is never reset here, so after the last page the scroll
     * listener stops triggering load-more.
     */
    private boolean noMoreData = false;
    /**
     * Can be set through setSelected before any view exists, so initViews and setupStickyHeader
     * read it when they build the adapter and the banner.
     */
    private boolean selected = false;

    /**
     * Automatic load-more: when scrolling stops with the last or second-to-last position visible
     * and that row's bottom within the list, it puts the pull list into its refreshing state. That
     * is the same state a pull from the end reaches, and the refresh listener set in initViews
     * then calls loadMoreData.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = view.getCount() - 1; // 数据集最后一项的索引
            int lastIndex = view.getLastVisiblePosition();
            // Example: with 20 positions, headers included, itemsLastIndex is 19, so this passes
            // once the last visible position is 18 or 19.
            if (lastIndex >= itemsLastIndex - 1) {
                // getChildAt takes an index among the visible children, not an adapter position,
                // hence the subtraction of the first visible position.
                int index = lastIndex - view.getFirstVisiblePosition();
                View v = ((ListView) view).getChildAt(index);
                if (v != null && !noMoreData) {
                    // Requires the idle state (0) and no refresh in progress, so a fling or an
                    // ongoing load does not start a second request.
                    if (v.getBottom() <= view.getBottom() && scrollState == 0
                            && !pullRefreshList.isRefreshing()) {
                        pullRefreshList.setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }

            // Image loading is paused while the list moves and resumed when it settles, on every
            // state change whatever the branch above did.
            if (scrollState == SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };

    /**
     * Uses the application context, so reporting does not depend on getActivity() at the time of
     * the click.
     */
    private void reportEvent(String event) {
        StatisticsHelper.onEvent(ThemeApplication.getContext(), event);
    }

    public static FontMainFragment newInstance() {
        return new FontMainFragment();
    }

    /**
     * Needs emptyView and pullRefreshList already found by onCreateView. Both presenter
     * registrations made here are undone in onDestroyView, so each created view pairs one register
     * with one unregister.
     */
    private void initViews() {
        presenter = new FontPagePresenter(getActivity(), this);
        presenter.register();

        guard = new RepeatClickGuard();
        presenter.registerContentObserver2(getActivity());

        adapter = new FontMainAdapter(getActivity());
        adapter.setDataTracker(dataTracker);

        // Retry from the empty/error view reloads both the list data and the sticky banner.
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMoreData();
            }

        });

        listView = pullRefreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullRefreshList.setOnScrollListener(scrollListener);

        // head view
        View banner = LayoutInflater.from(getActivity()).inflate(R.layout.font_list_head_banner,
                null);
        // Both header rows are added before setAdapter, which older Android versions require. They
        // also count in getCount, which the scroll listener's position check sees.
        listView.addHeaderView(banner);

        View navigationBar = LayoutInflater.from(getActivity()).inflate(R.layout.font_navigation_bar,
                null);
        listView.addHeaderView(navigationBar);
        // 设置顶置监听
        LinearLayout rankList = (LinearLayout) navigationBar.findViewById(R.id.rank_list);
        rankList.setOnClickListener(this);
        LinearLayout categoryList = (LinearLayout) navigationBar.findViewById(R.id.category_list);
        categoryList.setOnClickListener(this);
        LinearLayout subjectList = (LinearLayout) navigationBar.findViewById(R.id.subject_list);
        subjectList.setOnClickListener(this);

        // Clicks start out matching the current selection, and setSelected keeps them in sync
        // later.
        adapter.setClickEnabled(selected);
        listView.setAdapter(adapter);
        // The first data load is requested last, once every view and listener the presenter
        // callbacks touch exists.
        setupStickyHeader();
        presenter.loadData();
    }

    private void reload() {
        presenter.loadData();

        // headBannerFragment stays null until setupStickyHeader has run.
        if (headBannerFragment != null) {
            headBannerFragment.refreshBanner();
        }
    }

    private void setupStickyHeader() {
        // The child fragment manager ties the banner to this fragment's lifecycle. replace swaps
        // out any banner already in the container, and commitAllowingStateLoss lets the commit go
        // through even after state was saved.
        FragmentManager mgr = getChildFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        headBannerFragment = HeadBannerFragment.newInstance(ThemeDataTypes.ResourceType.FONT);
        headBannerFragment.setShowBanner(selected);
        trans.replace(R.id.font_sticky_header, headBannerFragment);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void showPage(int position) {
        // The position argument is passed on unchanged as the selected font id.
        adapter.setSelectedFontId(position);
    }

    @Override
    public void setItems(ArrayList<SubjectModel> subjects) {
        // requestData runs only for a selected page that received at least one subject, while the
        // adapter gets the list either way, null or empty included.
        if (selected && subjects != null && !subjects.isEmpty()) {
            requestData("6");
        }
        adapter.setData(subjects);
    }

    /**
     * Can be called before onCreateView, so each step checks the field it uses. With nothing built
     * yet, only the flag is stored.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;

        // State 2 is what showEmpty sets, so selecting a page that ended in that state retries the
        // load.
        if (selected && presenter != null && emptyView != null
                && 2 == emptyView.getState()) {
            reload();
        }

        if (headBannerFragment != null) {
            headBannerFragment.setShowBanner(selected);
        }

        // isShown is false while the list or any ancestor is hidden, for example after showEmpty,
        // and the call is then skipped.
        if (selected && listView != null && listView.isShown()) {
            requestData("6");
        }

        if (adapter != null) {
            adapter.setClickEnabled(selected);
            // notifyDataSetChanged makes rows already on screen pick up the new click setting.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return FontMainFragment.class.getSimpleName();
    }

    @Override
    public void setSelectedIds(ArrayList<Integer> ids) {
        adapter.setFavoriteFontIds(ids);
    }

    @Override
    public void onSelectionDone() {
        // Setting noMoreData together with the disabled mode stops both the automatic and the
        // manual load-more, and a bottom-line footer marks the end of the list.
        noMoreData = true;
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

        View endView = LayoutInflater.from(getActivity()).inflate(R.layout.list_bottom_line_view,
                null);
        listView.addFooterView(endView);
    }

    @Override
    public void onLoadComplete() {
        pullRefreshList.onRefreshComplete();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Re-enables pulling from the end after showLoading, showEmpty or showNoData disabled it.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onLoadMoreError() {
        pullRefreshList.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    public void showNoData() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Same as showEmpty except for the state value passed to the empty view.
        emptyView.setState(3);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        // Pulling stays off during the first load, so a pull cannot start loadMoreData before any
        // page is in.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(2);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onClick(View v) {
        // The guard drops clicks that follow the previous one too quickly, so a double tap opens
        // one screen.
        if (guard.isFastRepeatClick()) {
            return;
        }

        Intent intent = new Intent();

        String event = "";
        switch (v.getId()) {
            case R.id.rank_list:
                RankActivity.start(getActivity(), ThemeDataTypes.ResourceType.FONT);
                event = "fontRank_enter";
                break;
            case R.id.category_list:
                CategoryActivity.start(getActivity(), 1);
                event = "fontCategory_enter";
                break;
            case R.id.subject_list:
                intent.setClass(getActivity(), FontFirstSubjectActivity.class);
                intent.putExtra("subjectResType", ThemeDataTypes.ResourceType.FONT.getType());
                startActivity(intent);
                event = "fontSubject_enter";
                break;
            default:
                // Any id other than the three navigation-bar views returns here, before an event
                // is reported.
                return;
        }

        // The statistics event is sent only after the target screen was started.
        reportEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font_main, container, false);
        emptyView = (EmptyErrorView) view.findViewById(R.id.font_empty_view);
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_font_list);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is created in initViews during onCreateView, so it is null only if no view was
        // ever created.
        if (presenter != null) {
            presenter.unregister();
            presenter.unregisterContentObserver2(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs on every resume, so returning from another screen calls loadUsingFont again.
            presenter.loadUsingFont();
        }
    }
}
