/*
 * Shows the wallpaper home page: a pull-to-refresh list with two header views, an empty footer and
 * WallpaperMainListAdapter rows. The first header is filled by HeadBannerFragment; the second is a
 * rank, category and subject navigation bar. WallPaperMainPresenter loads the data and drives the
 * screen through the show and hide callbacks, which switch between the list and EmptyErrorView and
 * change the pull mode. A pull from the end calls presenter.loadMoreData, and the scroll listener
 * also puts the list into its refreshing state when the list end comes fully into view. onCreate
 * can return early for protocol or permission handling, leaving the views and the presenter unset.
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
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.presenter.WallPaperMainPresenter;
import cn.dradaria.thememanager.ui.adapter.WallpaperMainListAdapter;
import cn.dradaria.thememanager.ui.fragment.HeadBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.FavoriteView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 壁纸列表主页
 */
public class WallPaperMainActivity extends BaseFragmentActivityBigData<WallPaperMainPresenter> implements
        View.OnClickListener,
        FavoriteView {
    private HeadBannerFragment headBannerFragment;
    private PullToRefreshListView pullToRefreshListView;
    private EmptyErrorView emptyErrorView;
    private WallpaperMainListAdapter listAdapter;
    private ListView listView;
    private RepeatClickGuard dataGuard;
    /**
     * Becomes true in showNoMoreData. From then on the scroll listener no longer starts loads by
     * itself.
     */
    private boolean isLoading = false;

    // 统计记录打点事件
    private void recordEvent(String event) {
        StatisticsHelper.onEvent(getApplicationContext(), event);
    }

    @Override
    public String getPageName() {
        return "MainWallpaper";
    }

    @Override
    protected int getTitleResId() {
        return R.string.wallpaper;
    }

    //展示内容
    public void showContent() {
        pullToRefreshListView.onRefreshComplete();
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Only pulling from the end, which loads more, is enabled here.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

    }

    //上拉加载更多失败
    @Override
    public void showLoadMoreError() {
        pullToRefreshListView.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    //没有更多数据
    @Override
    public void showNoMoreData() {
        // Setting isLoading stops automatic loading once the presenter reports no more data, and
        // DISABLED also turns off the manual pull.
        isLoading = true;
        pullToRefreshListView.onRefreshComplete();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ToastUtils.showToast(R.string.load_more_empty);
    }

    //加载失败
    @Override
    public void showNoData() {
        // Like showEmpty, this hides the list and disables pulling; only the state passed to
        // EmptyErrorView differs.
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(3);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    //正在加载
    @Override
    public void showLoading() {
        ThemeLog.verbose("WallPaperMainActivity", "onLoadingData()");
        // Pulling stays disabled while loading; hideLoading and showContent turn it back on with
        // PULL_FROM_END.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    //加载完成
    @Override
    public void hideLoading() {
        ThemeLog.debug("WallPaperMainActivity", "onLoad success");
        emptyErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    //展示空视图
    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    //创建页面时加载广告Fragment
    private void addBannerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        headBannerFragment = HeadBannerFragment.newInstance(ThemeDataTypes.ResourceType.WALLPAPER);
        transaction.replace(R.id.wallpaper_sticky_header, headBannerFragment);
        // commitAllowingStateLoss does not throw if the state was already saved. The fragment is
        // kept in headBannerFragment so that reloadData can refresh it.
        transaction.commitAllowingStateLoss();
    }

    //加载数据
    private void reloadData() {
        // Reached through the empty view's retry. It reloads both the list and the banner, and the
        // banner is skipped while headBannerFragment is null.
        presenter.loadData();

        if (headBannerFragment != null) {
            headBannerFragment.refreshBanner();
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any navigation or event recording.
        if (dataGuard.isFastRepeatClick()) {
            return;
        }

        // The intent is used only by the subject branch; the other two branches start their pages
        // through static helpers.
        Intent intent = new Intent();

        String event = "";
        switch (v.getId()) {
            case R.id.rank_list:

                //start rank page;
                RankActivity.start(this, ThemeDataTypes.ResourceType.WALLPAPER);
                event = "wallpaperRank_enter";
                break;
            case R.id.category_list:
                CategoryActivity.start(WallPaperMainActivity.this, 2);
                event = "wallpaperCategory_enter";
                break;
            case R.id.subject_list:

                intent.setClass(WallPaperMainActivity.this, WallpaperFirstSubjectActivity.class);
                intent.putExtra("subjectResType", ThemeDataTypes.ResourceType.WALLPAPER.getType());
                startActivity(intent);

                event = "wallpaperSubject_enter";
                break;
            default:
                // Unknown ids return here, so no empty event name is recorded.
                return;
        }
        recordEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 需要显示用户协议时直接返回 */
        if (CommonUtil.handleProtocol(WallPaperMainActivity.this)) {
            // Returning before setContentView leaves every view field, dataGuard and the presenter
            // null. The null check on the presenter in onDestroy covers this path.
            return;
        }

        if (CommonUtil.checkAndRequestPermissions(WallPaperMainActivity.this)) {
            return;
        }

        ThemeAppInitManager.getInstance().initIfNoHomeActivity();

        setContentView(R.layout.wallpaper_main_layout);
        presenter = new WallPaperMainPresenter(this, this);
        presenter.register();
        dataGuard = new RepeatClickGuard();
        // The activity is registered twice, with register and as an observer; onDestroy undoes
        // both.
        presenter.registerObserver(this);
        listAdapter = new WallpaperMainListAdapter(WallPaperMainActivity.this);
        // dataTracker is not declared in this class, so it comes from the base class.
        listAdapter.setDataTracker(dataTracker);
        BigDataReporter.putCommonFields(BigDataReporter.putWhereMap((Map) null, "10"));
        // initViews attaches listAdapter to the list, so the adapter must be created first.
        initViews();

        presenter.loadData();
    }

    private void initViews() {
        emptyErrorView = (EmptyErrorView) findViewById(R.id.wallpaper_empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // 设置上下拉刷新
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_wallpaper_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMoreData();
            }
        });
        // 设置上下拉刷新他显示的布局
        listView = pullToRefreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullToRefreshListView.setOnScrollListener(scrollListener);

        View headBannerView = LayoutInflater.from(WallPaperMainActivity.this).inflate(R.layout.wallpaper_list_head_banner, null);
        // The banner header comes first and the navigation bar second. Both headers and the footer
        // count in the view.getCount() used by the scroll listener.
        listView.addHeaderView(headBannerView);

        View navigationBarView = LayoutInflater.from(WallPaperMainActivity.this).inflate(R.layout.font_navigation_bar, null);
        listView.addHeaderView(navigationBarView);


        // 设置分类下的各个条目
        LinearLayout rankLayout = (LinearLayout) navigationBarView.findViewById(R.id.rank_list);
        rankLayout.setOnClickListener(this);
        LinearLayout categoryLayout = (LinearLayout) navigationBarView.findViewById(R.id.category_list);
        categoryLayout.setOnClickListener(this);
        LinearLayout subjectLayout = (LinearLayout) navigationBarView.findViewById(R.id.subject_list);
        subjectLayout.setOnClickListener(this);

        View emptyFooterView = LayoutInflater.from(WallPaperMainActivity.this).inflate(R.layout.empty_view_36px, null);
        listView.addFooterView(emptyFooterView);
        listView.setAdapter(listAdapter);

        addBannerFragment();

    }

    //滑动监听
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the two headers and the footer. With 10 rows the count is 13 and
            // the last index is 12, so the check passes once position 11 or later is the last
            // visible.
            int itemsLastIndex = view.getCount() - 1; // 数据集最后一项的索引
            int lastVisiblePosition = view.getLastVisiblePosition();
            if (lastVisiblePosition >= itemsLastIndex - 1) { // 滑到底部附近时自动加载更多
                int visibleLastIndex = lastVisiblePosition
                        - view.getFirstVisiblePosition();
                // getChildAt takes an index among the visible children only, so the first visible
                // position is subtracted. For example, last visible 12 and first visible 8 give
                // child 4.
                View end = ((ListView) view).getChildAt(visibleLastIndex);
                if (end != null && !isLoading) {
                    // The last visible child must lie fully inside the list's bottom edge, the
                    // list must be idle and no refresh may already be running. Together these make
                    // one stop at the end start a single load.
                    if (end.getBottom() <= view.getBottom()) {
                        if (scrollState == SCROLL_STATE_IDLE && !pullToRefreshListView.isRefreshing()) {
                            // Puts the wrapper into its refreshing state from code, the same state
                            // that a pull from the end reaches.
                            pullToRefreshListView.setState(PullToRefreshBase.State.REFRESHING, new boolean[]{true});
                        }
                    }
                }
            }

            // Image requests pause while the list is moving and resume once it is idle.
            if (scrollState == SCROLL_STATE_IDLE) {
                // 停止滑动，恢复图片加载
                ImageLoaderHelper.getInstance().resume();
            } else {
                // 滑动中，暂停图片加载
                ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

    };

    @Override
    public void onDestroy() {
        /** 释放资源 */
        super.onDestroy();
        // The presenter is null when onCreate returned early.
        if (presenter != null) {
            presenter.unregister();
            presenter.unregisterObserver(this);
        }
    }

    @Override
    public void showCards(ArrayList<SubjectModel> subject) {
        // Replaces the adapter's data with the presenter's subject list.
        listAdapter.setData(subject);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setDownloadedMd5s(ArrayList<String> stringList) {
        // Forwarded unchanged to the adapter.
        listAdapter.setDownloadedMd5s(stringList);
    }
}
