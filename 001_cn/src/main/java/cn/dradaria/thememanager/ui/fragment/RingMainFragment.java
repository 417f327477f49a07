/*
 * Builds the ring home list. A banner child fragment and a rank/category/subject bar sit as list
 * headers above subject cards from a RingMainPresenter, which is created and registered every time
 * the view is built. Presenter callbacks switch between the list and the EmptyErrorView and set
 * the pull mode, and load-more runs from a pull or from a scroll that settles at the end. The
 * visibleToUser flag, set from outside through setVisibleToUser, controls the page report "14",
 * row reporting in the adapter, the banner, and a reload after an empty state. Lifecycle steps go
 * to the presenter: unregister in onDestroyView, releaseModel in onStop, and onRingFileMissing in
 * onResume.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.presenter.RingMainPresenter;
import cn.dradaria.thememanager.ui.activity.CategoryActivity;
import cn.dradaria.thememanager.ui.activity.RankActivity;
import cn.dradaria.thememanager.ui.activity.RingFirstSubjectActivity;
import cn.dradaria.thememanager.ui.adapter.RingMainAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ItemView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.CustomRingListener;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * ResourceItem home page: a banner header, a rank/category/subject bar, then the subject list.
 * Page-show and row reports are only sent while the page is visible to the user.
 */
public class RingMainFragment extends
        BaseFragmentBigDataObj<RingMainPresenter> implements
        View.OnClickListener, ItemView {

    private PullToRefreshListView refreshLayout;

    private ListView listView;

    private EmptyErrorView emptyView;

    private RingMainAdapter adapter;

    /**
     * Replaced by a new instance on each attachHeadBanner call; it is null until the first view is
     * built, which its callers check.
     */
    private HeadBannerFragment headBannerFragment;

    /**
     * Set once showNoMoreData runs and cleared nowhere in this class, so scroll-triggered loads
     * stop from then on.
     */
    private boolean noMore = false;

    /**
     * May be set before any view exists; initView and attachHeadBanner read it, so the adapter and
     * the banner start with the current value.
     */
    private boolean visibleToUser = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ring_main, container,
                false);
        emptyView = (EmptyErrorView) v.findViewById(R.id.ring_empty_view);
        refreshLayout = (PullToRefreshListView) v.findViewById(R.id.lv_ring);
        initView();
        return v;
    }

    /**
     * No arguments are passed; everything the page shows comes from its presenter.
     */
    public static RingMainFragment newInstance() {
        return new RingMainFragment();
    }

    /**
     * Created in initView; onClick uses it, and clicks can only come from the views that initView
     * wires up.
     */
    private RepeatClickGuard clickGuard;

    private void initView() {
        clickGuard = new RepeatClickGuard();
        // A new presenter is made for each new view; the previous one was unregistered in
        // onDestroyView.
        presenter = new RingMainPresenter(getActivity(), this);
        presenter.register();
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Retry reloads both the cards and the banner, while a pull only loads more.
                reloadData();
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });

        listView = refreshLayout.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.setOnScrollListener(scrollListener);
        adapter = new RingMainAdapter(getActivity());
        adapter.setDataTracker(dataTracker);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Both headers are added before setAdapter, so the ListView wraps the adapter for headers
        // and footers; that wrapping is what lets showNoMoreData add a footer later.
        View navigationView = inflater.inflate(
                R.layout.wallpaper_list_head_banner, null);
        listView.addHeaderView(navigationView);
        View navigation = LayoutInflater.from(getActivity()).inflate(
                R.layout.font_navigation_bar, null);
        listView.addHeaderView(navigation);
        LinearLayout rankLayout = (LinearLayout) navigation
                .findViewById(R.id.rank_list);
        rankLayout.setOnClickListener(this);
        LinearLayout categoryLayout = (LinearLayout) navigation
                .findViewById(R.id.category_list);
        categoryLayout.setOnClickListener(this);
        LinearLayout subjectLayout = (LinearLayout) navigation
                .findViewById(R.id.subject_list);
        subjectLayout.setOnClickListener(this);
        // Picks up any visibility set before the view existed; setVisibleToUser keeps the flag
        // updated after that.
        adapter.setReportEnabled(visibleToUser);
        listView.setAdapter(adapter);
        adapter.setRingListener(new CustomRingListener(getActivity(), presenter));
        attachHeadBanner();
        presenter.loadData();
    }

    /**
     * Shared by the empty-view retry and setVisibleToUser; the banner is refreshed only once it
     * exists.
     */
    private void reloadData() {
        presenter.loadData();
        if (headBannerFragment != null) {
            headBannerFragment.refreshBanner();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter is rebuilt in the next initView, so it is unregistered with every
            // view.
            presenter.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void showConfirmDownloadDialog(final ResourceItem ringtone) {
        ThemeLog.debug("RingMainFragment", "showConfirmDownloadDialog");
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
        adapter.updateRingState(id, status);
    }

    @Override
    public void notifyStartDownload(String id, String name) {
        // A new download is shown as status 1 with 0 progress until refreshDownloadStatus updates
        // it.
        adapter.updateRingProgress(id, 1, 0.0F);
        ThemeLog.debug("RingMainFragment", "notifyStartDownload name: " + name
                + ", status: 1");
    }

    @Override
    public void refreshDownloadStatus(String id, String name, int status,
                                      float progress) {
        ThemeLog.debug("RingMainFragment", "refreshDownloadStatus name: " + name
                + ", status: " + status + ", progress: " + progress);
        // Status 0 means failure: a toast is shown, and the row is still updated with that status.
        if (status == 0) {
            ToastUtils.showToast(R.string.download_fail);
        }
        adapter.updateRingProgress(id, status, progress);
    }

    @Override
    public void showCards(ArrayList<SubjectModel> list) {
        // The list goes to the adapter even when it is null or empty; only the report needs
        // visible, non-empty data. Example: data that arrives while the page is hidden sends no
        // report, and a later setVisibleToUser(true) sends it if the list is showing.
        if (visibleToUser && list != null && !list.isEmpty()) {
            requestData("14");
        }
        adapter.setData(list);
    }

    /**
     * Called from outside when the page gains or loses the user's view; each field is null-checked
     * because this can run before the view is built.
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        // State 2 is what showEmpty sets, so a page left in that state reloads its cards and
        // banner when shown again; state 3 from showNoData does not trigger this.
        if (isVisibleToUser && presenter != null && emptyView != null && 2 == emptyView.getState()) {
            reloadData();
        }
        if (headBannerFragment != null) {
            headBannerFragment.setShowBanner(isVisibleToUser);
        }
        // isShown() is false while listView is GONE during loading or empty states, so no
        // page-show report goes out then. showCards reports when non-empty data later arrives.
        if (isVisibleToUser && listView != null && listView.isShown()) {
            requestData("14");
        }
        if (adapter != null) {
            adapter.setReportEnabled(isVisibleToUser);
            // notifyDataSetChanged rebinds the rows so the adapter acts on the new report flag.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void removeItems(ArrayList<String> list) {
        adapter.setRingIds(list);
    }

    public void attachHeadBanner() {
        // replace swaps out any banner left in the header container. commitAllowingStateLoss
        // commits even after state is saved, at the cost of the transaction not surviving a state
        // restore.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        headBannerFragment = HeadBannerFragment
                .newInstance(ThemeDataTypes.ResourceType.RINGTONE);
        // Set before the commit, so the banner starts with the current visibility.
        headBannerFragment.setShowBanner(visibleToUser);
        transaction.replace(R.id.wallpaper_sticky_header, headBannerFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onLoadMoreComplete() {
        ThemeLog.debug("RingMainFragment", "onLoadMoreSuccess");
        refreshLayout.onRefreshComplete();
        emptyView.setVisibility(View.GONE);
        // Shows the list again and turns pulling back on; noMore is not touched.
        listView.setVisibility(View.VISIBLE);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showLoadMoreError() {
        ThemeLog.debug("RingMainFragment", "onLoadMoreError");
        // Only the spinner is stopped; the mode stays PULL_FROM_END, so the user can pull to
        // retry.
        refreshLayout.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void showNoData() {
        ThemeLog.debug("RingMainFragment", "onLoadNoData");
        // Hides the list and blocks pulling; the retry in the empty view calls reloadData.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(3);
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        ThemeLog.verbose("RingMainFragment", "onLoadingData()");
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        // The list is hidden while loading; hideLoading or onLoadMoreComplete shows it again.
        listView.setVisibility(View.GONE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        ThemeLog.debug("RingMainFragment", "onLoadSuccess");
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        ThemeLog.debug("RingMainFragment", "onLoadError");
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // This is the state that setVisibleToUser checks before reloading.
        emptyView.setState(2);
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Same end-of-list check as in the list fragment, but getCount() here includes the two
     * headers; if it is 10, positions 8 and 9 qualify. The isRefreshing test keeps a settle during
     * a running load from starting another.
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
                // Null when the computed index is not a laid-out child.
                final View v = ((ListView) view).getChildAt(index);
                if (v != null) {
                    if (!noMore
                            && v.getBottom() <= view.getBottom()
                            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && !refreshLayout.isRefreshing()) {
                        // Leads to the OnRefreshListener set in initView, and so to
                        // presenter.loadMore().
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
    public void showNoMoreData() {
        ThemeLog.debug("RingMainFragment", "loadMoreEmpty");
        noMore = true;
        refreshLayout.onRefreshComplete();
        refreshLayout
                .setMode(PullToRefreshBase.Mode.DISABLED);
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_bottom_line_view, null);
        // The footer line is appended only now, so it appears below the last card once loading has
        // ended.
        listView.addFooterView(headerView);
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped before any activity starts or any event is reported.
        if (clickGuard.isFastRepeatClick()) {
            return;
        }
        String event;
        int id = v.getId();
        if (id == R.id.rank_list) {
            RankActivity.start(getActivity(), ThemeDataTypes.ResourceType.RINGTONE);
            event = "ringRank_enter";
        } else if (id == R.id.category_list) {
            CategoryActivity.start(getActivity(), 3);
            event = "ringCategory_enter";
        } else if (id == R.id.subject_list) {
            RingFirstSubjectActivity.start(getActivity());
            event = "ringSubject_enter";
        } else {
            // Any other view returns without starting an activity or sending a report.
            return;
        }
        reportEvent(event);
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            // Runs before super.onResume, and only once a view has created the presenter.
            presenter.onRingFileMissing();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.releaseModel();
        }
        super.onStop();
    }

    private void reportEvent(String event) {
        // Uses the application context rather than the activity.
        StatisticsHelper.onEvent(ThemeApplication.getContext(), event);
    }
}
