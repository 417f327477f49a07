/*
 * Shows a full-screen, swipeable pager of wallpapers with an overlay cover view of buttons and
 * bars. The wallpapers are either local files or online wallpapers identified by id. Setup reads
 * the launch intent into fields and builds a local or online adapter. A presenter then reports
 * data, tone and download progress per page, and the cover is updated only for the page on screen.
 * Near the end of the loaded ids, a WallpaperDetailManager fetches another page.
 * WallpaperIdsCallback trims any partial page, appends the new ids and recomputes hasMore from the
 * reported total. Button actions go to the fragment the adapter last reported as primary.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.presenter.WallpaperDetailPresenter;
import cn.dradaria.thememanager.ui.adapter.BaseWallpaperDetailAdapter;
import cn.dradaria.thememanager.ui.fragment.WallpaperDetailFragment;
import cn.dradaria.thememanager.ui.view.CustomViewPager;
import cn.dradaria.thememanager.ui.view.LocalWallpaperDetailAdapter;
import cn.dradaria.thememanager.ui.view.NewbieGuideView;
import cn.dradaria.thememanager.ui.view.OnLineWallpaperDetailAdapter;
import cn.dradaria.thememanager.ui.view.WallpaperDetailCoverView;
import cn.dradaria.thememanager.ui.viewinterface.ChangeView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.thememanager.util.WallpaperUtil;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDetailActivity extends FragmentActivity implements View.OnSystemUiVisibilityChangeListener,
        WallpaperDetailPresenter.RefreshListener, BaseWallpaperDetailAdapter.PrimaryItemListener,
        WallpaperDetailFragment.WallpaperDetailListener, NewbieGuideView.GuideListener,
        WallpaperDetailCoverView.ButtonClickListener, WallpaperDetailCoverView.NavigationListener, ChangeView {

    private static final String TAG = "WallpaperDetailActivity";

    private CustomViewPager viewPager;
    private WallpaperDetailCoverView coverView;
    private BaseWallpaperDetailAdapter adapter;
    private List<LocalWallpaper> localWallpapers;
    /**
     * Ids of online wallpapers. This list is given to the online adapter at creation and is later
     * changed in place before notifyDataSetChanged is called. It starts with the intent's ids and
     * grows page by page.
     */
    private List<Integer> wallpaperIds = new ArrayList<Integer>();
    private WallpaperDetailManager wallpaperLoader;
    WallpaperDetailEntity detailData;
    private WallpaperDetailFragment currentFragment;
    /**
     * Index of the page on screen. Page selection and the primary-item callback both set it.
     * Presenter callbacks compare their page number against it so that updates for off-screen
     * pages are dropped.
     */
    private int currentIndex;
    private int rankType;
    /**
     * Whether another page of ids may be fetched. isValidData sets it first, and each successful
     * load recomputes it against the server total.
     */
    private boolean hasMore = true;
    private String searchKeyWord;
    private int fromType = 0;
    private String intentFrom;
    /**
     * -1 means the intent carried no source position.
     */
    private int intentFromPosition = -1;
    private ResSetInfoBean resSetBean;
    private Context context;
    /**
     * Stays ONLINE_SINGLE until the intent is read. It chooses the local or online adapter, the
     * page name for statistics and whether prefetching happens.
     */
    private WallpaperDetailManager.DataType dataType = WallpaperDetailManager.DataType.ONLINE_SINGLE;
    /**
     * When true, back also sends the user to the home screen before the activity finishes.
     */
    private boolean fromMainSkip = false;

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        ThemeLog.info(TAG, "onSystemUiVisibilityChange -- arg0 = " + visibility);
        // The visibility value equals SYSTEM_UI_FLAG_VISIBLE only when every system-UI flag is
        // cleared. So the cover bars come back only once the system bars are fully shown again.
        if (coverView != null && visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            coverView.showBars();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_wallpaper_detail);
        // initViews reads the intent first and may call finish. The presenter below is still
        // created and registered in that case, and onDestroy unregisters it.
        initViews();
        dataManager = new WallpaperDetailPresenter(this);
        dataManager.register();
        // Routes the presenter's data, tone and progress callbacks to the methods below.
        dataManager.setListener(this);
        // Lets onSystemUiVisibilityChange restore the cover bars after onNavigationHidden hides
        // the system bars.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name follows dataType, so local and online detail screens are counted
        // separately. onPause must use the same name to close the page.
        StatisticsHelper.onPageStart(!WallpaperUtil.isLocalSource(dataType) ? "OnlineWallpaperDetail" : "LocalWallpaperDetail");
        StatisticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.onPageEnd(!WallpaperUtil.isLocalSource(dataType) ? "OnlineWallpaperDetail" : "LocalWallpaperDetail");
        StatisticsHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Each of the null checks below covers the case where initViews returned early and those
        // objects were never created.
        ImageLoaderHelper.getInstance().clearMemoryCache();
        ActivityStack.getInstance().pop(this);
        if (coverView != null) {
            coverView.clearPreview();
        }
        if (dataManager != null) {
            dataManager.unregister();
        }
        if (wallpaperLoader != null) {
            wallpaperLoader.release();
        }
        super.onDestroy();
    }

    /**
     * Returns false and finishes when the intent or its "data" entity is missing, so initViews
     * stops before touching any views.
     */
    private boolean initFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        detailData = (WallpaperDetailEntity) intent.getSerializableExtra("data");
        if (detailData == null) {
            finish();
            return false;
        }
        fromMainSkip = intent.getBooleanExtra("from_main_skip", false);
        intentFrom = intent.getStringExtra("intent_from");
        intentFromPosition = intent.getIntExtra("intent_from_position", -1);
        resSetBean = (ResSetInfoBean) intent.getSerializableExtra("intent_res_set_bean");
        rankType = detailData.getRankType();
        dataType = detailData.getDataType();
        // Decides whether this entity can load further pages at all. For example, single and local
        // sources start with hasMore false.
        hasMore = isValidData(detailData);
        localWallpapers = detailData.getLocalWallpapers();
        fromType = detailData.getFromType();
        searchKeyWord = detailData.getSearchKeyWord();
        // A single online wallpaper always opens at page 0, whatever index the entity stores.
        currentIndex = dataType == WallpaperDetailManager.DataType.ONLINE_SINGLE ? 0 : detailData.getCurrentIndex();
        // A null id list leaves wallpaperIds empty, and the first pages then come from
        // prefetchIfNeeded.
        if (detailData.getWallpaperIds() != null) {
            wallpaperIds.addAll(detailData.getWallpaperIds());
            ThemeLog.info(TAG, "mWallpaperIds.size = " + wallpaperIds.size());
        }
        wallpaperLoader = new WallpaperDetailManager(new WallpaperIdsCallback(), detailData);
        BigDataReporter.checkAndReportDetailExposure(intent, detailData);
        return true;
    }

    /**
     * Returns false for a category with id 0, for either subject type with id 0, for ONLINE_SINGLE
     * and for LOCAL. The rank types return true. Any type without a case, such as FAVORITE, falls
     * through and also returns true.
     */
    private boolean isValidData(WallpaperDetailEntity detailData) {
        if (detailData == null) {
            finish();
            return false;
        }
        switch (detailData.getDataType()) {
            case CATEGORY:
                if (detailData.getCategoryId() == 0) {
                    return false;
                }
                break;
            case RANK_HOT:
            case RANK_NEW:
                break;
            case SUBJECT:
            case SUBJECT_LIST:
                if (detailData.getSubjectId() == 0) {
                    ThemeLog.info(TAG, "SUBJECT_LIST 0 == id");
                    return false;
                }
                break;
            case ONLINE_SINGLE:
                ThemeLog.info(TAG, "ONLINE_SINGLE");
                return false;
            case LOCAL:
                return false;
        }
        return true;
    }

    private void initViews() {
        if (!initFromIntent()) {
            return;
        }
        viewPager = (CustomViewPager)findViewById(R.id.view_pager);
        coverView = (WallpaperDetailCoverView)findViewById(R.id.cover_view);
        // Local sources page over the local wallpaper list. Online sources page over wallpaperIds
        // and also get the category and search keyword.
        if(WallpaperUtil.isLocalSource(dataType)) {
            adapter = new LocalWallpaperDetailAdapter(getSupportFragmentManager(), localWallpapers, detailData);
        } else {
            adapter = new OnLineWallpaperDetailAdapter(getSupportFragmentManager(), wallpaperIds, detailData);
            ((OnLineWallpaperDetailAdapter)adapter).setCategory(fromType);
            ((OnLineWallpaperDetailAdapter)adapter).setTitle(searchKeyWord);
        }
        adapter.setDataType(dataType);
        adapter.setPrimaryItemListener(this);
        viewPager.setAdapter(adapter);
        // The page-change listener is added only after this call, so the initial position does not
        // trigger a load. The explicit prefetch below covers the starting page instead.
        viewPager.setCurrentItem(currentIndex);
        // Keeps two pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(2);
        coverView.setOnButtonClickListener(this);
        coverView.setOnNavigationListener(this);
        coverView.setIsFromLocal(WallpaperUtil.isLocalSource(dataType));
        prefetchIfNeeded(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ThemeLog.info(TAG, "onPageSelected position = " + position);
                currentIndex = position;
                ThemeLog.info(TAG, "onPageSelected hasMore = " + hasMore + ", size = "
                        + wallpaperIds.size());
                // Loads once the selected page is within the last three ids. For example, with 30
                // ids, positions 27 to 29 fetch more. Lists shorter than three never load from
                // here; only the initial prefetch can fill them.
                if (wallpaperLoader != null && hasMore && wallpaperIds.size() >= 3 && position >= (wallpaperIds.size() - 3)) {
                    ThemeLog.info(TAG, "onPageSelected getNextData");
                    loadNextData();
                }
            }

        });
    }

    /**
     * Presenter that reports per-page data back through the RefreshListener methods. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private WallpaperDetailPresenter dataManager;

    @Override
    public void onDataReady(int pageNum, String sourceName, boolean isFavorite) {
        ThemeLog.info(TAG, "onRefreshViewByData cur = " + currentIndex
                + "index = " + pageNum);
        if (coverView != null && currentIndex == pageNum) {
            ThemeLog.info(TAG, "onRefreshViewByData");
            coverView.setSourceText(sourceName);
            coverView.setFavorite(isFavorite);
            coverView.setSingleButtonApply(currentFragment.checkLocalResource(localWallpapers));
        } else {
            ThemeLog.infoAlways(TAG, "onRefreshViewByData coverView is null or not currentFragment");
        }
    }

    @Override
    public void onToneChanged(int pageNum, WallpaperUtil.WallpaperTone tone) {
        ThemeLog.info(TAG, "onRefreshViewByImage coverView is null or not currentFragment");
        if (coverView != null && currentIndex == pageNum) {
            coverView.setColorTone(tone);
        } else {
            ThemeLog.infoAlways(TAG, "onRefreshViewByImage coverView is null or not currentFragment");
        }
    }

    @Override
    public void onProgress(int pageNum, int progress) {
        ThemeLog.info(TAG, "onDownloadStatusChange index = " + pageNum + ", current = " + currentIndex);
        if (currentIndex == pageNum && coverView != null) {
            coverView.refreshSingleButton(progress);
        } else {
            ThemeLog.infoAlways(TAG, "onDownloadStatusChange not curIndex or null is mCoverView");
        }
    }

    @Override
    public void onPrimaryItemChanged(WallpaperDetailFragment primaryItem, int position) {
        ThemeLog.info(TAG, "onItemSelected f = " + primaryItem);
        this.currentFragment = primaryItem;
        currentIndex = position;
        refreshCoverView(position);
    }

    private class WallpaperIdsCallback implements WallpaperDetailManager.Callback {

        @Override
        public void onSuccess(List<Integer> ids, int rankType, int total) {
            if (ids == null) {
                return;
            }
            ThemeLog.info(TAG, " ids size = " + ids.size() + ", hasMore = " + hasMore);
            // Rounds the current count down to whole pages. For example, with page size 20 and 45
            // ids, realSize is 40, so ids 40 to 44 are removed before the new page is appended.
            int realSize = wallpaperIds.size() / WallpaperDetailManager.getPageSize() * WallpaperDetailManager.getPageSize();
            ThemeLog.info(TAG, " realSize = " + realSize);
            removeListLastItems(realSize);
            wallpaperIds.addAll(ids);
            ThemeLog.info(TAG, " total = " + total + ", curSize = " + wallpaperIds.size());
            // More may be fetched while fewer ids are held than the server total. For example, 60
            // of 60 sets hasMore to false.
            hasMore = wallpaperIds.size() < total;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure() {

        }

    }

    /**
     * Deletes from the end down to firstIndex, going backwards so that the remaining indexes stay
     * valid. A firstIndex at or above the size removes nothing.
     */
    private void removeListLastItems(int firstIndex) {
        int size = wallpaperIds.size();
        if (wallpaperIds.isEmpty()) {
            return;
        }
        if (size > firstIndex) {
            ThemeLog.info(TAG, "removeListLastItems");
            for (int i = (size - 1); i >= firstIndex; i--) {
                ThemeLog.info(TAG, "removeListLastItems1");
                wallpaperIds.remove(i);
            }
        }
    }

    private void prefetchIfNeeded(int position) {
        // Local sources and a single online wallpaper have no further pages to fetch.
        if (WallpaperUtil.isLocalSource(dataType) || dataType == WallpaperDetailManager.DataType.ONLINE_SINGLE) {
            return;
        }
        // For example, with 10 ids, positions 8 and 9 load. With an empty list, any position from
        // 0 up loads.
        int size = wallpaperIds != null ? wallpaperIds.size() : 0;
        // load more once the position is within the last three items
        if (hasMore && position > (size - 3)) {
            loadNextData();
        }
    }

    /**
     * 左右滑动为用户不断进入新的data请求数据
     */
    private void loadNextData() {
        // Favorites need a logged-in user. Without one, a login is started and nothing is loaded
        // until a later swipe or prefetch calls this again. Every load passes the intent's source,
        // position and resource set.
        ThemeLog.info(TAG, "getNextData");
        if (WallpaperDetailManager.DataType.FAVORITE == dataType) {
            if (!AccountManager.getInstance().isUserFlagSet()) {
                AccountManager.getInstance().login(this, "0", "4");
                return;
            }
            wallpaperLoader.loadNextPage(intentFrom, intentFromPosition, resSetBean);
        } else {
            wallpaperLoader.loadNextPage(intentFrom, intentFromPosition, resSetBean);
        }
    }

    @Override
    public void onRefresh() {
        // A value of 1 in the global setting means the navigation keys are shown. A missing
        // setting reads as 0, so the keys are treated as hidden.
        boolean navigationKeyShow = (Settings.Global.getInt(context.getContentResolver(), "system_keys_navigationbar", 0) == 1);
        ThemeLog.debug(TAG, "navigationKeyChange -- keyShow = " + navigationKeyShow);
        if (coverView != null) {
            coverView.setNavigationBarVisible(navigationKeyShow);
        }
    }

    @Override
    public void onModuleAction(NewbieGuideView.GuideModule guideModule, int anchorIndex) {
        // Only anchor index 8 sets the WALLPAPER guide preference to false; other anchors change
        // nothing.
        if (anchorIndex == 8) {
            ThemePreferences.getInstance().putBoolean(NewbieGuideView.GuideModule.WALLPAPER.name(), false);
        }
    }

    private void refreshCoverView(int position) {
        // Skips the refresh when the position no longer matches the current fragment's own index,
        // for example after a fast swipe.
        if (coverView == null || currentFragment == null || position != currentFragment.getIndex()) {
            ThemeLog.infoAlways(TAG, "refreshCoverView exception");
            return;
        }
        ThemeLog.info(TAG, "refreshCoverView");
        currentFragment.setRank(rankType);
        // Source, favorite and apply state come from the fragment only for online pages whose data
        // has already loaded.
        if (currentFragment.isDataLoaded() && !WallpaperUtil.isLocalSource(dataType)) {
            ThemeLog.info(TAG, "refreshCoverView1");
            coverView.setSourceText(currentFragment.getSourceText());
            coverView.setFavorite(currentFragment.isDownloading());
            coverView.setSingleButtonApply(currentFragment.checkLocalResource(localWallpapers));
        }
        // The tone is set only once the fragment has finished loading its image.
        if (currentFragment.isLoadComplete()) {
            coverView.setColorTone(currentFragment.getTone());
        }
    }

    @Override
    public void setLocalWallpapers(List<LocalWallpaper> localWallpaper) {
        if (localWallpaper == null) {
            return;
        }
        ThemeLog.info(TAG, "onGetAllLocalData success");
        localWallpapers = localWallpaper;
        WallpaperUtil.isLocalSource(dataType);
    }

    @Override
    public void onFavoriteChange(boolean isFavorite) {
        // Pushes the fragment's new favorite state to the cover.
        if (coverView != null) {
            coverView.updateFavorite(isFavorite);
        }
    }

    @Override
    public void onScreenClick() {
        // Taps on the wallpaper show or hide the cover bars.
        if (coverView != null) {
            coverView.toggleBars();
        }
    }

    @Override
    public void onNavigationHidden() {
        ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThemeLog.debug(TAG, "onActivityResult requestCode=" + requestCode + "; resultCode=" + resultCode);
        // Request code 10000 triggers an automatic account login whatever the result code is.
        if (requestCode == 10000) {
            ThemeLog.infoAlways(TAG, "onActivityResult checkSystemAccountStatus");
            AccountManager.getInstance().autoLogin();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (fromMainSkip) {
            CommonUtil.goHome(this);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("start_home_page", false)) {
            CommonUtil.backToHome(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(WallpaperDetailCoverView.ButtonAction action) {
        if (currentFragment == null) {
            ThemeLog.infoAlways(TAG, "onClick current fragment is null");
            return;
        }
        // Back works at any time. Every other action is ignored until the current fragment has
        // finished loading.
        if (WallpaperDetailCoverView.ButtonAction.BACK != action && !currentFragment.isLoadComplete()) {
            ThemeLog.info(TAG, "onClick: not back button current fragment is not finish load");
            return;
        }
        switch (action) {
            case BACK:
                ThemeLog.info(TAG, "click back");
                onBackPressed();
                break;
            case FAV:
                ThemeLog.info(TAG, "click fav");
                currentFragment.cancelLoad();
                break;
            case DOWNLOAD:
                ThemeLog.info(TAG, "click download");
                if (currentFragment != null) {
                    currentFragment.stopLoad();
                }
                break;
            case APPLY:
                ThemeLog.info(TAG, "click apply");
                showSetWallpaperDialog();
                break;
            case PREVIEW_LOCK_SCREEN:
                ThemeLog.info(TAG, "onClick: lock screen");
                coverView.setPreviewState(WallpaperDetailCoverView.PreviewState.LOCK_SCREEN);
                break;
            case PREVIEW_DESKTOP:
                ThemeLog.info(TAG, "onClick: desktop");
                coverView.setPreviewState(WallpaperDetailCoverView.PreviewState.DESKTOP);
                break;
            default:
                break;
        }


    }

    private void showSetWallpaperDialog() {
        // Rows and values line up by position: "both" passes 2, "wallpaper" passes 1 and "lock
        // screen" passes 0 to applyWallpaper.
        String[] itemsArr = new String[]{getString(R.string.set_both), getString(R.string.set_wallpaper), getString(R.string.set_lock_screen)};
        final int[] whichArr = new int[]{2, 1, 0};
        DialogUtil.showItemsDialog(this, itemsArr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fragment is read when the row is tapped, so the choice applies to whichever
                // page is current at that moment.
                if (currentFragment != null) {
                    currentFragment.applyWallpaper(whichArr[which]);
                }
            }
        }, R.string.wallpaper_cancel, null);
    }

}
