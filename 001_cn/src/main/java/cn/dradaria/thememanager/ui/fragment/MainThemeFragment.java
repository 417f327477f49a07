/*
 * Shows the online theme home page: a pull-to-refresh list of cards from MainThemePresenter, under
 * a banner header and a navigation header with rank, category and dial entries, plus an AOD entry
 * when that feature is on. onAttach builds the adapter and takes the parent fragment as the
 * ProgressView for the update tip. onCreateView creates and registers the presenter, builds the
 * list and starts loading, and onDestroyView releases the adapter and unregisters. The presenter
 * answers through the show methods, which feed the adapter and swap between the list, loading,
 * empty and no-data states. More pages load on a pull from the end or when the scroll listener
 * reaches the bottom, and each resume refreshes the using theme, the font and the update tip once
 * the main queue is idle.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.presenter.MainThemePresenter;
import cn.dradaria.thememanager.ui.activity.AodOnlineActivity;
import cn.dradaria.thememanager.ui.activity.CategoryActivity;
import cn.dradaria.thememanager.ui.activity.DialOnlineActivity;
import cn.dradaria.thememanager.ui.activity.RankActivity;
import cn.dradaria.thememanager.ui.adapter.MainThemeAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ProgressView;
import cn.dradaria.thememanager.ui.viewinterface.SelectableListView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.NetworkReceiver;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MainThemeFragment extends BaseFragmentBigDataObj<MainThemePresenter> implements
        View.OnClickListener, SelectableListView {
    private PullToRefreshListView refreshListView;
    private ListView listView;

    private Context context;
    private MainThemeAdapter adapter;

    /**
     * Set by showNoMoreData; once true, the scroll listener stops starting loads.
     */
    private boolean noMoreData = false;
    private BannerAutoPlayFragment bannerFragment;

    private EmptyErrorView emptyErrorView;
    /**
     * Parent fragment acting as the update-tip view; if the parent does not implement
     * ProgressView, the cast in onAttach throws ClassCastException.
     */
    private ProgressView loadMoreView;
    /**
     * True from onCreateView until the first idle pass after resume, which skips
     * updateLoadMoreState; every later resume calls it.
     */
    private boolean firstResume = true;
    /**
     * Drives banner auto play, the adapter's report flag and the extra request in showSubjects.
     */
    private boolean bannerEnabled = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        loadMoreView = (ProgressView) getParentFragment();
        adapter = new MainThemeAdapter(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is already set here because onAttach runs before onCreate; it goes to the
        // base-class dispatchData and receives the base-class data tracker.
        dispatchData(adapter);
        if (adapter != null) {
            adapter.setDataTracker(dataTracker);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A new presenter is made for each view, and onDestroyView undoes both registrations, so
        // registration spans one view lifetime.
        presenter = new MainThemePresenter(this, getActivity());
        presenter.register();
        presenter.registerObservers(context);

        View view = inflater.inflate(R.layout.online_theme_fragment, container, false);

        emptyErrorView = (EmptyErrorView) view.findViewById(R.id.empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshData();
            }
        });

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // A pull from the end asks for the next page; the first load uses loadData and the empty
        // view's retry uses refreshData.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMoreData();
            }
        });

        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        refreshListView.setOnScrollListener(scrollListener);

        LayoutInflater inflator = LayoutInflater.from(context);
        // The banner header is added before the navigation bar, so the navigation bar is the
        // second header and card rows start after both.
        View bannerHeadView = inflator.inflate(R.layout.list_head_banner, null);
        // head layout
        listView.addHeaderView(bannerHeadView);
        // font navigation layout
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.font_navigation_bar,
                null);
        listView.addHeaderView(contentView);

        LinearLayout rank = (LinearLayout) contentView.findViewById(R.id.rank_list);
        rank.setOnClickListener(this);
        LinearLayout category = (LinearLayout) contentView.findViewById(R.id.category_list);
        category.setOnClickListener(this);
        LinearLayout subject = (LinearLayout) contentView.findViewById(R.id.subject_list);
        subject.setOnClickListener(this);

        // The AOD entry is made visible and clickable only when the feature is on.
        if (SystemUtil.isAodFeatureOn()) {
            LinearLayout aod = (LinearLayout) contentView.findViewById(R.id.aod_list);
            aod.setVisibility(View.VISIBLE);
            aod.setOnClickListener(this);
        }
        adapter.setReportEnabled(bannerEnabled);

        // Both headers are added before setAdapter.
        listView.setAdapter(adapter);
        addBannerFragment();
        // loadData is called last, after the adapter is attached and the banner fragment is
        // committed.
        presenter.loadData();
        firstResume = true;

        return view;
    }

    @Override
    public void showUsingTheme(int themeId) {
        adapter.setSelectedThemeId(themeId);
    }

    @Override
    public void showUsingFont(int themeId) {
        adapter.setSelectedFontId(themeId);
    }

    @Override
    public void showDownloadedThemes(ArrayList<Integer> list) {
        // The id list goes to the adapter, and the update tip is recomputed alongside it.
        adapter.setFavoriteThemeIds(list);
        updateLoadMoreState();
    }

    @Override
    public void showDownloadedWallpapers(ArrayList<String> list) {
        adapter.setDownloadedMd5s(list);
    }

    @Override
    public void showDownloadedFonts(ArrayList<Integer> list) {
        adapter.setFavoriteFontIds(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter and undoes both presenter registrations made in onCreateView.
        if (adapter != null) {
            adapter.release();
        }
        if (presenter != null) {
            presenter.unregisterObservers(context);
            presenter.unregister();
        }
    }

    @Override
    public void showSubjects(ArrayList<SubjectModel> datas) {
        // With the banner on and at least one subject, requestData("2") is issued before the cards
        // are set; null or empty lists still reach setCards.
        if (bannerEnabled && datas != null && !datas.isEmpty()) {
            requestData("2");
        }
        adapter.setCards(datas);
    }

    public void onListShown() {
        // Ends any running pull refresh and brings the list back with pull from the end enabled.
        refreshListView.onRefreshComplete();

        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showNoMoreData() {
        // Stops further loads: the flag blocks the scroll trigger, a bottom-line footer is
        // appended and pulling is disabled.
        noMoreData = true;
        refreshListView.onRefreshComplete();

        View view = LayoutInflater.from(context).inflate(R.layout.list_bottom_line_view, null);
        listView.addFooterView(view);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoadMoreError() {
        refreshListView.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void showNoData() {
        // showNoData and showEmpty differ only in the state code passed to the empty view; both
        // hide the list and disable pulling.
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(3);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        // Pulling stays disabled while loading; hideLoading re-enables pull from the end and shows
        // the list again.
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

    private void recordClickEvent(String from) {
        StatisticsHelper.onEvent(context.getApplicationContext(), from);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any activity starts.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        String id = "";
        Intent intent = new Intent();
        // Rank and category entries also record a statistics event, while the dial and AOD entries
        // open without one; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.rank_list:
                id = "themeRank_enter";
                RankActivity.start(getActivity(), ThemeDataTypes.ResourceType.THEME);
                recordClickEvent(id);
                break;
            case R.id.category_list:
                id = "themeCategory_enter";
                CategoryActivity.start(getActivity(), 0);
                recordClickEvent(id);
                break;
            case R.id.subject_list:
                intent.setClass(getActivity(), DialOnlineActivity.class);
                startActivity(intent);
                break;
            case R.id.aod_list:
                AodOnlineActivity.start(getActivity(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a load when scrolling stops near the end. Example: with 20 rows including headers and
     * footer, itemNum is 19, so a last visible position of 18 or more passes. Subtracting the
     * first visible position turns it into a child index. If that child's bottom is within the
     * list, no load is running and more data may exist, the view is put into REFRESHING, as a pull
     * from the end would.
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

            // Image loading is paused during scrolls and flings and resumed once the list is idle.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }
    };

    private void addBannerFragment() {
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        bannerFragment = new BannerAutoPlayFragment();
        bannerFragment.setAutoPlay(bannerEnabled);
        transaction.replace(R.id.sticky_header, bannerFragment);
        // commitAllowingStateLoss does not throw if the state has already been saved, but the
        // replacement may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and added in onResume, so network changes are heard only while the fragment
        // is resumed.
        NetworkReceiver.getInstance().removeListener(networkChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeLog.debug("MainThemeFragment", "onResume");
        // The idle handler runs once when the main queue empties, and returning false removes it,
        // so these requests wait until the resume work is done.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                presenter.requestUsingTheme();

                // The using font is requested only once the protocol has been agreed.
                if (ThemeApplication.isAgreedProtocol()) {
                    presenter.requestUsingFont();
                }
                if (!firstResume) {
                    updateLoadMoreState();
                }
                firstResume = false;
                return false;
            }
        });

        NetworkReceiver.getInstance().addListener(networkChangeListener);
    }

    /**
     * Example: connected, with 4 pending updates not yet loaded, gives showUpdateTip(true, 4);
     * offline or with 0 updates it gives showUpdateTip(false, size).
     */
    private void updateLoadMoreState() {
        int size = UpdateInfoCollection.getInstance().getCount();
        if (NetworkUtils.isNetworkConnected(context) && size != 0
                && !UpdateInfoCollection.getInstance().isLoaded()) {
            loadMoreView.showUpdateTip(true, size);
        } else {
            loadMoreView.showUpdateTip(false, size);
        }
    }

    private NetworkReceiver.NetworkChangeListener networkChangeListener = new NetworkReceiver.NetworkChangeListener() {
        @Override
        public void onNetworkChanged(Context context, Intent intent) {
            ThemeLog.verbose("MainThemeFragment", "network change  CONNECTIVITY_ACTION");

            if (presenter != null) {
                presenter.onNetworkChanged(context);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        ThemeLog.debug("MainThemeFragment", "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView, when no banner fragment exists yet,
        // hence the null check.
        if (bannerFragment != null) {
            if (isVisibleToUser) {
                bannerFragment.startAutoPlay();
            } else {
                bannerFragment.stopAutoPlay();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
