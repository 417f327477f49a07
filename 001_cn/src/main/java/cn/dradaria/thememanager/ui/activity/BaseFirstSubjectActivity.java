/*
 * Shows a pull-to-refresh list of subject entries for one resource type and acts as the view that
 * FirstSubjectPresenter drives. onCreate reads the resource type from the intent, builds the
 * views, then creates the presenter and asks it for the first page. The presenter answers through
 * setItems and the show/hide state callbacks, which swap between the list and the EmptyErrorView
 * and switch the pull mode on or off. Further pages load in two ways: by pulling up from the end,
 * or automatically when the scroll listener finds the list end at rest. Both go through the
 * refresh listener to loadMoreSubjects. Subclasses supply showError, whose value is given to the
 * adapter.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.presenter.FirstSubjectPresenter;
import cn.dradaria.thememanager.ui.adapter.FirstSubjectAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.RefreshListView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public abstract class BaseFirstSubjectActivity
        extends
            BaseFragmentActivityBigData<FirstSubjectPresenter> implements AdapterView.OnItemClickListener, RefreshListView {
    private FirstSubjectAdapter adapter;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private EmptyErrorView emptyErrorView;
    /**
     * Set by showNoMoreData and cleared by clearNoMoreData; while true, the scroll listener no
     * longer starts an automatic load of the next page.
     */
    private boolean loadingMore = false;
    protected ResourceType resType;
    /**
     * True when the intent's from_main_skip extra is set; Back then also goes to the home screen.
     */
    private boolean fromMainSkip = false;

    /**
     * Drives automatic paging and image loading from the scroll state, reading the shared fields
     * refreshListView and loadingMore.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Leaves the list's last row out of the count, so with 12 rows this is 11 and the
            // check below fires once the last visible position reaches 10 or more.
            int totalItemCount = absListView.getCount() - 1;
            int lastVisibleItem = absListView.getLastVisiblePosition();
            // Start loading more once the last item is fully visible and scrolling has stopped
            if (lastVisibleItem >= totalItemCount - 1) {
                // Converts the adapter position into a child index, since getChildAt counts only
                // the rows on screen; first visible 5 and last visible 10 give child 5.
                int index = lastVisibleItem - absListView.getFirstVisiblePosition();
                View lastView = ((ListView) absListView).getChildAt(index);
                if (lastView != null) {
                    int lastViewTop = lastView.getBottom();
                    final int listViewHeight = absListView.getBottom();
                    if (!loadingMore && lastViewTop <= listViewHeight
                            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (!refreshListView.isRefreshing()) {
                            // Putting the widget into REFRESHING with the callback flag runs its
                            // OnRefreshListener, which calls presenter.loadMoreSubjects; the
                            // isRefreshing check keeps a load already under way from being started
                            // twice.
                            refreshListView.setState(PullToRefreshBase.State.REFRESHING, true);
                        }
                    }
                }

            }
            // Runs on every state change: image loading is paused while the list moves and resumed
            // once it is idle.
            if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }
    };

    /**
     * Runs before the presenter exists; the listeners below read presenter only when they fire,
     * after onCreate has assigned it.
     */
    private void initViews() {
        emptyErrorView = (EmptyErrorView) findViewById(R.id.subject_empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retry from the empty or error view reloads the first page, not the next one.
                presenter.loadSubjects();
            }
        });
        refreshListView = (PullToRefreshListView) findViewById(R.id.first_subject_listview);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The list is only set to pull from the end, so a refresh here means loading the
                // next page.
                presenter.loadMoreSubjects();
            }
        });
        adapter = new FirstSubjectAdapter(this, showError());
        adapter.setDataTracker(dataTracker);
        final Map<String, Object> map = BigDataReporter
                .putWhereMap(null, showError());
        BigDataReporter.putCommonFields(map);
        attachAdapter(adapter);
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshListView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void setItems(List<SubjectDetailModel> items) {
        adapter.setItems(items);
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    protected int getTitleResId() {
        return R.string.text_topiclist;
    }

    @Override
    public void showLoadMore() {
        // Ends the pull spinner and turns pulling from the end back on, so the following page can
        // be requested.
        refreshListView.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onLoadMoreFailed() {
        // Ends the spinner but leaves the mode as it is, so the user can pull again to retry.
        refreshListView.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    public abstract String showError();

    @Override
    public void onEmptyState() {
        // Pulling is disabled while the list is hidden, so no load-more can start from the empty
        // view.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        // Uses state 3, while showEmpty uses state 2.
        emptyErrorView.setState(3);
    }

    @Override
    public void showLoading() {
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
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
    public void showNoMoreData() {
        refreshListView.onRefreshComplete();
        // Disabling the pull mode and setting loadingMore together stop both the manual and the
        // automatic path to another page.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadingMore = true;
    }

    @Override
    public void clearNoMoreData() {
        loadingMore = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_subject);
        // A missing extra falls back to the theme type.
        int type = getIntent()
                .getIntExtra("subjectResType", ResourceType.THEME.getType());
        fromMainSkip = getIntent()
                .getBooleanExtra("from_main_skip", false);

        ThemeLog.infoAlways("BaseFirstSubjectActivity", "resType = " + type);
        resType = ResourceType.getType(type);
        // A value that ResourceType.getType does not map yields null and is then shown as themes.
        if (resType == null) {
            resType = ResourceType.THEME;
        }
        initViews();
        // Given this twice, as the context and as the RefreshListView it reports to; it is
        // registered before the first load is requested.
        presenter = new FirstSubjectPresenter(this, this, resType);
        presenter.register();
        presenter.loadSubjects();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        ThemeLog.debug("BaseFirstSubjectActivity", "onItemClick position: " + position);
        // Position 0 is never passed on, and other rows are shifted by one, so position 3 opens
        // adapter item 2.
        if (position >= 1) {
            presenter.onItemClick(adapter.getItem(position - 1));
        }
    }

    @Override
    public void onBackPressed() {
        if (fromMainSkip) {
            ThemeLog.info("BaseFirstSubjectActivity", "onBackPressed: BaseFirstSubjectActivity goto home page");
            // Opens the home screen and then still runs the default Back handling, which closes
            // this activity.
            CommonUtil.goHome(this);
        }
        super.onBackPressed();
    }

}
