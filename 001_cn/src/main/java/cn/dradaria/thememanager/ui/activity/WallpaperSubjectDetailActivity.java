/*
 * Shows one wallpaper subject: a list of its wallpapers under a header with the subject's image
 * and description, and a title bar that fades in as that header scrolls away. onCreate reads the
 * intent, wires the views and listeners, then loadView creates a MoreWallPaperPresenter, which
 * reports back through the view callbacks here (showLoading, hideLoading, showSubjectInfo,
 * showWallpapers, load-more and empty states), and a SubjectDetailPresenter. In push mode the
 * header comes from the presenter via loadSubjectDetail; otherwise it comes from intent extras and
 * the wallpapers load directly. Paging runs through the pull-to-refresh widget, whose refresh
 * listener calls loadMore and is also fired when a scroll comes to rest at the list's end.
 * onDestroy unregisters whatever presenters and reloader were created.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.presenter.MoreWallPaperPresenter;
import cn.dradaria.thememanager.presenter.SubjectDetailPresenter;
import cn.dradaria.thememanager.push.PushUtil;
import cn.dradaria.thememanager.ui.adapter.OnlineWallpaperGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.EditableListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WallpaperSubjectDetailActivity extends SubjectDetailActivityBase<Wallpaper>
        implements View.OnClickListener, ImageAutoReloader.ReloadListener, EditableListView {

    private static final String TAG = "WallpaperSubjectDetailActivity";

    private MoreWallPaperPresenter mWallpaperPresenter;

    private SubjectDetailPresenter mSubjectDetailPresenter;

    private ListView mListView;

    private EmptyErrorView mEmptyErrorView;

    private PullToRefreshListView mPullRefreshListView;

    private OnlineWallpaperGridAdapter mAdapter;

    /**
     * Set once no further page can be loaded; after that, the scroll listener no longer starts a
     * load-more on reaching the end.
     */
    private boolean mLoadFinished = false;

    private View mHeaderView;

    private ImageView mSubjectImage;

    private TextView mSubjectDescription;

    private ImageAutoReloader mImageAutoReloader;

    /**
     * Stays -1 when the intent has no push type, which means non-push mode; isPushMode is true
     * only for 2.
     */
    private int mPushType = -1;

    private boolean mFromMainSkip = false;

    private ImageView mErrorActionbarBg;

    private RelativeLayout mActionbarLayout;

    private TextView mTitleView;

    private View mCoverView;

    /**
     * Header scroll distance in pixels over which the title bar goes from transparent to opaque;
     * set in onCreate from 135dp.
     */
    private int mTitleBarScrollRange;

    /**
     * -1 when the intent lacks the id; in push mode loadView finishes the activity for any value
     * of 0 or below.
     */
    private int mSubjectId;

    @Override
    public String getPageName() {
        return "WallpaperSubjectDetail";
    }

    @Override
    public void onLoadMoreEmpty() {
        stopLoadMore(true);
    }

    @Override
    public String getResWhere() {
        return "32";
    }

    /**
     * Registered on the pull-to-refresh widget; it forwards every event to
     * mTitleBarScrollListener, then handles auto load-more and image-loader pausing.
     */
    private AbsListView.OnScrollListener mLoadMoreScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mTitleBarScrollListener.onScrollStateChanged(view, scrollState);
            // getCount includes the header view, so with one header and 18 rows count is 18 and
            // the check below passes once position 17 or 18 is the last visible.
            int count = view.getCount() - 1;
            int lastPosition = view.getLastVisiblePosition();
            if (lastPosition >= count - 1) {
                // Converts the adapter position into a child index, since getChildAt counts only
                // the rows on screen.
                View lastView = view.getChildAt(lastPosition - view.getFirstVisiblePosition());
                if (lastView != null) {
                    // Starts a load only when paging is still open, the last row is fully inside
                    // the list, scrolling has stopped and no refresh is running, so one resting
                    // scroll triggers at most one request.
                    if (!mLoadFinished && lastView.getBottom() <= view.getBottom()
                            && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                            && !mPullRefreshListView.isRefreshing()) {
                        // Puts the widget into its refreshing state as if pulled from the end,
                        // which runs the refresh listener set in onCreate and so
                        // mWallpaperPresenter.loadMore.
                        mPullRefreshListView.setState(State.REFRESHING, true);
                    }
                }
            }
            // Image requests are paused while the list moves and resumed once it is idle.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            mTitleBarScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    /**
     * Fades the title bar by how far the header has scrolled; it keeps the last scroll state
     * itself because onScroll carries no state.
     */
    private AbsListView.OnScrollListener mTitleBarScrollListener = new AbsListView.OnScrollListener() {
        private int scrollState = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int newState) {
            scrollState = newState;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // State 0 is SCROLL_STATE_IDLE, so scroll events without a user touch or fling in
            // progress leave the title bar colour untouched.
            if (scrollState == 0) {
                return;
            }
            int scrollY = getHeaderScrollY();
            // With a range of 405 px and the header 202 px above the top, alpha is about 0.5;
            // getHeaderScrollY caps the distance, so alpha never exceeds 1.
            float alpha = (float) scrollY / mTitleBarScrollRange;
            ThemeLog.debug(TAG, "scrollY = " + scrollY + "alpha = " + alpha);
            setTitleBarColor(alpha, false);
        }
    };

    /**
     * Uses one alpha for the white bar and cover backgrounds and the black title text, so both
     * fade together; alpha 0.5 gives 127, half-transparent white behind half-transparent black
     * text.
     */
    private void setTitleBarColor(float alpha, boolean isError) {
        setDarkStatusIcon(alpha);
        ThemeLog.debug(TAG, "setTitleBarColor isError = " + isError);
        int tempAlpha = (int) (alpha * 255);
        int color = Color.argb(tempAlpha, 255, 255, 255);
        int textColor = Color.argb(tempAlpha, 0, 0, 0);
        if (mTitleView != null) {
            mTitleView.setTextColor(textColor);
        }
        if (mCoverView != null) {
            mCoverView.setBackgroundColor(color);
        }
        if (mActionbarLayout != null) {
            mActionbarLayout.setBackgroundColor(color);
        }
        // The error style shows a separate bar background image and forces the title to opaque
        // white, overriding the text colour set above; callers use it with alpha 0 while loading,
        // empty or failed.
        if (isError) {
            mErrorActionbarBg.setVisibility(View.VISIBLE);
            if (mTitleView != null) {
                mTitleView.setTextColor(Color.WHITE);
            }
        } else {
            mErrorActionbarBg.setVisibility(View.GONE);
        }
    }

    /**
     * Closes paging for good: the flag blocks the auto trigger in the scroll listener and the
     * DISABLED mode blocks pulling, then a footer is added below the last row.
     */
    private void stopLoadMore(boolean noMoreData){
        mLoadFinished = true;
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshListView.setMode(Mode.DISABLED);
        addFooterView(mListView, this);
    }

    @Override
    public void showNoMoreData() {
        ThemeLog.verbose(TAG, "notNeedLoadData");
        stopLoadMore(false);
    }

    /**
     * Returns false only when there is no intent, which makes onCreate finish the activity.
     */
    private boolean initIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        mFromMainSkip = intent.getBooleanExtra("from_main_skip", false);
        // The push type must be read before the subject id, because isPushMode chooses which extra
        // holds the id.
        mPushType = intent.getIntExtra("push_type_subject", -1);
        mSubjectId = intent.getIntExtra(
                isPushMode() ? "push_subject_id" : "subject_id", -1);
        return true;
    }

    /**
     * Distance the header has moved above the list top, capped at mTitleBarScrollRange; 0 before
     * the header view exists.
     */
    private int getHeaderScrollY() {
        if (mHeaderView == null) return 0;
        int top = -mHeaderView.getTop();
        ThemeLog.debug(TAG, "top = " + top);
        if (top > mTitleBarScrollRange) {
            top = mTitleBarScrollRange;
        }
        return top;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both early returns happen before setContentView, so the view fields and presenters stay
        // null; onDestroy checks for that.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }

        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        ThemeAppInitManager.getInstance().initIfNoHomeActivity();
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.subject_detail_layout);
        if (!initIntentData()) {
            ThemeLog.infoAlways(TAG, "onCreate Error: intent is null. ");
            finish();
            return;
        }
        loadIntentExtras();
        mImageAutoReloader = new ImageAutoReloader(this);
        mImageAutoReloader.register();
        mImageAutoReloader.setReloadListener(this);
        mErrorActionbarBg = (ImageView) findViewById(R.id.error_actionbar_bg);
        mActionbarLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
        mCoverView = findViewById(R.id.cover_view);
        ImageView faviconView = (ImageView) findViewById(R.id.back_btn);
        faviconView.setBackground(getResources().getDrawable(R.drawable.nt_back_icon));
        mTitleView = (TextView) findViewById(R.id.title);
        mActionbarLayout.setOnClickListener(this);
        faviconView.setOnClickListener(this);
        mTitleView.setOnClickListener(this);

        // 135dp becomes 405 px on a screen with density 3.
        mTitleBarScrollRange = CommonUtil.dipToPx(this, 135.0F);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The presenter is null until loadView runs, so a refresh fired before that does
                // nothing.
                if (null != mWallpaperPresenter) {
                    ThemeLog.info(TAG, "loadMoreData");
                    mWallpaperPresenter.loadMore();
                }
            }
        });

        mPullRefreshListView.setOnScrollListener(mLoadMoreScrollListener);

        mListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new OnlineWallpaperGridAdapter(this, 3, mSubjectId, 0);
        mAdapter.setTypedListener(presenter);
        mAdapter.setMode(3);
        mListView.setAdapter(mAdapter);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mEmptyErrorView = (EmptyErrorView) findViewById(R.id.empty_view);
        mEmptyErrorView.setErrorMargin(getResources().getDimensionPixelSize(R.dimen.nt_210_dp));
        // Retry from the empty or error view; it does nothing without a network connection, and in
        // push mode it reloads the subject detail instead of refreshing the wallpaper list.
        mEmptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkConnected(WallpaperSubjectDetailActivity.this)) {
                    return;
                }
                if (mWallpaperPresenter != null) {
                    if (isPushMode()) {
                        mWallpaperPresenter.loadSubjectDetail();
                    } else {
                        mWallpaperPresenter.refresh();
                    }
                }
            }
        });

        // The list shows this view in place of its rows while the adapter is empty.
        mListView.setEmptyView(mEmptyErrorView);

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.subject_deatil_headerview, null);
        mSubjectDescription = (TextView) mHeaderView.findViewById(R.id.subject_description);
        mSubjectImage = (ImageView) mHeaderView.findViewById(R.id.subject_image);
        mListView.addHeaderView(mHeaderView);

        // The title bar listener is driven through mLoadMoreScrollListener, which the
        // pull-to-refresh wrapper forwards scroll events to.


        loadView(getIntent());
    }

    /**
     * The push type value decides which intent extras hold the subject id and title.
     */
    public boolean isPushMode() {
        return 2 == mPushType;
    }

    /**
     * Falls back to the app name when the title is null or empty.
     */
    public void setTitleText(String title) {
        if (mTitleView != null) {
            mTitleView.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title);
        }
    }

    /**
     * Starts the title bar in the error style until hideLoading switches it back.
     */
    private void loadView(Intent intent) {
        String title = intent.getStringExtra(isPushMode() ? "push_subject_name" : "subject_title");
        setTitleText(title);
        setTitleBarColor(0, true);
        if (isPushMode()) {
            // A push needs a positive subject id, so the activity closes instead of loading.
            if (mSubjectId <= 0) {
                ThemeLog.infoAlways(TAG, "loadView Error! mPushSubjectId = 0");
                finish();
                return;
            }
            mWallpaperPresenter = new MoreWallPaperPresenter(this , this, mSubjectId, intentFrom, fromPosition, resSetInfoBean);
            mWallpaperPresenter.register();
            mWallpaperPresenter.registerObserver(this);
            mWallpaperPresenter.loadSubjectDetail();
        } else {
            // Outside push mode the header text and image come straight from the intent; a missing
            // extra leaves that header part as inflated.
            String description = intent.getStringExtra("subject_description");
            if (!TextUtils.isEmpty(description)) {
                mSubjectDescription.setText(description);
            }

            String imageUrl = intent.getStringExtra("subject_image_url");
            if (!TextUtils.isEmpty(imageUrl)) {
                // Registers the header image with the reloader so it can be fetched again through
                // onImageUnitsReload if this load fails.
                mImageAutoReloader.addImageView(imageUrl, mSubjectImage);
                ImageLoaderHelper.getInstance().displayImage(imageUrl, mSubjectImage,
                        new ImageAutoReloader.WeakImageLoadingListener(mImageAutoReloader));
            }
            mWallpaperPresenter = new MoreWallPaperPresenter(this, this, mSubjectId, intentFrom, fromPosition, resSetInfoBean);
            mWallpaperPresenter.register();
            mWallpaperPresenter.registerObserver(this);
            mWallpaperPresenter.loadWallpapers();
        }
        // Runs in both modes after the wallpaper presenter has started loading, along with the
        // related-subject query.
        PushUtil.cleanPushData(9, mSubjectId);
        mSubjectDetailPresenter = new SubjectDetailPresenter(this, mSubjectId);
        mSubjectDetailPresenter.register();
        mSubjectDetailPresenter.queryRelatedSubject();
        ThemeLog.debug(TAG, "title = " + title);
    }

    @Override
    protected void onDestroy() {
        // Popped even when onCreate returned before pushing.
        ActivityStack.getInstance().pop(this);
        if (mWallpaperPresenter != null) {
            mWallpaperPresenter.unregister();
            mWallpaperPresenter.unregisterObserver(this);
        }
        if (mImageAutoReloader != null) {
            mImageAutoReloader.unregister();
        }
        if (mSubjectDetailPresenter != null) {
            mSubjectDetailPresenter.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageAutoReloader != null) {
            mImageAutoReloader.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mImageAutoReloader != null) {
            mImageAutoReloader.resume();
        }
    }


    @Override
    public void onImageUnitsReload(List<ImageAutoReloader.ImageUnit> imageUnits) {
        // Displays each image unit again through the loader, with a fresh weak listener so the
        // reloader keeps tracking it.
        if (imageUnits != null && mImageAutoReloader != null) {
            for (ImageAutoReloader.ImageUnit image : imageUnits) {
                ThemeLog.debug(TAG, "subject detail banner reload: " + image.url);
                ImageLoaderHelper.getInstance().displayImage(image.url, image.view,
                        new ImageAutoReloader.WeakImageLoadingListener(mImageAutoReloader));
            }
        }
    }

    @Override
    public void onLoadEmpty() {
        // Any load failure or empty state also turns off pulling, so no load-more can start until
        // hideLoading or enableLoadMore turns it back on.
        mEmptyErrorView.setState(3);
        mPullRefreshListView.setMode(Mode.DISABLED);
        setTitleBarColor(0, true);
    }

    @Override
    public void showLoading() {
        ThemeLog.infoAlways(TAG, "onLoadingData");
        mPullRefreshListView.setMode(Mode.DISABLED);
        mEmptyErrorView.setState(EmptyErrorView.LOADING);
        setTitleBarColor(0, true);
    }

    @Override
    public void hideLoading() {
        ThemeLog.infoAlways(TAG, "onLoadSuccess");
        // Pulling from the end is allowed only once the first load has succeeded.
        mPullRefreshListView.setMode(Mode.PULL_FROM_END);
        getWindow().setStatusBarColor(0);
        // Moves the list to the first row after the header, and the bar is reset to transparent.
        mListView.setSelectionAfterHeaderView();
        setTitleBarColor(0, false);
    }

    @Override
    public void showEmpty() {
        ThemeLog.debug(TAG, "onLoadError");
        mEmptyErrorView.setState(2);
        mPullRefreshListView.setMode(Mode.DISABLED);
        setTitleBarColor(0, true);
    }

    @Override
    public void showSubjectInfo(String description, String imageUrl, String title) {
        // Empty values leave the header and title as they are, so a partial reply does not clear
        // what the intent already supplied.
        if (!TextUtils.isEmpty(description)) {
            mSubjectDescription.setText(description);
        }
        if (!TextUtils.isEmpty(imageUrl) && mImageAutoReloader != null) {
            mImageAutoReloader.addImageView(imageUrl, mSubjectImage);
            ImageLoaderHelper.getInstance().displayImage(imageUrl, mSubjectImage,
                    new ImageAutoReloader.WeakImageLoadingListener(mImageAutoReloader));
        }
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    @Override
    public void showWallpapers(ArrayList<Wallpaper> themeList) {
        mAdapter.setWallpapers(themeList);
    }

    @Override
    public void markDownloaded(ArrayList<String> md5List) {
        mAdapter.setDownloadedMd5s(md5List);
    }

    @Override
    public void onLoadMoreError() {
        // Ends the refresh but keeps the current mode, so the user can pull again to retry;
        // mLoadFinished stays false.
        mPullRefreshListView.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void enableLoadMore() {
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshListView.setMode(Mode.PULL_FROM_END);
    }

    @Override
    public void onBackPressed() {
        // Both home checks run, and the activity still finishes through super afterwards.
        if (mFromMainSkip) {
            CommonUtil.goHome(this);
        }
        if (getIntent() != null
                && getIntent().getBooleanExtra("start_home_page", false)) {
            CommonUtil.backToHome(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.more_subject://查看更多相关专题
                ThemeLog.verbose(TAG, "click more subject button");
                Intent intent = new Intent();
                intent.setClass(this, WallpaperFirstSubjectActivity.class);
                // Passes on the home-navigation extras so the next screen's back handling matches
                // this one, then closes this screen.
                intent.putExtra("subjectResType",
                        ThemeDataTypes.ResourceType.WALLPAPER.getType());
                intent.putExtra("from_main_skip", mFromMainSkip);
                intent.putExtra("start_home_page",
                        getIntent().getBooleanExtra("start_home_page", false));
                startActivity(intent);
                finish();
                break;
            // The bar has this listener only so its clicks are consumed; nothing happens.
            case R.id.actionbar_layout:
                break;
            case R.id.back_btn:
            case R.id.title:
                onBackPressed();
                break;

            default:
                break;
        }
    }
}
