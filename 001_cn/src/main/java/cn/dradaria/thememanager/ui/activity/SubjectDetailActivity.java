/*
 * Shows one themed subject as a scrolling grid of themes under a header with its description and
 * banner image, whose action bar fades from transparent to white as the header scrolls away.
 * onCreate builds the views and listeners, then loadFromIntent picks one of two sources: a push
 * launch loads the subject details by push id, and a normal launch takes description and image
 * from the intent and loads the themes. Presenters call back through the RankView methods to
 * switch between loading, empty and list states and to end paging. The loading flag, the
 * pull-to-refresh mode and the scroll listeners together decide when another page is requested.
 */
package cn.dradaria.thememanager.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.presenter.MoreRecommendedPresenter;
import cn.dradaria.thememanager.presenter.SubjectDetailPresenter;
import cn.dradaria.thememanager.push.PushUtil;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.adapter.OnlineThemeGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.RankView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageAutoReloader;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SubjectDetailActivity extends SubjectDetailActivityBase<ThemeBean> implements View.OnClickListener, ImageAutoReloader.ReloadListener, RankView {

    private static final String TAG = "SubjectDetailActivity";

    private ListView listView;
    private OnlineThemeGridAdapter adapter;
    private PullToRefreshListView pullRefreshList;
    private EmptyErrorView emptyView;

    /**
     * Set by finishLoading; while true the scroll listener no longer starts an automatic page
     * load.
     */
    private boolean loading = false;

    private TextView titleView;

    private ImageView backButton;

    private String subjectTitle = "";

    private MoreRecommendedPresenter loader;

    private SubjectDetailPresenter detailLoader;

    private RelativeLayout actionbarLayout;

    private ImageView actionbarBg;

    /**
     * Read from the intent in onCreate; onBackPressed uses it to go home first, and it is passed
     * on when opening the subject list.
     */
    private boolean fromMainSkip = false;

    private ImageAutoReloader imageHelper;

    private View coverView;

    /**
     * Starts the next page when the user stops scrolling with the last row fully in view, and
     * pauses image loading while the list moves.
     */
    private AbsListView.OnScrollListener loadMoreScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the header row. With 1 header and 10 theme rows, count is 11,
            // total is 10, and the check below passes once lastIdx reaches 9 or 10.
            int total = view.getCount() - 1; // total item count - header view
            int lastIdx = view.getLastVisiblePosition();
            if (lastIdx >= total - 1) {  // last item
                // getChildAt takes an index among visible children, so the adapter position is
                // shifted by the first visible position.
                View lastView = view.getChildAt(lastIdx - view.getFirstVisiblePosition());
                if (lastView != null && !loading) {
                    if (lastView.getBottom() <= view.getBottom() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && !pullRefreshList.isRefreshing()) {
                        // Putting the list into the refreshing state triggers the
                        // OnRefreshListener set in onCreate, which calls loader.loadMoreData; the
                        // isRefreshing check keeps a second page from being requested while one is
                        // pending.
                        pullRefreshList.setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }
            // Images load only when the list is idle, which keeps scrolling smooth; they resume as
            // soon as it settles.
            if (scrollState == SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private final static int HEADER_HEIGHT_DIP = 135;

    /**
     * Header height in pixels, from HEADER_HEIGHT_DIP in onCreate; it caps the scroll offset and
     * is the divisor that turns offset into alpha.
     */
    private int headerHeight;

    private View headerView;

    private TextView descriptionView;

    private ImageView subjectImage;

    // push type from the launching intent; 2 means the subject is loaded by its push id
    private int pushType = -1;

    /**
     * Fades the action bar with scroll distance, and forwards scroll-state changes to
     * loadMoreScrollListener so paging still runs once this listener is installed in onCreate.
     */
    private AbsListView.OnScrollListener fadeScrollListener = new AbsListView.OnScrollListener() {
        // Starts at 0, which is SCROLL_STATE_IDLE, so onScroll calls from layout before any touch
        // leave the colors alone.
        private int scrollState = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            loadMoreScrollListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While idle, the colors forced by showLoading, showEmpty and similar calls stay in
            // place until the user actually scrolls.
            if (scrollState == SCROLL_STATE_IDLE) {
                return;
            }

            int top = getScrollY();
            // getScrollY is capped at headerHeight, so alpha reaches at most 1. For example, with
            // headerHeight 270 px and the header scrolled 135 px up, alpha is 0.5.
            float alpha = (float) top / headerHeight;
            ThemeLog.verbose(TAG, "scrollY = " + top + ", alpha = " + alpha);
            applyScrollAlpha(alpha, false);
        }
    };

    /**
     * Applies one opacity to the title text, the cover view and the action bar background, and
     * tells the base class whether to use dark status-bar icons. force keeps the opaque background
     * image visible with a white title, for states that have no header to fade over.
     */
    private void applyScrollAlpha(float alpha, boolean force) {
        setDarkStatusIcon(alpha);
        // Alpha 0.5 gives 127, so the bar is half-opaque white and the title half-opaque black.
        int iconAlpha = (int) (alpha * 255);
        int bgColor = Color.argb(iconAlpha, 255, 255, 255);
        int textColor = Color.argb(iconAlpha, 0, 0, 0);
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        if (coverView != null) {
            coverView.setBackgroundColor(bgColor);
        }
        if (actionbarLayout != null) {
            actionbarLayout.setBackgroundColor(bgColor);
        }
        if (force) {
            actionbarBg.setVisibility(View.VISIBLE);
            if (titleView != null) {
                titleView.setTextColor(Color.WHITE);
            }
        } else {
            // In the fading mode the title keeps the black text color set above instead of white.
            actionbarBg.setVisibility(View.GONE);
        }
    }

    /**
     * Completes any running refresh, turns off pulling and adds the footer from the base class
     * below the last row. Both showEndOfList and showNoMoreData end paging here.
     */
    private void finishLoading(boolean shouldLoadMore) {
        // This class never resets loading. From here on, the scroll listener never starts another
        // page, and pulling is disabled until finishLoadMore or hideLoading re-enable it.
        loading = true;
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        addFooterView(listView, this);
    }

    /**
     * Returns how far the header has scrolled up, clamped to 0..headerHeight; 0 before the header
     * exists.
     */
    private int getScrollY() {
        if (headerView == null) {
            return 0;
        }
        // The header's top goes negative as it scrolls off, so negating it gives the scrolled
        // distance.
        int top = -headerView.getTop();
        ThemeLog.debug(TAG, "top = " + top);
        if (top > headerHeight) {
            return headerHeight;
        } else {
            return top;
        }
    }

    private void loadFromIntent(Intent intent) {
        // pushType must be read first, because initFootView decides from it which title extra and
        // which loading path to use.
        pushType = intent.getIntExtra("push_type_subject", -1);
        subjectTitle = intent.getStringExtra(initFootView() ? "push_subject_name" : "subject_title");
        setTitleText(subjectTitle);
        // Starts with a transparent bar, the background image shown and a white title.
        applyScrollAlpha(0, true);
        int subjectId;
        if (initFootView()) {
            subjectId = intent.getIntExtra("push_subject_id", -1);
            // On a push launch with no valid id no loader is created, so the refresh handlers in
            // onCreate do nothing.
            if (subjectId > 0) {
                loader = new MoreRecommendedPresenter(this, this, subjectId, intentFrom, fromPosition, resSetInfoBean);
                loader.register();
                loader.setView(this);
                loader.loadSubjectDetail();
            } else {
                ThemeLog.error(TAG, "loadView Error! mPushSubjectId = 0");
            }
        } else {
            // On a normal launch the header is filled straight from the intent, so only the theme
            // grid needs loading.
            String description = intent.getStringExtra("subject_description");
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            }
            String image = intent.getStringExtra("subject_image_url");
            if (!TextUtils.isEmpty(image)) {
                // The image is registered with imageHelper before it is displayed so the reloader
                // can retry it if the load fails.
                imageHelper.addImageView(image, subjectImage);
                ImageAutoReloader.WeakImageLoadingListener listener = new ImageAutoReloader.WeakImageLoadingListener(imageHelper);
                ImageLoaderHelper.getInstance().displayImage(image, subjectImage, listener);
            }
            subjectId = intent.getIntExtra("subject_id", -1);
            loader = new MoreRecommendedPresenter(this, this, subjectId, intentFrom, fromPosition, resSetInfoBean);
            loader.register();
            loader.setView(this);
            loader.loadThemes();
        }
        // Reached on both paths; subjectId is whatever the chosen extra held, -1 when it was
        // absent.
        PushUtil.cleanPushData(14, subjectId);

        // Related subjects are queried on both launch paths, alongside the theme loading done by
        // loader.
        detailLoader = new SubjectDetailPresenter(this, subjectId);
        detailLoader.register();
        detailLoader.queryRelatedSubject();

        ThemeLog.debug(TAG, "mTitle = " + subjectTitle);
    }

    @Override
    public void showFooterBanner(SubjectCard banner) {
        super.showFooterBanner(banner);
    }

    /**
     * Falls back to the app name when the title is empty; does nothing before titleView is bound
     * in onCreate.
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            title = TextUtils.isEmpty(title) ? this.getResources().getString(R.string.app_name) : title;
            titleView.setText(title);
        }
    }

    @Override
    public void showSubjectInfo(String desc, String image, String title) {
        if (!TextUtils.isEmpty(desc)) {
            descriptionView.setText(desc);
        }
        if (!TextUtils.isEmpty(image) && imageHelper != null) {
            imageHelper.addImageView(image, subjectImage);
            ImageAutoReloader.WeakImageLoadingListener listener = new ImageAutoReloader.WeakImageLoadingListener(imageHelper);
            ImageLoaderHelper.getInstance().displayImage(image, subjectImage, listener);
        }
        subjectTitle = title;
        if (!TextUtils.isEmpty(subjectTitle)) {
            setTitleText(subjectTitle);
        }
    }

    @Override
    public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> groups) {
        // The log reads the first group, so groups must not be empty.
        ThemeLog.debug(TAG, "showData  size: " + groups.get(0).items.size());
        adapter.setGroups(groups);
    }

    @Override
    public void onImageUnitsReload(List<ImageAutoReloader.ImageUnit> imageUnits) {
        if (null == imageUnits || imageHelper == null) {
            return;
        }
        for (ImageAutoReloader.ImageUnit unit : imageUnits) {
            ThemeLog.debug(TAG, "subject detail banner reload: " + unit.url);
            ImageAutoReloader.WeakImageLoadingListener listener = new ImageAutoReloader.WeakImageLoadingListener(imageHelper);
            ImageLoaderHelper.getInstance().displayImage(unit.url, unit.view, listener);
        }
    }

    /**
     * True only for a push launch of type 2.
     */
    public boolean initFootView() {
        return (2 == pushType);
    }

    @Override
    public String getPageName() {
        return SubjectDetailActivity.class.getSimpleName();
    }

    @Override
    public void setDownloadedThemeIds(ArrayList<Integer> ids) {
        ThemeLog.verbose(TAG, "subject detail update download theme");
        adapter.setFavoriteIds(ids);
    }

    @Override
    public String getResWhere() {
        return "30";
    }

    @Override
    public void setUsingThemeId(int id) {
        adapter.setSelectedThemeId(id);
    }

    @Override
    public void showEndOfList() {
        ThemeLog.verbose(TAG, "notNeedLoadData()");
        finishLoading(false);
    }

    @Override
    public void finishLoadMore() {
        // Re-enables pulling from the end after a page arrives, since finishLoading and
        // showLoading turn pulling off.
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void loadMoreFailed() {
        // Ends the refresh indicator but keeps the current mode, so the user can pull again to
        // retry.
        pullRefreshList.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void showNoMoreData() {
        // No more data stops paging in the same way as the end of the list.
        finishLoading(true);
    }

    @Override
    public void showNoData() {
        // Empty and error states disable pulling and force the opaque bar, because no header is
        // visible to fade over.
        emptyView.setState(3);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        applyScrollAlpha(0, true);
    }

    @Override
    public void showLoading() {
        ThemeLog.error(TAG, "onLoadingData");
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setState(EmptyErrorView.LOADING);
        applyScrollAlpha(0, true);
    }

    @Override
    public void hideLoading() {
        ThemeLog.error(TAG, "onLoadSuccess");
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A status bar color of 0 is fully transparent, so the header shows under the status bar.
        getWindow().setStatusBarColor(0);
        // ensure scroll to top
        listView.setSelectionAfterHeaderView();
        // Starts fading from a transparent bar and hides the forced background image.
        applyScrollAlpha(0, false);
    }

    @Override
    public void showEmpty() {
        ThemeLog.debug(TAG, "onLoadError");
        emptyView.setState(2);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        applyScrollAlpha(0, true);
    }

    @Override
    public void onBackPressed() {
        // The home actions run before super.onBackPressed, which always finishes this page
        // afterwards.
        if (fromMainSkip) {
            CommonUtil.goHome(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("start_home_page", false)) {
                CommonUtil.backToHome(this);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_layout) {
            // clicks on the action bar itself are consumed
        } else if (id == R.id.back_btn || id == R.id.title) {
            onBackPressed();
        } else if (id == R.id.more_subject) {
            ThemeLog.verbose(TAG, "click more subject button");
            Intent intent = new Intent();
            intent.setClass(this, ThemeFirstSubjectActivity.class);
            intent.putExtra("subjectResType", ThemeDataTypes.ResourceType.THEME.getType());
            intent.putExtra("from_main_skip", fromMainSkip);
            intent.putExtra("intent_from", intentFrom);
            intent.putExtra("start_home_page", getIntent().getBooleanExtra("start_home_page", false));
            startActivity(intent);
            finish();
        }
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early, before the layout is set, when the protocol or permission check has taken
        // over the launch.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }

        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        ActivityStack.getInstance().push(this);

        setContentView(R.layout.subject_detail_layout);

        Intent intent = getIntent();
        if (null == intent) {
            // 启动时的intent不能为null.
            ThemeLog.error(TAG, "onCreate Error: intent is null. ");
            finish();
            return;
        }
        // Loads base-class extras such as intentFrom, which the adapter and presenters below
        // depend on.
        loadIntentExtras();
        ThemeAppInitManager.getInstance().initIfNoHomeActivity();

        fromMainSkip = intent.getBooleanExtra("from_main_skip", false);

        imageHelper = new ImageAutoReloader(this);
        imageHelper.register();
        imageHelper.setReloadListener(this);

        actionbarBg = (ImageView) findViewById(R.id.error_actionbar_bg);
        actionbarLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
        coverView = findViewById(R.id.cover_view);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setBackground(getResources().getDrawable(R.drawable.nt_back_icon));
        titleView = (TextView) findViewById(R.id.title);

        actionbarLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        // Needed before the fade listener runs, since it divides by headerHeight.
        headerHeight = CommonUtil.dipToPx(this, HEADER_HEIGHT_DIP);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loader != null) {
                    ThemeLog.info(TAG, "loadMoreData");
                    loader.loadMoreData();
                }
            }
        });
        pullRefreshList.setOnScrollListener(loadMoreScrollListener);

        listView = pullRefreshList.getRefreshableView();

        // A three-column theme grid; item actions go to the base class presenter.
        adapter = new OnlineThemeGridAdapter(this, 3);
        adapter.setSourceTag(intentFrom);
        adapter.setTypedListener(presenter);
        adapter.setShowTitleRow(false);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        emptyView = (EmptyErrorView) findViewById(R.id.empty_view);
        emptyView.setErrorMargin(getResources().getDimensionPixelSize(R.dimen.nt_210_dp));
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retries only when a network is connected, using the same loading path that
                // loadFromIntent chose.
                if (!NetworkUtils.isNetworkConnected(SubjectDetailActivity.this)) {
                    return;
                }
                if (loader != null) {
                    if (initFootView()) {
                        loader.loadSubjectDetail();
                    } else {
                        loader.refresh();
                    }
                }
            }
        });
        listView.setEmptyView(emptyView);

        // The header scrolls with the rows; its position drives getScrollY.
        headerView = LayoutInflater.from(this).inflate(R.layout.subject_deatil_headerview, null);
        descriptionView = (TextView) headerView.findViewById(R.id.subject_description);
        subjectImage = (ImageView) headerView.findViewById(R.id.subject_image);
        listView.addHeaderView(headerView);

        pullRefreshList.setOnScrollListener(fadeScrollListener);

        // Runs last, because it uses the title, header views, imageHelper and listeners set up
        // above.
        loadFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().pop(this);
        if (adapter != null) {
            adapter.flushUsage();
        }
        if (null != loader) {
            loader.unregister();
            loader.unregisterObservers(this);
        }
        if (null != imageHelper) {
            imageHelper.unregister();
        }
        if (detailLoader != null) {
            detailLoader.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops image retries while the page is not visible; onResume restarts them.
        if (imageHelper != null) {
            imageHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the in-use theme each time the page comes to the foreground, since it may
        // have changed elsewhere.
        if (loader != null) {
            loader.loadUsingTheme();
        }
        if (imageHelper != null) {
            imageHelper.resume();
        }
    }
}
