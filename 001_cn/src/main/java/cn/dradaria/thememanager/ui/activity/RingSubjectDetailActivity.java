/*
 * Shows a ringtone subject's detail page: a header with description and image above a
 * pull-to-refresh list of ringtones, under an action bar that fades in as the header scrolls away.
 * onCreate reads the intent in parseIntent and builds the views. It then calls loadFromIntent,
 * which picks the push or the normal loading path by initFootView. That step creates a
 * RingSubjectDetailPresenter for the ring list and a SubjectDetailPresenter for related subjects.
 * The ArticleView overrides switch between the loading, empty and load-more states and pass play
 * and download state to the RingAdapter, and onDestroy unregisters what creation registered.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.DialogInterface;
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

import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.presenter.RingSubjectDetailPresenter;
import cn.dradaria.thememanager.presenter.SubjectDetailPresenter;
import cn.dradaria.thememanager.ui.adapter.RingAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ArticleView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.CustomRingListener;
import cn.dradaria.thememanager.util.DialogUtil;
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

/**
 * ResourceItem subject detail page with a fading action bar. A subject reached from a push loads
 * through the push path, any other subject through the normal path.
 */
public class RingSubjectDetailActivity extends SubjectDetailActivityBase<ResourceItem> implements
        View.OnClickListener, ImageAutoReloader.ReloadListener, ArticleView {

    private static final String TAG = "RingSubjectDetailActivity";

    /**
     * Queries related subjects; created at the end of loadFromIntent on both paths and
     * unregistered in onDestroy.
     */
    private SubjectDetailPresenter dataLoader;
    /**
     * Drives the ring list, load-more and downloads; stays null until loadFromIntent, so the
     * refresh listeners and lifecycle methods check it for null.
     */
    private RingSubjectDetailPresenter subjectPresenter;
    
    private RelativeLayout actionbarLayout;
    private View subjectView;
    private RingAdapter adapter;
    private EmptyErrorView emptyView;
    /**
     * Read from push_subject_id or subject_id depending on pushType; -1 when the extra is absent,
     * and the push path finishes the page unless it is positive.
     */
    private int subjectId;
    private PullToRefreshListView pullRefreshListView;
    private ListView listView;
    private ImageView subjectImage;
    private TextView nameView;// actionbar title
    private View headerView;
    private ImageAutoReloader imageLoader;
    private ImageView actionbarBackground;
    private TextView descriptionView;
    private View coverView;

    /**
     * Set to 135dp in onCreate; getScrollOffset clamps to it so the computed alpha stays between 0
     * and 1.
     */
    private int headerHeight;// scroll distance over which the title bar fades in
    /**
     * Set by disableLoadMore and never reset in this class, so once set the scroll listener stops
     * triggering further loads.
     */
    private boolean loadMoreDisabled = false;
    
    /**
     * -1 when the intent lacks push_type_subject; only the value 2 selects the push path in
     * initFootView.
     */
    private int pushType = -1;
    /**
     * Taken from the intent; on back it sends the user home first, and it is passed on when
     * opening the more-subjects page.
     */
    private boolean fromMainSkip = false;
    
    /**
     * Requests more rings by putting the pull-to-refresh view into REFRESHING near the list end,
     * and pauses image loading while the list moves; headerScrollListener forwards its state
     * changes here as well.
     */
    private AbsListView.OnScrollListener loadMoreScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // start loading more once the last item is fully visible and scrolling stopped
            int last = view.getCount() - 1;
            int visibleLast = view.getLastVisiblePosition();

            // Accepts the last or second-to-last position; e.g. with 20 rows (last = 19) it passes
            // once position 18 or 19 is visible.
            if (visibleLast >= (last - 1)) {
                // Child indexes count from the first visible position, so position 19 with
                // position 12 first visible is child 7.
                View lastView = view.getChildAt(visibleLast - view.getFirstVisiblePosition());
                // Fires only when that row's bottom lies within the list's bottom, the list is
                // idle and load-more is still enabled.
                if (lastView != null && !loadMoreDisabled && lastView.getBottom() <= view.getBottom()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Skipping while a refresh is already running avoids re-entering the
                    // REFRESHING state during a load.
                    if (!pullRefreshListView.isRefreshing()) {
                        pullRefreshListView.setState(PullToRefreshBase.State.REFRESHING, true);
                    }
                }
            }
            // Image loading pauses during any touch or fling scroll and resumes when the list is
            // idle.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Set on the inner ListView; it records the scroll state, forwards state changes to
     * loadMoreScrollListener so load-more keeps working, and fades the action bar while the user
     * scrolls.
     */
    private AbsListView.OnScrollListener headerScrollListener = new AbsListView.OnScrollListener() {

        // Last reported state; starts at 0, which equals SCROLL_STATE_IDLE.
        private int scrollState = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            loadMoreScrollListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Scroll callbacks while idle, such as those after layout or data changes, are
            // ignored, so the alpha set by showLoading or hideLoading holds until the user
            // scrolls.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            // Scrolled distance over headerHeight gives a 0 to 1 fraction; e.g. 162px scrolled
            // with a 405px header gives alpha 0.4.
            float alpha = ((float) getScrollOffset()) / headerHeight;
            updateTitleAlpha(alpha, false);
        }
    };

    // fades the action bar in as the header is scrolled away
    private void updateTitleAlpha(float alpha, boolean always) {
        setDarkStatusIcon(alpha);

        // e.g. alpha 0.4 gives 102, so the title text turns black and the bar and cover turn white
        // at that opacity.
        int alphaInt = (int) (alpha * 255);
        int whiteColor = Color.argb(alphaInt, 255, 255, 255);
        int blackColor = Color.argb(alphaInt, 0, 0, 0);
        if (nameView != null) {
            nameView.setTextColor(blackColor);
        }
        if (coverView != null) {
            coverView.setBackgroundColor(whiteColor);
        }
        if (actionbarLayout != null) {
            actionbarLayout.setBackgroundColor(whiteColor);
        }

        // always shows the opaque background image with white title text, as used by the loading,
        // empty and initial states; otherwise the image is hidden and the alpha colours above take
        // effect.
        if (always) {
            actionbarBackground.setVisibility(View.VISIBLE);
            if (nameView != null) {
                nameView.setTextColor(Color.WHITE);
            }
        } else {
            actionbarBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Returns how far the header has moved up, clamped to headerHeight, or 0 without a header;
     * e.g. a top of -500 with headerHeight 405 returns 405.
     */
    private int getScrollOffset() {
        if (headerView == null) {
            return 0;
        }
        int top = -headerView.getTop();
        if (top > headerHeight) {
            return headerHeight;
        } else {
            return top;
        }
    }

    /**
     * The push path reads push_subject_name and calls loadSubjectDetail, and needs a positive
     * subjectId; the normal path shows the description and image passed in the intent and calls
     * loadRingCollection. Both paths then attach the ring listener and start the related-subject
     * query.
     */
    private void loadFromIntent(Intent intent) {
        String name = intent.getStringExtra((initFootView() ? "push_subject_name" : "subject_title"));
        setTitleText(name);
        // The page starts in the opaque title state until hideLoading switches to the
        // scroll-driven colours.
        updateTitleAlpha(0, true);
        if (initFootView()) {
            // subjectId is -1 when the extra is missing, which ends the page here before any
            // presenter exists.
            if (subjectId <= 0) {
                ThemeLog.infoAlways(TAG, "loadView Error! mPushSubjectId = 0");
                finish();
                return;
            }
            subjectPresenter = new RingSubjectDetailPresenter(this, this, subjectId, intentFrom,fromPosition,resSetInfoBean);
            subjectPresenter.register();
            subjectPresenter.loadSubjectDetail();
        } else {
            String description = intent.getStringExtra("subject_description");
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            }
            String url = intent.getStringExtra("subject_image_url");
            if (!TextUtils.isEmpty(url)) {
                // Registering the view with imageLoader lets onImageUnitsReload display this URL
                // again into subjectImage.
                imageLoader.addImageView(url, subjectImage);
                ImageLoaderHelper.getInstance().displayImage(url, subjectImage, new ImageAutoReloader.WeakImageLoadingListener(imageLoader));
            }
            subjectPresenter = new RingSubjectDetailPresenter(this, this, subjectId, intentFrom,fromPosition,resSetInfoBean);
            subjectPresenter.register();
            subjectPresenter.loadRingCollection();
        }
        // Must follow the branches above, because the listener captures the subjectPresenter instance
        // created there.
        adapter.setListener(new CustomRingListener(this, subjectPresenter));

        // Uses the subjectId parsed in parseIntent and runs on both loading paths.
        dataLoader = new SubjectDetailPresenter(this, subjectId);
        dataLoader.register();
        dataLoader.queryRelatedSubject();
        ThemeLog.debug(TAG, "title = " + name);
    }

    /**
     * Ends any running refresh, turns pull-to-refresh off and adds the base-class footer;
     * loadMoreDisabled also stops the scroll listener from asking for more.
     */
    private void disableLoadMore(boolean resetListAdapter) {
        loadMoreDisabled = true;
        pullRefreshListView.onRefreshComplete();
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        addFooterView(listView, this);
    }

    @Override
    public void showConfirmDownloadDialog(final ResourceItem ringtone) {
        DialogUtil.showMobileNetDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                subjectPresenter.startDownload(ringtone);
            }
        });
    }

    @Override
    public void onSubjectInfo(String subjectDescription, String subjectImage, String subjectName) {
        if (!TextUtils.isEmpty(subjectDescription)) {
            descriptionView.setText(subjectDescription);
        }
        if (!TextUtils.isEmpty(subjectImage) && imageLoader != null) {
            imageLoader.addImageView(subjectImage, this.subjectImage);
            ImageLoaderHelper.getInstance().displayImage(subjectImage, this.subjectImage, new ImageAutoReloader.WeakImageLoadingListener(imageLoader));
        }
        if (!TextUtils.isEmpty(subjectName)) {
            setTitleText(subjectName);
        }
    }

    /**
     * Falls back to the ringtone_subject string when the title is null or empty.
     */
    public void setTitleText(String title) {
        if (nameView != null) {
            nameView.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.ringtone_subject)
                    : title);
        }
    }

    @Override
    public void updatePlayState(String id, int state) {
        adapter.loadImage(id, state);
    }

    @Override
    public void notifyStartDownload(String id, String name) {
        ThemeLog.debug(TAG, "notifyStartDownload name: " + name + ", status: 1");
        // Marks the row as started with status 1 and zero progress.
        adapter.loadImage(id, 1, 0.0F);
    }

    @Override
    public void refreshDownloadStatus(String id, String name, int status, float progress) {
        ThemeLog.debug(TAG, "refreshDownloadStatus name: " + name + ", status: " + status + ", progress: " + progress);
        // Status 0 shows the download-failed toast before the row is updated.
        if (status == 0) {
            ToastUtils.showToast(R.string.download_fail);
        }
        adapter.loadImage(id, status, progress);
    }

    @Override
    public void onSubjectsLoaded(ArrayList<ResourceItem> list) {
        adapter.setItems(list);
    }

    @Override
    public void onImageUnitsReload(List<ImageAutoReloader.ImageUnit> items) {
        if (items != null && imageLoader != null) {
            for (ImageAutoReloader.ImageUnit item : items) {
                ThemeLog.debug(TAG, "subject detail banner reload: " + item.url);
                ImageLoaderHelper.getInstance().displayImage(item.url, item.view, new ImageAutoReloader.WeakImageLoadingListener(imageLoader));
            }
        }
    }

    @Override
    public void setSelectedNames(ArrayList<String> ids) {
        adapter.loadImages(ids);
    }

    @Override
    public String getResWhere() {
        return "33";
    }

    @Override
    public void onNoDataNeeded() {
        ThemeLog.verbose(TAG, "notNeedLoadData");
        // Called when no more data is needed; load-more stays disabled for the rest of the page's
        // life.
        disableLoadMore(false);
    }

    @Override
    public void enableLoadMore() {
        // Ends the current refresh and re-enables pulling from the list end for the next page.
        pullRefreshListView.onRefreshComplete();
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onLoadMoreFailed() {
        pullRefreshListView.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void onEmptyState() {
        emptyView.setState(3);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        updateTitleAlpha(0, true);
    }

    @Override
    public void onListLocked() {
        disableLoadMore(true);
    }

    @Override
    public void onBackPressed() {
        // Both home checks run before super, so either or both can apply and the page still
        // closes.
        if (fromMainSkip) {
            CommonUtil.goHome(this);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("start_home_page", false)) {
            CommonUtil.backToHome(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The action bar has a click listener so it takes touches, but its own clicks do nothing.
        if (view.getId() == R.id.actionbar_layout) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_btn:
            case R.id.title:
                onBackPressed();
                break;
            case R.id.more_subject:
                ThemeLog.verbose(TAG, "click more subject button");
                // Opens the subject list for ringtones, passes on both home flags and finishes
                // this page so back does not return here.
                Intent intent = new Intent();
                intent.setClass(this, RingFirstSubjectActivity.class);
                intent.putExtra("subjectResType", ThemeDataTypes.ResourceType.RINGTONE.getType());
                intent.putExtra("from_main_skip", fromMainSkip);
                intent.putExtra("start_home_page",getIntent().getBooleanExtra("start_home_page", false));
                this.startActivity(intent);
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Each release is null-checked because onCreate can return or finish before the presenters
        // and imageLoader are created.
        ActivityStack.getInstance().pop(this);
        if (subjectPresenter != null) {
            subjectPresenter.unregister();
        }
        if (imageLoader != null) {
            imageLoader.unregister();
        }
        if (dataLoader != null) {
            dataLoader.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (subjectPresenter != null) {
            // Only the model is released on stop; the presenter stays registered until onDestroy.
            subjectPresenter.releaseModel();
        }
        super.onStop();
    }

    /**
     * Whether the page was opened from a subject push.
     */
    public boolean initFootView() {
        if (2 == pushType) {
            return true;
        }

        return false;
    }

    @Override
    public void showLoading() {
        ThemeLog.infoAlways(TAG, "onLoadingData");
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setState(EmptyErrorView.LOADING);
        updateTitleAlpha(0, true);
    }

    @Override
    public void hideLoading() {
        ThemeLog.infoAlways(TAG, "onLoadSuccess");
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        listView.setSelectionAfterHeaderView();
        updateTitleAlpha(0, false);
    }

    @Override
    public void showEmpty() {
        ThemeLog.debug(TAG, "onLoadError");
        emptyView.setState(2);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        updateTitleAlpha(0, true);
    }

    @Override
    public String getPageName() {
        return "RingtoneSubjectDetail";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }
    

    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Either early return leaves every view and presenter field null, which the lifecycle
        // methods below allow for.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if(CommonUtil.checkAndRequestPermissions(this)) return;
        ThemeAppInitManager.getInstance().initIfNoHomeActivity();
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.subject_detail_layout);
        
        // Must run before loadFromIntent, because pushType and subjectId decide the loading path
        // and the intent keys.
        if(!parseIntent()) {
            ThemeLog.infoAlways(TAG, "onCreate Error: intent is null. ");
            finish();
            return;
        }
        
        // Created before loadFromIntent, which registers the header image with it.
        imageLoader = new ImageAutoReloader(this);
        imageLoader.register();
        imageLoader.setReloadListener(this);
        // actionbar
        actionbarBackground = (ImageView) findViewById(R.id.error_actionbar_bg);
        actionbarLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
        coverView = findViewById(R.id.cover_view);
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setBackground(getResources().getDrawable(R.drawable.nt_back_icon));
        nameView = (TextView) findViewById(R.id.title);
        actionbarLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        nameView.setOnClickListener(this);

        // 135dp of scrolling takes the title bar from transparent to fully opaque.
        headerHeight = CommonUtil.dipToPx(this, 135.0F);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // subjectPresenter is null if the page finished before loadFromIntent created it.
                if(subjectPresenter!=null){
                    ThemeLog.info(TAG, "loadMoreData");
                    subjectPresenter.loadMoreRings();
                }
            }
        });

        pullRefreshListView.setOnScrollListener(loadMoreScrollListener);
        listView = pullRefreshListView.getRefreshableView();
        adapter = new RingAdapter(this);
        // Typed events go to the base-class presenter, while ring actions go to the
        // CustomRingListener set in loadFromIntent.
        adapter.setTypedListener(this.presenter);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        emptyView = (EmptyErrorView) findViewById(R.id.empty_view);
        emptyView.setErrorMargin(getResources().getDimensionPixelSize(R.dimen.nt_210_dp));
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retry does nothing offline; online it repeats the path chosen in loadFromIntent,
                // with refresh standing in for loadRingCollection on the normal path.
                if (!NetworkUtils.isNetworkConnected(RingSubjectDetailActivity.this)) {
                    return;
                }
                if( subjectPresenter!=null ) {
                    if(initFootView()) {
                        subjectPresenter.loadSubjectDetail();
                    } else {
                        subjectPresenter.refresh();
                    }
                }
            }
        });
        listView.setEmptyView(emptyView);

        headerView = LayoutInflater.from(this).inflate(R.layout.subject_deatil_headerview, null);
        descriptionView = (TextView) headerView.findViewById(R.id.subject_description);
        subjectImage = (ImageView) headerView.findViewById(R.id.subject_image);
        // The header takes position 0, which is why hideLoading calls setSelectionAfterHeaderView
        // and getScrollOffset reads the header's top.
        listView.addHeaderView(headerView);
        // This listener forwards state changes to loadMoreScrollListener, so both the title fade
        // and load-more run from it.
        listView.setOnScrollListener(headerScrollListener);
        // Runs last, since loading needs the adapter, header views and imageLoader created above.
        loadFromIntent(getIntent());
    }

    /**
     * Reads the push type, subject id and other extras from the intent.
     * 
     * @return false if there is no intent
     */
    private boolean parseIntent() {
        Intent intent = this.getIntent();
        if( null == intent ) {
            return false;
        }
        this.fromMainSkip = intent.getBooleanExtra("from_main_skip", false);
        // pushType is read before subjectId because initFootView uses it to choose the id key.
        this.pushType = intent.getIntExtra("push_type_subject", -1);

        this.subjectId = intent.getIntExtra((initFootView() ? "push_subject_id" : "subject_id"), -1);
        loadIntentExtras();
        return true;
    }

}
