/*
 * Shows the theme list for one second-level category, chosen by the "ID" intent extra, as a
 * three-column grid inside a pull-to-refresh list that can only be pulled from the end.
 * SecondCategoryPresenter is created in onCreate with that id and loads the first page. It then
 * drives the screen through the RecommendView callbacks: loading, empty and no-data states,
 * further pages, downloaded and in-use theme ids, and a one-time banner header. Reaching the
 * bottom, either by pulling or by a scroll that stops at the end, asks the presenter for the next
 * page until showNoMoreData sets reachedEnd. Banner images are tracked by an ImageAutoReloader
 * that hands failed loads back through onImageUnitsReload; the presenter and the reloader are
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResourceBean;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.presenter.SecondCategoryPresenter;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.adapter.OnlineThemeGridAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.RecommendView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageAutoReloader;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// 二级分类对应的详情列表页
public class SecondCategoryActivity extends
        BaseFragmentActivityBigData<SecondCategoryPresenter> implements
        ImageAutoReloader.ReloadListener, RecommendView {

    /**
     * Reports the outcome of one banner image load to the banner reloader and, on success,
     * replaces the placeholder look with the real picture. It is static and holds the views and
     * the reloader only weakly, so a load still running after the screen is gone does not keep
     * them alive; each callback checks the references before using them.
     */
    private static class BannerImageListener implements ImageLoadingListener {

        private WeakReference<BannerViews> viewsRef;
        private WeakReference<ImageAutoReloader> loaderRef;

        public BannerImageListener(BannerViews views, ImageAutoReloader loader) {
            viewsRef = new WeakReference<BannerViews>(views);
            loaderRef = new WeakReference<ImageAutoReloader>(loader);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap on completion leaves the placeholder cover and title showing, and the
            // block below reports it as a failure.
            if (viewsRef.get() != null && loadedImage != null) {
                viewsRef.get().cover.setVisibility(View.GONE);
                viewsRef.get().title.setVisibility(View.GONE);
                viewsRef.get().image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (loaderRef.get() != null) {
                if (loadedImage != null) {
                    loaderRef.get().updateStatus(imageUri, ImageAutoReloader.LoadStatus.SUCCESS);
                } else {
                    loaderRef.get().updateStatus(imageUri, ImageAutoReloader.LoadStatus.FAILED);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The failure is recorded against the URL, so the reloader can hand this unit back
            // later through onImageUnitsReload.
            if (loaderRef.get() != null) {
                loaderRef.get().updateStatus(imageUri, ImageAutoReloader.LoadStatus.FAILED);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

    }

    /**
     * Groups the three views of one banner tile, so the image listener can hide the cover and
     * title once the picture arrives; showBanners also stores an instance as the tag of that
     * banner's reload unit.
     */
    private class BannerViews {
        ImageView cover;
        TextView title;
        ImageView image;

        public BannerViews(ImageView cover, TextView title, ImageView image) {
            this.cover = cover;
            this.title = title;
            this.image = image;
        }
    }

    private PullToRefreshListView pullRefreshList;
    private EmptyErrorView emptyView;
    private ListView listView;

    private OnlineThemeGridAdapter adapter;
    /**
     * Set by showNoMoreData and never cleared here; once it is true, the scroll listener stops
     * starting loads at the bottom.
     */
    private boolean reachedEnd = false;
    private Toast toast;

    /**
     * Height of the invisible spacer header added in onCreate; it stays 0, so that header takes no
     * space.
     */
    private int headerHeight = 0;

    private ImageAutoReloader bannerLoader;

    private int categoryId;

    /**
     * Cleared by showBottomEmptyView, so that showNoMoreData does not show the bottom line a
     * second time.
     */
    private boolean showBottomEmpty = true;
    private View bottomEmptyView; // 底部分割线

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the spacer header, any banner header and the footer. With a count
            // of 20, totalCount is 19 and the test below passes once position 18 or later is
            // visible.
            int totalCount = view.getCount() - 1;
            int lastVisible = view.getLastVisiblePosition();

            if (lastVisible >= totalCount - 1) {

                // Turns the adapter position into an index among the attached children, which
                // start at the first visible position.
                int childIndex = lastVisible - view.getFirstVisiblePosition();
                View lastChild = ((ListView) view).getChildAt(childIndex);

                if (lastChild != null && !reachedEnd) {
                    // The refreshing state is set only when the last child is fully on screen, the
                    // list has come to rest and no load is already running. This is the same state
                    // a pull from the end produces, and the refresh listener set in onCreate then
                    // calls presenter.loadMore.
                    if (lastChild.getBottom() <= view.getBottom()) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                && !pullRefreshList.isRefreshing()) {
                            pullRefreshList.setState(PullToRefreshBase.State.REFRESHING, true);
                        }
                    }
                }
            }
            // Image loading pauses while the list moves and resumes when it stops, so thumbnails
            // are not fetched for rows that are only scrolled past.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ImageLoaderHelper.getInstance().resume();
            } else {
                ImageLoaderHelper.getInstance().pause();
            }
        }
    };

    /**
     * Read from the "from_main_skip" extra; when it is true, Back opens HomeActivity before this
     * screen closes.
     */
    private boolean fromMainSkip = false;

    protected RelativeLayout titleBar;
    private boolean bannerShown;

    @Override
    public void setDownloadedThemeIds(ArrayList<Integer> ids) {
        adapter.setFavoriteIds(ids);
    }

    @Override
    public void setUsingThemeId(int id) {
        adapter.setSelectedThemeId(id);
    }

    /**
     * Stops the refresh indicator and brings back the list with pull-from-end enabled, undoing any
     * loading or empty state set earlier.
     */
    @Override
    public void finishLoadMore() {
        pullRefreshList.onRefreshComplete();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onImageUnitsReload(List<ImageAutoReloader.ImageUnit> imageUnits) {
        if (imageUnits != null) {
            for (ImageAutoReloader.ImageUnit u : imageUnits) {
                ImageLoaderHelper.getInstance().displayImage(u.url, u.view,
                        new BannerImageListener((BannerViews) u.tag, bannerLoader));
            }
        }
    }

    @Override
    public void loadMoreFailed() {
        // Any toast still showing is cancelled, so repeated failures replace the message instead
        // of stacking copies.
        pullRefreshList.onRefreshComplete();
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(SecondCategoryActivity.this,
                getString(R.string.load_more_toast), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> groups) {
        adapter.setGroups(groups);
    }

    @Override
    public void showNoMoreData() {
        reachedEnd = true;

        // Pulling is disabled so no further loadMore calls can start; the bottom line is shown
        // unless showBottomEmptyView has already shown it.
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (showBottomEmpty && bottomEmptyView != null) {
            bottomEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNoData() {
        listView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(3);

        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showLoading() {
        // The list and the bottom line are hidden while the empty view shows its loading state;
        // pulling stays disabled until hideLoading or finishLoadMore turns pull-from-end back on.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setVisibility(View.GONE);
        emptyView.setState(EmptyErrorView.LOADING);

        if (bottomEmptyView != null) {
            bottomEmptyView.setVisibility(View.GONE);
        }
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
    public void showBottomEmptyView() {
        // Unlike showNoMoreData, this does not check bottomEmptyView for null, so it relies on
        // onCreate having inflated the footer first.
        showBottomEmpty = false;
        bottomEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPageName() {
        return SecondCategoryActivity.class.getSimpleName();
    }

    @Override
    public void onBackPressed() {
        if (fromMainSkip) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_theme_fragment);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = pullRefreshList.getRefreshableView();

        // Three themes per grid row, with the adapter's title row turned off; fromSource,
        // dataTracker and resSetBean are inherited from the base activity.
        adapter = new OnlineThemeGridAdapter(this, 3);
        adapter.setSourceTag(fromSource);
        adapter.setDataTracker(dataTracker);
        adapter.setShowTitleRow(false);
        attachAdapter(adapter);

        String title = null;
        Intent intent = getIntent();

        fromMainSkip = intent.getBooleanExtra("from_main_skip", false);
        title = intent.getStringExtra("TITLE");
        // A missing "ID" extra gives category 0, which is passed to the presenter unchanged.
        categoryId = intent.getIntExtra("ID", 0);

        setTitle(title);

        bannerShown = false;
        // The presenter must exist before the empty view's retry listener or the list's refresh
        // listener can fire, because both call it.
        presenter = new SecondCategoryPresenter(this, this, categoryId, resSetBean);
        presenter.register();
        presenter.registerObservers(this);

        emptyView = (EmptyErrorView) findViewById(R.id.empty_view);
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        titleBar = (RelativeLayout) findViewById(R.id.main_title_bar);
        titleBar.setVisibility(View.GONE);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // A refresh from this view always means loading the next page, because the mode is only
        // ever set to pull from the end or to disabled.
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });
        listView = pullRefreshList.getRefreshableView();

        // Invisible spacer header of headerHeight pixels; it is added first, so it stays above the
        // banner header that showBanners adds later.
        View view = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, headerHeight);

        view.setLayoutParams(params);
        view.setVisibility(View.INVISIBLE);
        listView.addHeaderView(view);

        // 底部分割线
        View footerView = LayoutInflater.from(ThemeApplication.getContext()).inflate(
                R.layout.list_bottom_line_view, null);
        // The footer's bottom line stays hidden until showNoMoreData or showBottomEmptyView
        // reveals it, and showLoading hides it again.
        bottomEmptyView = (View) footerView.findViewById(R.id.bottom_empty_layout);
        bottomEmptyView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        pullRefreshList.setOnScrollListener(scrollListener);
        listView.setAdapter(adapter);

        // Only the request is made here; the results arrive through the RecommendView callbacks
        // above.
        presenter.loadFirstPage();

        // The reloader reports back through onImageUnitsReload on this activity, which retries the
        // banner units it is given.
        bannerLoader = new ImageAutoReloader(this);
        bannerLoader.register();
        bannerLoader.setReloadListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        // The adapter flushes its usage data and the presenter's observers are removed before it
        // unregisters, then the reloader unregisters; all of this happens before the base class
        // tears down.
        if (adapter != null) {
            adapter.flushUsage();
        }
        if (presenter != null) {
            presenter.unregisterObservers(this);
            presenter.unregister();
        }

        if (bannerLoader != null) {
            bannerLoader.unregister();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Banner retries are paused while the screen is hidden and resumed in onResume.
        if (bannerLoader != null) {
            bannerLoader.pause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the presenter again for the theme in use each time the screen comes to the front.
        presenter.loadUsingTheme();

        if (bannerLoader != null) {
            bannerLoader.resume();
        }
    }

    @Override
    public void showBanners(List<ResourceBean> banners) {

        // Only the first call builds the header; later calls return at once, so the banners are
        // never added twice.
        if (bannerShown) {
            return;
        }

        bannerShown = true;

        int viewcount = banners == null ? 0 : banners.size();
        ThemeLog.debug("THEME_CATEGORY", "showCategoryBanner: " + viewcount);

        View headerview = View.inflate(this, R.layout.second_category_banner_layout, null);
        RelativeLayout view = (RelativeLayout) headerview.findViewById(R.id.second_category_layout);

        // id of the last banner added, the label below is placed under it
        int bannerId = 0;
        // Banners fill a two-column grid. With 2 or 3 items only the first 2 are shown, with 4 or
        // more the first 4, and with fewer than 2 none are shown, only the label below.
        if (banners != null && banners.size() >= 2) {
            int index = banners.size() >= 4 ? 4 : 2;
            // 保存各个banner的id
            int[] ids = new int[4];
            for (int i = 0; i < index; i++) {

                ThemeDataTypes.AdItemType type = banners.get(i).getResourceKind();
                String title = null;
                String url = null;
                Object obj = banners.get(i).getPayload();

                boolean canClick = false;

                // BANNER items carry a ResSetDataBean and open a theme detail only when they link
                // to the detail of a theme. Every other kind is read as a subject, and its tile
                // does nothing when clicked.
                if (type == ThemeDataTypes.AdItemType.BANNER) {
                    ResSetDataBean payload = (ResSetDataBean) obj;
                    title = payload.getResSetName();
                    url = payload.getThumbUrl();

                    ThemeDataTypes.ResourceLinkType resSetCat = payload.getResSetCategory();
                    ThemeDataTypes.ResourceType resType = payload.getResType();

                    if (resSetCat == ThemeDataTypes.ResourceLinkType.DETAIL
                            && resType == ThemeDataTypes.ResourceType.THEME) {
                        canClick = true;
                    }
                } else { // 专题
                    SubjectDetailModel payload = (SubjectDetailModel) obj;
                    title = payload.getSubject().getTitle();
                    url = payload.getSubject().getUrl();
                }

                ThemeLog.debug("THEME_CATEGORY", "index = " + i + "; title = " + title
                        + "; url = " + url);

                // The fresh id serves the RelativeLayout rules. After the loop, bannerId holds the
                // last tile's id: index 3 when four tiles are shown, or index 1 when two are.
                bannerId = View.generateViewId();
                ids[i] = bannerId;

                View bannerView = View.inflate(this, R.layout.second_category_banner, null);
                // Copied to a final local so the click listener can read it; the listener casts
                // obj again when clicked, which relies on canClick being true only for
                // ResSetDataBean payloads.
                final boolean clickable = canClick;
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到具体的Detail
                        if (clickable) {
                            ResSetDataBean payload = (ResSetDataBean) obj;
                            WebThemeModel model = (WebThemeModel) payload.getExtra();
                            ThemeBean bean = model.getThemeVersion();
                            CommonUtil.startThemeDetailWithSource(
                                    SecondCategoryActivity.this, bean,
                                    bean.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE,
                                    fromSource);
                        }
                    }
                });
                bannerView.setId(bannerId);
                TextView text = (TextView) bannerView.findViewById(R.id.second_category_banner_title);
                text.setText(title);
                ImageView image = (ImageView) bannerView.findViewById(R.id.second_category_banner_image);

                ImageView imageCover = (ImageView) bannerView
                        .findViewById(R.id.second_category_banner_image_cover);
                // An empty or malformed URL leaves the built-in theme icon centred, with the cover
                // and title visible. A valid URL is first registered with the reloader, so a
                // failed load can be retried, and then loaded.
                if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    imageCover.setVisibility(View.VISIBLE);
                    text.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.theme_icon);
                } else {

                    BannerViews views = new BannerViews(imageCover, text, image);

                    bannerLoader.addImageUnit(url, views, image);
                    ImageLoaderHelper.getInstance().displayImage(
                            url,
                            image,
                            new BannerImageListener(views, bannerLoader));

                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (getResources().getDimension(R.dimen.nt_165_dp)),
                        (int) (getResources().getDimension(R.dimen.nt_97_dp)));
                // Tile 0 keeps the default top-left place; 1 goes top-right, 2 goes below 0 on the
                // left, and 3 goes below 1 on the right, each second-row tile spaced by nt_5_dp
                // from the row above.
                if (i == 1) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (i == 2) {
                    params.addRule(RelativeLayout.BELOW, ids[i - 2]);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    int nt_5_dp = (int) (getResources().getDimension(R.dimen.nt_5_dp));
                    params.topMargin = nt_5_dp;
                } else if (i == 3) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.BELOW, ids[i - 2]);
                    int nt_5_dp = (int) (getResources().getDimension(R.dimen.nt_5_dp));
                    params.topMargin = nt_5_dp;
                }
                bannerView.setLayoutParams(params);
                view.addView(bannerView);
            }
        }

        TextView recomand = new TextView(this);

        recomand.setText(getResources().getString(R.string.best_recomand));
        recomand.setTextColor(getResources().getColor(R.color.nt_black_57));
        recomand.setTextSize(14.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // When banners are shown, the label sits under the last tile, which is in the bottom row;
        // otherwise it sits at the top with the smaller margin.
        if (banners != null && banners.size() >= 2) {
            params.addRule(RelativeLayout.BELOW, bannerId);
            int nt_17_dp = (int) (getResources().getDimension(R.dimen.nt_17_dp));
            params.topMargin = nt_17_dp;
        } else {
            int nt_5_dp = (int) (getResources().getDimension(R.dimen.nt_5_dp));
            params.topMargin = nt_5_dp;
        }
        int nt_9_dp = (int) (getResources().getDimension(R.dimen.nt_9_dp));
        params.bottomMargin = nt_9_dp;
        recomand.setLayoutParams(params);
        view.addView(recomand);

        // Added after the spacer header, so the banners appear below it and above the themes.
        listView.addHeaderView(headerview);
    }
}
