/*
 * Shows a font subject's detail page: a header with the subject image and description sits above a
 * list of fonts, and the title bar fades in as the header scrolls away. onCreate wires the views
 * and listeners, then loadSubjectFromIntent chooses between a push entry, which takes the id from
 * push extras and loads the full subject detail, and an in-app entry, which takes the description
 * and image from the intent and loads the first page. MoreFontPresenter answers through the view
 * callbacks below, which set the adapter data, the empty-view state and the pull-to-refresh mode.
 * Once disableRefresh sets isLoading, the scroll listener stops starting automatic loads. The two
 * scroll listeners share headerView, headerHeight and the title bar views.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.presenter.MoreFontPresenter;
import cn.dradaria.thememanager.presenter.SubjectDetailPresenter;
import cn.dradaria.thememanager.push.PushUtil;
import cn.dradaria.thememanager.ui.adapter.FontGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageAutoReloader;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Font subject page on top of SubjectDetailActivityBase; it takes the presenter's view callbacks,
 * the image reload callback and the clicks on the back button and title.
 */
public class FontSubjectDetailActivity extends
        SubjectDetailActivityBase<FontInfo> implements View.OnClickListener,
        ImageAutoReloader.ReloadListener, WallpaperView {
    /**
     * Loads the subject detail and the font pages. It stays null when a push entry carries no
     * positive subject id, so each use checks for null first.
     */
    private MoreFontPresenter subjectPresenter;

    /**
     * Queries subjects related to the same subjectId; created for both entry paths.
     */
    private SubjectDetailPresenter dataPresenter;

    private ListView listView;

    private ImageView subjectImage;
    private TextView descriptionView;
    private ImageView errorBackground;

    private View headerView;
    private View coverView;
    private TextView titleView;
    private RelativeLayout actionBarLayout;
    /**
     * Set only by disableRefresh and never cleared here, so after the last page the scroll
     * listener no longer triggers a refresh.
     */
    private boolean isLoading = false;
    private String subjectTitle = "";
    /**
     * Stays -1 when the extra is missing; initFootView treats only the value 2 as a push entry.
     */
    private int pushType = -1;

    /**
     * The 135dp header height in pixels. It is both the cap in getScrollY and the scroll distance
     * over which the title bar goes from transparent to opaque.
     */
    private int headerHeight;

    private ImageAutoReloader bannerController;

    private PullToRefreshListView refreshList;
    private FontGridAdapter adapter;
    private EmptyErrorView emptyView;
    /**
     * Read from the intent. onBackPressed uses it, and the "more subject" click passes it on.
     */
    private boolean fromMainSkip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either helper can end creation before any view is looked up, which is why onDestroy and
        // the lifecycle methods null-check the fields they use.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }
        // Paired with the pop in onDestroy.
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.subject_detail_layout);
        Intent intent = getIntent();

        if (intent == null) {
            ThemeLog.error("FontSubjectDetailActivity", "onCreate Error: intent is null. ");
            finish();
            return;
        }

        // Runs before loadSubjectFromIntent, which passes intentFrom, fromPosition and
        // resSetInfoBean to the presenter.
        loadIntentExtras();

        ThemeAppInitManager.getInstance().initIfNoHomeActivity();

        fromMainSkip = intent.getBooleanExtra("from_main_skip", false);

        // 初始化图片等需要更新的资源
        bannerController = new ImageAutoReloader(this);
        // The reloader is registered and given its listener before any image view is added to it,
        // so reloads of the banner reach onImageUnitsReload.
        bannerController.register();
        bannerController.setReloadListener(this);

        // 初始化actionBar
        errorBackground = (ImageView) findViewById(R.id.error_actionbar_bg);
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
        coverView = (View) findViewById(R.id.cover_view);
        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        Drawable themeLarge = getResources().getDrawable(R.drawable.nt_back_icon);
        backButton.setBackground(themeLarge);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);

        if (titleView != null) {
            titleView.setOnClickListener(this);
        }

        // Converts 135dp to pixels for the current density; at density 3.0 this gives 405.
        headerHeight = CommonUtil.dipToPx(this, 135.0F);

        // 初始化滑动区域
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // A pull from the end asks the presenter for the next page; the guard covers a push entry
        // that had no valid id.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (subjectPresenter == null) {
                    return;
                }
                ThemeLog.info("FontSubjectDetailActivity", "loadMoreData");
                subjectPresenter.loadMore();
            }
        });
        // The field initializer has already run at construction, so the listener exists here; it
        // also forwards every event to titleScrollListener.
        refreshList.setOnScrollListener(loadMoreScrollListener);
        listView = refreshList.getRefreshableView();
        adapter = new FontGridAdapter(this);
        // Uses the base class's presenter field, which is neither subjectPresenter nor
        // dataPresenter.
        adapter.setTypedListener(presenter);
        listView.setAdapter(adapter);
        emptyView = ((EmptyErrorView) findViewById(R.id.empty_view));
        emptyView.setErrorMargin(getResources().getDimensionPixelSize(R.dimen.nt_210_dp));
        // Retry from the empty view does nothing without a network connection. A push entry
        // reloads the whole subject detail because its header data also came from the server; an
        // in-app entry only refreshes the list.
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkConnected(FontSubjectDetailActivity.this)) {
                    return;
                }
                if (subjectPresenter == null) {
                    return;
                }

                if (initFootView()) {
                    subjectPresenter.loadSubjectDetail(); // PUSH
                } else {
                    subjectPresenter.refresh(); // 从其它Activity发起
                }
            }
        });
        listView.setEmptyView(emptyView);

        headerView = LayoutInflater.from(this).inflate(R.layout.subject_deatil_headerview, null);
        descriptionView = (TextView) headerView.findViewById(R.id.subject_description);
        subjectImage = (ImageView) headerView.findViewById(R.id.subject_image);
        // The header is added before any data arrives, so list positions include it; getScrollY
        // reads its top to measure scrolling.
        listView.addHeaderView(headerView);
        listView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);

        // 从Intent加载专题信息和数据
        loadSubjectFromIntent(intent);
    }

    private void loadSubjectFromIntent(Intent intent) {
        pushType = intent.getIntExtra("push_type_subject", -1);
        // A push entry reads its title from push_subject_name, an in-app entry from subject_title.
        subjectTitle = intent.getStringExtra(initFootView() ? "push_subject_name" : "subject_title");

        this.setTitle(subjectTitle);
        // Starts with a transparent bar and the error background shown; hideLoading is what hides
        // that background.
        setTitleBarAlpha(0, true);

        int subjectId = -1;

        if ((initFootView())) {
            // push进入
            subjectId = intent.getIntExtra("push_subject_id", -1);
            // With a missing or non-positive id no MoreFontPresenter is made, so refresh,
            // load-more and onResume do nothing, while dataPresenter is still created with that
            // id.
            if (subjectId > 0) {
                subjectPresenter = new MoreFontPresenter(this, this, subjectId, intentFrom,
                        fromPosition, resSetInfoBean);
                subjectPresenter.register();
                subjectPresenter.registerObserver(this);
                subjectPresenter.loadSubjectDetail();
            } else {
                ThemeLog.error("FontSubjectDetailActivity", "loadView Error! mPushSubjectId = 0");
            }
        } else {
            // 从其它Activity跳转过来
            String description = intent.getStringExtra("subject_description");
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            }
            String imageUrl = intent.getStringExtra("subject_image_url");
            if (!TextUtils.isEmpty(imageUrl)) {
                bannerController.addImageView(imageUrl, subjectImage);
                ImageLoaderHelper.getInstance().displayImage(imageUrl, subjectImage,
                        new ImageAutoReloader.WeakImageLoadingListener(bannerController));
            }

            // A missing subject_id passes -1 to the presenters and to cleanPushData.
            subjectId = intent.getIntExtra("subject_id", -1);

            subjectPresenter = new MoreFontPresenter(this, this, subjectId, intentFrom,
                    fromPosition, resSetInfoBean);
            subjectPresenter.register();
            subjectPresenter.registerObserver(this);
            subjectPresenter.loadFirstPage();
        }
        PushUtil.cleanPushData(7, subjectId);

        dataPresenter = new SubjectDetailPresenter(this, subjectId);
        dataPresenter.register();
        dataPresenter.queryRelatedSubject();

        ThemeLog.debug("FontSubjectDetailActivity", "mTitle = " + subjectTitle);
    }

    /**
     * Both onLoadFinished and onNoMoreData end here. It stops any running refresh, turns off
     * pulling, blocks the scroll trigger and adds the base class's footer.
     */
    private void disableRefresh(boolean loadMore) {
        isLoading = true;
        refreshList.onRefreshComplete();
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        addFooterView(listView, this);
    }

    /**
     * The header's negative top is the distance scrolled, capped at headerHeight. With
     * headerHeight 405, a top of -500 gives 500, which is capped to 405, so alpha is 1.0. Without
     * a header it returns 0.
     */
    private int getScrollY() {
        int top = 0;
        if (null == headerView) {
            return top;
        }
        top = -headerView.getTop();
        ThemeLog.debug("FontSubjectDetailActivity", "top = " + top);
        return top > headerHeight ? headerHeight : top;
    }

    /**
     * An empty or null title falls back to the app name.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(TextUtils.isEmpty(title) ? getResources().getString(
                    R.string.app_name) : title);
        }
    }

    @Override
    public void showSubjectInfo(String desc, String imgUrl, String title) {
        if (!TextUtils.isEmpty(desc)) {
            descriptionView.setText(desc);
        }
        if (!TextUtils.isEmpty(imgUrl) && bannerController != null) {
            bannerController.addImageView(imgUrl, subjectImage);
            ImageLoaderHelper.getInstance().displayImage(imgUrl, subjectImage,
                    new ImageAutoReloader.WeakImageLoadingListener(bannerController));
        }
        subjectTitle = title;
        if (!TextUtils.isEmpty(subjectTitle)) {
            setTitle(subjectTitle);
        }
    }

    @Override
    public void showFonts(ArrayList<FontModel> items) {
        adapter.setData(items);
    }

    @Override
    public void onImageUnitsReload(List<ImageAutoReloader.ImageUnit> imgUnits) {
        if (imgUnits != null && bannerController != null) {
            for (ImageAutoReloader.ImageUnit mi : imgUnits) {
                ThemeLog.debug("FontSubjectDetailActivity", "subject detail banner reload: "
                        + mi.url);
                ImageLoaderHelper.getInstance().displayImage(mi.url, mi.view,
                        new ImageAutoReloader.WeakImageLoadingListener(bannerController));
            }
        }
    }

    /**
     * True only when push_type_subject was 2, which marks the push entry path.
     */
    public boolean initFootView() {
        return 2 == pushType;
    }

    @Override
    public String getPageName() {
        return "FontSubjectDetail";
    }

    @Override
    public void showDownloadedFonts(ArrayList<Integer> downloadIds) {
        ThemeLog.verbose("FontSubjectDetailActivity", "subject detail update download theme");
        // Hands the list of downloaded font ids to the adapter, which marks those items.
        adapter.setFontIds(downloadIds);
    }

    @Override
    public String getResWhere() {
        return "31";
    }

    @Override
    public void showUsingFont(int des) {
        // Marks the font currently in use; onResume requests this value on every return to the
        // page.
        adapter.setSelectedId(des);
    }

    @Override
    public void showLoadMore() {
        refreshList.onRefreshComplete();
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onLoadMoreFailed() {
        refreshList.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void onLoadFinished() {
        disableRefresh(true);
    }

    @Override
    public void onEmptyState() {
        emptyView.setState(3);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        setTitleBarAlpha(0, true);
    }

    @Override
    public void showLoading() {
        ThemeLog.error("FontSubjectDetailActivity", "onLoadingData");
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        // The loading state also turns off pulling, so no load-more can start during the first
        // load.
        emptyView.setState(EmptyErrorView.LOADING);
        setTitleBarAlpha(0, true);
    }

    @Override
    public void hideLoading() {
        ThemeLog.error("FontSubjectDetailActivity", "onLoadSuccess");
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        getWindow().setStatusBarColor(0);
        listView.setSelectionAfterHeaderView();
        setTitleBarAlpha(0, false);
    }

    @Override
    public void showEmpty() {
        ThemeLog.debug("FontSubjectDetailActivity", "onLoadError");
        // Shows the empty view's state 2, which differs from onEmptyState's state 3, with the same
        // pull and title bar settings.
        emptyView.setState(2);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        setTitleBarAlpha(0, true);
    }

    @Override
    public void onNoMoreData() {
        ThemeLog.verbose("FontSubjectDetailActivity", "notNeedLoadData()");
        disableRefresh(false);
    }

    /**
     * Alpha 0..1 scales both the white background and the black title text; 0.5 gives (int) 127.5
     * = 127. When forbidden is true, the error background shows and the title text is forced to
     * opaque white whatever the alpha.
     */
    private void setTitleBarAlpha(float alpha, boolean forbidden) {
        setDarkStatusIcon(alpha);
        ThemeLog.debug("FontSubjectDetailActivity", "setTitleBarColor isError = " + forbidden);

        int alphaInt = (int) (alpha * 255.0f);
        int colorRgb = Color.argb(alphaInt, 255, 255, 255);
        int textRgb = Color.argb(alphaInt, 0, 0, 0);
        if (titleView != null) {
            titleView.setTextColor(textRgb);
        }
        if (coverView != null) {
            coverView.setBackgroundColor(colorRgb);
        }
        if (actionBarLayout != null) {
            actionBarLayout.setBackgroundColor(colorRgb);
        }
        if (forbidden) {
            errorBackground.setVisibility(View.VISIBLE);
            if (titleView != null) {
                titleView.setTextColor(Color.WHITE);
            }
        } else {
            errorBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Starts load-more once scrolling stops near the end. Image loading pauses during a scroll and
     * resumes when idle.
     */
    private AbsListView.OnScrollListener loadMoreScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            titleScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            titleScrollListener.onScrollStateChanged(view, scrollState);
            int lastVisiblePosition = view.getLastVisiblePosition();
            int itemCount = view.getCount();
            // Fires when the last visible position is within the final two. With a count of 22,
            // which includes the header, position 20 qualifies, since 20 >= 20.
            if (lastVisiblePosition >= (itemCount - 2)) {
                View lastChild = view.getChildAt(lastVisiblePosition
                        - view.getFirstVisiblePosition());
                if (lastChild != null && !isLoading) {
                    // The last child must end inside the list's bottom edge, the list must be idle
                    // and no refresh may be running. Setting REFRESHING then acts like a pull from
                    // the end.
                    if (lastChild.getBottom() <= view.getBottom()) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (!refreshList.isRefreshing()) {
                                refreshList.setState(PullToRefreshBase.State.REFRESHING, true);
                            }
                        }
                    }
                }
            }

            if (scrollState == SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }
    };

    /**
     * Drives the title bar alpha from how far the header has scrolled.
     */
    private AbsListView.OnScrollListener titleScrollListener = new AbsListView.OnScrollListener() {
        private int scrollState = SCROLL_STATE_IDLE;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // The stored state starts idle and onScroll returns early while idle, so scroll calls
            // that happen outside a touch or fling leave the bar as it is.
            if (scrollState == SCROLL_STATE_IDLE) {
                return;
            }
            int scrollY = getScrollY();
            // For example, with headerHeight 405 and scrollY 202, alpha is about 0.499.
            float alpha = (float) scrollY / headerHeight;
            ThemeLog.debug("FontSubjectDetailActivity", "scrollY = " + scrollY + "alpha = " + alpha);
            setTitleBarAlpha(alpha, false);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }
    };

    @Override
    public void onClick(View v) {
        // Back button and title both act as back. "More subject" opens FontFirstSubjectActivity
        // for font resources, carrying the entry flags, and closes this page.
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.title:
                onBackPressed();
                break;
            case R.id.more_subject:
                ThemeLog.verbose("FontSubjectDetailActivity", "click more subject button");
                Intent intent = new Intent();
                intent.setClass(this, FontFirstSubjectActivity.class);
                intent.putExtra("subjectResType", ThemeDataTypes.ResourceType.FONT.getType());
                intent.putExtra("from_main_skip", fromMainSkip);
                intent.putExtra("intent_from", intentFrom);
                intent.putExtra("start_home_page", getIntent()
                        .getBooleanExtra("start_home_page", false));
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().pop(this);
        if (subjectPresenter != null) {
            subjectPresenter.unregister();
            subjectPresenter.unregisterObserver(this);
        }
        if (bannerController != null) {
            bannerController.unregister();
        }
        if (dataPresenter != null) {
            dataPresenter.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerController != null) {
            bannerController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (subjectPresenter != null) {
            subjectPresenter.loadUsingFont();
        }

        if (bannerController != null) {
            bannerController.resume();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromMainSkip) {
            CommonUtil.goHome(this);
        }
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("start_home_page", false)) {
            CommonUtil.backToHome(this);
        }
        super.onBackPressed();
    }
}
