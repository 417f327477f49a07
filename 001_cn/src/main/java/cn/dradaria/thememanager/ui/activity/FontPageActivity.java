/*
 * Shows the font list as a standalone screen built the same way as the font home fragment. It has
 * a pull-to-refresh list with a banner row and a navigation-bar row as headers, a spacer row as
 * footer, a sticky banner fragment and an empty/error view. onCreate builds everything in order
 * and ends with the first load, after which the FontPagePresenter drives the list through the
 * FontPageView callbacks. Unlike the fragment it has no selection state, retries through loadAll,
 * shows a toast instead of a footer at the end of the data, and opens FontRankActivity for the
 * ranking.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.presenter.FontPagePresenter;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.adapter.FontMainAdapter;
import cn.dradaria.thememanager.ui.fragment.FontHeadBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.FontPageView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 字库
 */
public class FontPageActivity extends BaseFragmentActivityBigData<FontPagePresenter> implements
        View.OnClickListener, FontPageView {
    private ListView listView;
    private EmptyErrorView emptyView;
    private PullToRefreshListView pullRefreshList;
    /**
     * Set in onSelectionDone and never cleared, which stops the scroll listener's automatic
     * load-more.
     */
    private boolean noMoreData = false;
    private FontMainAdapter adapter;
    public static final String TAG = "FontPageActivity";
    private RepeatClickGuard guard;

    /**
     * When scrolling stops with the last or second-to-last position showing and that row fully
     * within the list, this enters the refreshing state. The refresh listener then calls
     * loadMoreData, so the next page loads without a manual pull.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = view.getCount() - 1; // 数据集最后一项的索引
            int lastIndex = view.getLastVisiblePosition();
            // Example: the two headers and the spacer footer count in getCount, so with 15
            // positions this passes at last visible position 13 or 14.
            if (lastIndex >= itemsLastIndex - 1) {
                // Subtracting the first visible position turns the adapter position into an index
                // among the visible children.
                int index = lastIndex - view.getFirstVisiblePosition();
                View v = ((ListView) view).getChildAt(index);
                if (v != null && !noMoreData) {
                    // Only in the idle state (0) and while no refresh is running, so the same page
                    // is not requested twice.
                    if (v.getBottom() <= view.getBottom() && scrollState == 0
                            && !pullRefreshList.isRefreshing()) {
                        pullRefreshList.setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }

            // Image loading pauses during any scroll motion and resumes once the list is idle.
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

    private void reportEvent(String event) {
        StatisticsHelper.onEvent(getApplicationContext(), event);
    }

    /**
     * add the font banner
     */
    private void showError() {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        FontHeadBannerFragment fhbf = new FontHeadBannerFragment();
        // replace removes whatever is already in the sticky header container, and
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        trans.replace(R.id.font_sticky_header, fhbf);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void showPage(int position) {
        // The position argument is passed on unchanged as the selected font id.
        adapter.setSelectedFontId(position);
    }

    @Override
    public void setItems(ArrayList<SubjectModel> subjects) {
        // There is no selection gating here, unlike the fragment; the adapter gets the list as
        // given.
        adapter.setData(subjects);
    }

    @Override
    public void setSelectedIds(ArrayList<Integer> ids) {
        adapter.setFavoriteFontIds(ids);
    }

    @Override
    public String getPageName() {
        return FontPageActivity.class.getSimpleName();
    }

    @Override
    protected int getTitleResId() {
        return R.string.font_list;
    }

    @Override
    public void onSelectionDone() {
        // The toast announces the end of the data, and the disabled mode together with noMoreData
        // stop both manual and automatic load-more.
        noMoreData = true;
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

        ToastUtils.showToast(R.string.load_more_empty);
    }

    @Override
    public void onLoadComplete() {
        pullRefreshList.onRefreshComplete();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Restores the list and pulling from the end, which showLoading, showEmpty or showNoData
        // hid or disabled.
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
        emptyView.setState(3);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        ThemeLog.verbose(TAG, "onLoadingData()");
        // Pulling stays off during the first load, so no load-more can start before a page exists.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        ThemeLog.debug(TAG, "onLoad success");
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Differs from showNoData only in the state value, 2 here and 3 there.
        emptyView.setState(2);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onClick(View v) {
        // Fast repeat clicks are dropped, so one tap opens one screen.
        if (guard.isFastRepeatClick()) {
            return;
        }

        Intent intent = new Intent();
        String event = "";
        switch (v.getId()) {
            case R.id.rank_list:
                intent.setClass(this, FontRankActivity.class);
                startActivity(intent);
                event = "fontRank_enter";
                break;
            case R.id.category_list:
                CategoryActivity.start(this, 1);
                event = "fontCategory_enter";
                break;
            case R.id.subject_list:
                intent.setClass(this, FontFirstSubjectActivity.class);
                intent.putExtra("subjectResType", ThemeDataTypes.ResourceType.FONT.getType());
                startActivity(intent);
                event = "fontSubject_enter";
                break;
            default:
                // Unknown ids return here, before any event is reported.
                return;
        }

        reportEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because every findViewById below depends on it.
        setContentView(R.layout.activity_font_list);

        presenter = new FontPagePresenter(this, this);
        // Both registrations made here are undone in onDestroy.
        presenter.register();

        guard = new RepeatClickGuard();
        presenter.registerContentObserver2(this);

        adapter = new FontMainAdapter(this);
        adapter.setDataTracker(dataTracker);

        // Runs only on first creation, not when the activity is rebuilt, building a where-map and
        // adding the common reporting fields to it.
        if (!isRecreated()) {
            Map<String, Object> params = null;
            params = BigDataReporter.putWhereMap(params, "6");
            BigDataReporter.putCommonFields(params);
        }

        emptyView = (EmptyErrorView) findViewById(R.id.font_empty_view);
        // Retry from the empty/error view calls loadAll rather than loadData.
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadAll();
            }
        });

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_font_list);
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
        LayoutInflater inflater = LayoutInflater.from(this);
        View banner = inflater.inflate(R.layout.font_list_head_banner, null);
        // Header and footer rows are added before setAdapter, which older Android versions
        // require.
        listView.addHeaderView(banner);

        View navigationBar = inflater.inflate(R.layout.font_navigation_bar, null);
        listView.addHeaderView(navigationBar);
        // 设置顶置监听
        LinearLayout rankList = (LinearLayout) navigationBar.findViewById(R.id.rank_list);
        rankList.setOnClickListener(this);
        LinearLayout categoryList = (LinearLayout) navigationBar.findViewById(R.id.category_list);
        categoryList.setOnClickListener(this);
        LinearLayout subjectList = (LinearLayout) navigationBar.findViewById(R.id.subject_list);
        subjectList.setOnClickListener(this);
        // bottom view
        View emptyList = inflater.inflate(R.layout.empty_view_36px, null);
        // This spacer footer is always present, so the last list position is this row and not a
        // font item.
        listView.addFooterView(emptyList);
        // set adapter
        listView.setAdapter(adapter);
        // Attaches the sticky banner before the first data load is requested.
        showError();
        presenter.loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // presenter is set in onCreate, so it needs no null check here, unlike in the fragment.
        presenter.unregister();
        presenter.unregisterContentObserver2(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so loadUsingFont is called again after
        // returning from another screen.
        presenter.loadUsingFont();
    }
}
