/*
 * Drives a paged theme grid. It sends network queries whose results come back as event-bus posts,
 * merges each page into a map keyed by theme version ID, and gives the view one group holding the
 * merged list. loadType picks the query: 1 calls querySameDesignerThemeList, 2 calls
 * queryRelatedRecommendThemeList for the first page only, and any other value calls
 * getThemeListBySubjectID. After each shown page, the next page is preloaded without being shown,
 * so loadMoreData can show it at once; with no preload waiting, it fetches over the network
 * instead. register must run before any load so results are received, and two content observers
 * reload downloaded IDs and update info when the theme database changes.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.abtest.AbTestManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.SubjectDetailActivity;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.fragment.MoreRecommendedFragment;
import cn.dradaria.thememanager.ui.viewinterface.RankView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MoreRecommendedPresenter implements Presenter {
    /**
     * Combined with toString() it forms the request key passed to every query, so unregister can
     * cancel all of this instance's requests in one call.
     */
    public static final String TAG = "ap";
    private RankView view;
    private Context context;
    private int categoryId;
    private final ResSetInfoBean resSetInfo;
    private final String sourceTag;
    private int sourceType;
    public int pageSize = 12;
    /**
     * Flat list given to the view. It is rebuilt in place from webThemes, so every group item sent
     * out shares this same instance.
     */
    private ArrayList<Object> themeList = new ArrayList<>();
    /**
     * Last page merged into the grid, starting at 1. Preload and load-more requests always ask for
     * page + 1, and it advances only when a further page is actually merged.
     */
    private int page = 1;
    /**
     * Set only when loadMoreData goes to the network; it tells onGetMoreWebThemeCollection to
     * advance page.
     */
    private boolean isLoadingMore = false;
    /**
     * The shorter constructor passes -1, which falls through to the subject-ID query in
     * loadWebThemes.
     */
    private int loadType = -1;
    /**
     * Every theme shown so far, keyed by theme version ID. Insertion order keeps grid order, and a
     * repeated ID replaces its value but keeps its first position, so overlapping pages do not
     * duplicate entries.
     */
    private LinkedHashMap<Integer, Object> webThemes = new LinkedHashMap<>();
    /**
     * Server-reported total, refreshed by every page or preload result. It starts at 0, so
     * isAllLoaded returns true until a result arrives.
     */
    private int totalCount;
    private ArrayList<Integer> downloadedThemeIds = new ArrayList<>();

    /**
     * Both observers get onChange on the main thread through a main-looper Handler, and they hold
     * the presenter only weakly.
     */
    private ThemeProviderObserver themeProviderObserver = new ThemeProviderObserver(new Handler(Looper.getMainLooper()), this);
    private DownloadedThemesObserver downloadedThemesObserver = new DownloadedThemesObserver(new Handler(Looper.getMainLooper()), this);

    /**
     * Next page fetched ahead of time. When it is empty, no preload is waiting and loadMoreData
     * must go to the network.
     */
    private LinkedHashMap<Integer, Object> preloadedThemes = new LinkedHashMap<>();

    public MoreRecommendedPresenter(Context context, RankView bf, int loadType, int categoryId,
            String sourceTag, int sourceType, ResSetInfoBean resSetInfo) {
        this.view = bf;
        this.context = context;
        this.categoryId = categoryId;
        this.loadType = loadType;
        this.sourceTag = sourceTag;
        this.sourceType = sourceType;
        this.resSetInfo = resSetInfo;
        // A subject detail screen asks for 100 items per page instead of 12.
        if (context instanceof SubjectDetailActivity) {
            pageSize = 100;
        }
        ThemeLog.debug(TAG, "pageSize = " + pageSize);
    }

    public MoreRecommendedPresenter(Context context, RankView bf, int categoryId, String sourceTag,
            int sourceType, ResSetInfoBean resSetInfo) {
        this(context, bf, -1, categoryId, sourceTag, sourceType, resSetInfo);
    }

    /**
     * The tag decides which subscriber gets the result: first page, load-more or preload. TAG +
     * toString() is the cancellation key. With loadType 2, any tag other than the first-page one
     * shows no more data instead of querying, so related recommendations never page.
     */
    private void loadWebThemes(String tag, int page) {
        if (loadType == 1) {
            WebThemeCollection.querySameDesignerThemeList(categoryId, 0, page, pageSize, tag, TAG
                    + toString(), resSetInfo, new ResWhereBean(sourceTag, sourceType));
        } else if (loadType == 2) {
            // Related recommendations are only requested for the first page
            if (new String("MoreRecommendedPresenterGetWebThemeCollection" + toString())
                    .equals(tag)) {
                WebThemeCollection.queryRelatedRecommendThemeList(categoryId, 0, page, pageSize,
                        tag, TAG + toString(), resSetInfo, new ResWhereBean(sourceTag, sourceType));
            } else {
                view.showNoMoreData();
            }
        } else {
            WebThemeCollection.getThemeListBySubjectID(tag, page, pageSize, categoryId, "", 0, TAG
                    + toString(), sourceTag, sourceType);
        }
    }

    /**
     * Example: with totalCount 30 and pageSize 12, counts of 12 and 24 return false and trigger
     * another preload, while 30 returns true.
     */
    private boolean isAllLoaded(int count) {
        return count >= totalCount;
    }

    public void setView(RankView view) {
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Pair with unregisterObservers on the same context. notifyForDescendants is true, so changes
     * anywhere under either URI reach the observers.
     */
    public void registerObservers(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.themeInfosUri), true,
                downloadedThemesObserver);
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.updateInfosUri), true,
                themeProviderObserver);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels all in-flight queries issued with this instance's request key.
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    public void unregisterObservers(Context context) {
        context.getContentResolver().unregisterContentObserver(downloadedThemesObserver);
        context.getContentResolver().unregisterContentObserver(themeProviderObserver);
    }

    /**
     * The result arrives in onGetUsingThemeId.
     */
    public void loadUsingTheme() {
        LocalTheme.getWebUsingTheme("MoreRecommendedPresenter_GET_ISUSING_THEME"
                + MoreRecommendedPresenter.this.toString());
    }

    /**
     * onGetSubjectDetail shows the subject header and then calls loadThemes, so the theme list is
     * requested only after a subject has been received.
     */
    public void loadSubjectDetail() {
        view.showLoading();
        SubjectDetailModel.fetchSubjectDetail("MoreRecommendedPresenterGetSubjectDetail"
                + MoreRecommendedPresenter.this.toString(), categoryId, TAG + toString(), sourceTag);
    }

    /**
     * Requests the current page and the downloaded theme IDs side by side; their results arrive
     * independently in onGetWebThemeCollection and onGetDownloadedOnlineThemes.
     */
    public void loadThemes() {
        view.showLoading();
        loadWebThemes("MoreRecommendedPresenterGetWebThemeCollection"
                + MoreRecommendedPresenter.this.toString(), this.page);
        LocalThemeCollection.loadThemeList("MoreRecommendedPresenterGetDownloadedOnlineThemes"
                + MoreRecommendedPresenter.this.toString());
    }

    /**
     * page is not reset and merged items stay in webThemes, so the grid only changes if the reload
     * brings an ID not yet shown.
     */
    public void refresh() {
        loadThemes();
    }

    // Shows the preloaded page if there is one, otherwise loads the next page from the network.
    public void loadMoreData() {
        ThemeLog.debug(TAG, "loadMoreData");
        if (preloadedThemes.size() <= 0) {
            ThemeLog.debug(TAG, "LoadMore Page From NetWork");
            preloadedThemes.clear();
            // Marks a user-driven network load so the result handler advances page.
            this.isLoadingMore = true;
            loadWebThemes("MoreRecommendedPresenterGetMoreWebThemeCollection"
                    + MoreRecommendedPresenter.this.toString(), page + 1);
        } else {
            // The thread only posts back to the main looper, so the merge runs on the main thread,
            // the same thread as the subscribers that also touch webThemes and preloadedThemes.
            new Thread(new Runnable() {
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The preloaded page becomes the current one: for example, page 1 with
                            // page 2 preloaded becomes page 2, and the next preload asks for page
                            // 3.
                            page++;
                            for (Integer id : preloadedThemes.keySet()) {
                                webThemes.put(id, preloadedThemes.get(id));
                            }
                            preloadedThemes.clear();
                            ArrayList<GridExpandableAdapter.GroupItem> group_data = new ArrayList<GridExpandableAdapter.GroupItem>();
                            GridExpandableAdapter.GroupItem i = new GridExpandableAdapter.GroupItem();
                            i.title = context.getResources().getString(R.string.more_recommended_title);
                            themeList.clear();
                            for (Integer id : webThemes.keySet()) {
                                themeList.add(webThemes.get(id));
                            }
                            i.items = themeList;
                            group_data.add(i);
                            view.finishLoadMore();
                            view.setDialGroups(group_data);

                            if (isAllLoaded(themeList.size())) {
                                view.showEndOfList();
                            } else {
                                loadWebThemes(
                                        "MoreRecommendedPresenterPRELOAD_MORE_WEBTHEME_COLLECTION"
                                                + MoreRecommendedPresenter.this.toString(), page + 1);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Subscriber(tag = "MoreRecommendedPresenterGetDownloadedOnlineThemes", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadedOnlineThemes(LocalThemeCollection collection) {
        // A missing result keeps the previous downloaded IDs and sends nothing to the view. An
        // empty result clears them.
        if (null == collection || collection.getDataCollection() == null) {
            return;
        }
        downloadedThemeIds.clear();
        for (LocalTheme localTheme : collection.getDataCollection()) {
            if (localTheme != null) {
                // Null entries are skipped.
                downloadedThemeIds.add(localTheme.getThemeId());
            }
        }
        view.setDownloadedThemeIds(downloadedThemeIds);
    }

    /**
     * Handles a page that loadMoreData fetched over the network. A missing or empty result ends
     * paging with showNoMoreData. Otherwise the page is merged as on the first load, page advances
     * only if isLoadingMore was set, and the next page is preloaded unless the total has been
     * reached.
     */
    @Subscriber(tag = "MoreRecommendedPresenterGetMoreWebThemeCollection", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetMoreWebThemeCollection(WebThemeCollection collection) {
        if (null == collection || null == collection.getDataCollection()
                || collection.getDataCollection().size() <= 0) {
            if (isLoadingMore) {
                isLoadingMore = false;
            }
            view.showNoMoreData();
            return;
        }
        ArrayList<GridExpandableAdapter.GroupItem> group_data = new ArrayList<GridExpandableAdapter.GroupItem>();
        GridExpandableAdapter.GroupItem i = new GridExpandableAdapter.GroupItem();
        this.totalCount = collection.getTotal();
        ArrayList<WebThemeModel> themes = (ArrayList<WebThemeModel>) collection.getDataCollection();
        // hasNew is judged against this snapshot of the IDs that were already shown before this
        // page.
        LinkedHashMap<Integer, Object> oldThemes = new LinkedHashMap<>();
        oldThemes.putAll(webThemes);
        boolean hasNew = false;
        for (WebThemeModel theme : themes) {
            // Themes with no version object or no version value are dropped, and resSetInfo is
            // attached to each theme that is kept.
            if (theme != null && theme.getThemeVersion() != null && theme.getThemeVersion().getVersion() != null) {
                if (resSetInfo != null) {
                    theme.getThemeVersion().setResSetInfoBean(resSetInfo);
                }
                if (oldThemes.get(theme.getThemeVersion().getID()) == null) {
                    hasNew = true;
                }
                webThemes.put(theme.getThemeVersion().getID(), theme);
            }
        }
        view.finishLoadMore();
        // If the page only repeats known IDs, the view is not refreshed, even though the stored
        // values for those IDs were replaced.
        if (hasNew) {
            themeList.clear();
            for (Integer id : webThemes.keySet()) {
                themeList.add(webThemes.get(id));
            }
            i.items = themeList;
            group_data.add(i);
            view.setDialGroups(group_data);
        }

        if (isLoadingMore) {
            isLoadingMore = false;
            page++;
        }
        if (isAllLoaded(themeList.size())) {
            view.showEndOfList();
        } else {
            loadWebThemes("MoreRecommendedPresenterPRELOAD_MORE_WEBTHEME_COLLECTION"
                    + MoreRecommendedPresenter.this.toString(), page + 1);
        }
    }

    /**
     * Shares its tag with onGetSubjectDetailError. The event bus delivers a post to the subscriber
     * whose parameter type matches, so a SubjectDetailModel comes here and a ResultCode goes to
     * the error handler.
     */
    @Subscriber(tag = "MoreRecommendedPresenterGetSubjectDetail", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetSubjectDetail(SubjectDetailModel subjectDetail) {
        ThemeLog.debug(TAG, "onGetSubjectDetail success");
        if (subjectDetail == null || subjectDetail.getSubject() == null) {
            view.showEmpty();
            return;
        }
        Subject subject = subjectDetail.getSubject();
        view.showSubjectInfo(subject.getSubtitle(), subject.getBannerUrl(), subject.getTitle());
        loadThemes();
    }

    @Subscriber(tag = "MoreRecommendedPresenterGetSubjectDetail", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetSubjectDetailError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "Get onGetSubjectDetailError Error " + resultCode.getValue());
        view.showEmpty();
    }

    @Subscriber(tag = "MoreRecommendedPresenter_GET_ISUSING_THEME", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetUsingThemeId(Integer usingThemeId) {
        // A negative ID leaves the view's current value unchanged.
        if (usingThemeId < 0) {
            return;
        }
        view.setUsingThemeId(usingThemeId);
    }

    /**
     * Handles the first page. An empty or missing result shows the no-data state. Otherwise themes
     * are merged into webThemes by version ID, the grid is refreshed only if a new ID appeared,
     * and the next page is preloaded unless the total has been reached.
     */
    @Subscriber(tag = "MoreRecommendedPresenterGetWebThemeCollection", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetWebThemeCollection(WebThemeCollection collection) {
        if (null == collection || collection.getDataCollection() == null
                || collection.getDataCollection().size() < 1) {
            view.showNoData();
            return;
        }
        this.totalCount = collection.getTotal();
        ArrayList<GridExpandableAdapter.GroupItem> group_data = new ArrayList<>();
        GridExpandableAdapter.GroupItem i = new GridExpandableAdapter.GroupItem();
        i.title = context.getResources().getString(R.string.more_recommended_title);
        ArrayList<WebThemeModel> themes = (ArrayList<WebThemeModel>) collection.getDataCollection();
        LinkedHashMap<Integer, Object> oldThemes = new LinkedHashMap<Integer, Object>();
        oldThemes.putAll(webThemes);
        boolean hasNew = false;
        for (WebThemeModel theme : themes) {
            if (theme != null && theme.getThemeVersion() != null && theme.getThemeVersion().getVersion() != null) {
                if (resSetInfo != null) {
                    theme.getThemeVersion().setResSetInfoBean(resSetInfo);
                }
                if (oldThemes.get(theme.getThemeVersion().getID()) == null) {
                    hasNew = true;
                }
                webThemes.put(theme.getThemeVersion().getID(), theme);
            }
        }
        view.hideLoading();
        if (hasNew) {
            themeList.clear();
            for (Integer id : webThemes.keySet()) {
                themeList.add(webThemes.get(id));
            }
            i.items = themeList;
            group_data.add(i);
            view.setDialGroups(group_data);
        }
        ThemeLog.verbose(TAG, "total size: " + collection.getTotal() + " size: "
                + themeList.size());
        if (!isAllLoaded(themeList.size())) {
            loadWebThemes("MoreRecommendedPresenterPRELOAD_MORE_WEBTHEME_COLLECTION"
                    + MoreRecommendedPresenter.this.toString(), page + 1);
        } else {
            // The end-of-list marker is shown only for these two view types.
            if (view instanceof SubjectDetailActivity || view instanceof MoreRecommendedFragment) {
                view.showEndOfList();
            }
        }
        // The count is every entry in the page, including those dropped by the version filter.
        if (loadType == 2 && BigDataReporter.isTargetRes(sourceTag)) {
            // Report how many related recommendations were shown
            AbTestManager.getInstance().trackResExposure(collection.getDataCollection().size());
        }
    }

    /**
     * A failed first page shows the empty state, unlike an empty result, which shows the no-data
     * state.
     */
    @Subscriber(tag = "MoreRecommendedPresenterGetWebThemeCollection", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetWebThemeCollectionError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "Get WebThemeCollection Error " + resultCode.getValue());
        view.showEmpty();
    }

    /**
     * Clears the flag so a retry can set it again; page stays unchanged.
     */
    @Subscriber(tag = "MoreRecommendedPresenterGetMoreWebThemeCollection", mode = ThreadMode.MAIN, singlePost = true)
    public void onLoadMoreWebThemeCollectionError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "Load More WebTheme Error " + resultCode.getValue());
        if (isLoadingMore) {
            isLoadingMore = false;
        }
        view.loadMoreFailed();
    }

    /**
     * Stores the next page without showing it; loadMoreData later moves it into webThemes. Empty
     * results and errors leave preloadedThemes empty, so the next loadMoreData falls back to a
     * network request.
     */
    @Subscriber(tag = "MoreRecommendedPresenterPRELOAD_MORE_WEBTHEME_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
    public void onPreLoadThemeCollection(WebThemeCollection data) {
        if (null == data || data.getDataCollection() == null
                || data.getDataCollection().size() < 1) {
            return;
        }
        this.totalCount = data.getTotal();
        ThemeLog.debug(TAG, "onPreLoadThemeCollection Success");
        ArrayList<WebThemeModel> themes = (ArrayList<WebThemeModel>) data.getDataCollection();
        for (WebThemeModel theme : themes) {
            if (theme != null && theme.getThemeVersion() != null && theme.getThemeVersion().getVersion() != null) {
                if (resSetInfo != null) {
                    theme.getThemeVersion().setResSetInfoBean(resSetInfo);
                }
                preloadedThemes.put(theme.getThemeVersion().getID(), theme);
            }
        }
    }

    @Subscriber(tag = "MoreRecommendedPresenterPRELOAD_MORE_WEBTHEME_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
    public void onPreLoadThemeCollectionError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "onPreLoadThemeCollectionError " + resultCode.getValue());
    }

    /**
     * Asks UpdateInfoCollection for a fresh list whenever data under the update-info URI changes.
     * Once the presenter has been collected, it does nothing.
     */
    private static class ThemeProviderObserver extends ContentObserver {
        private WeakReference<MoreRecommendedPresenter> presenterRef;

        public ThemeProviderObserver(Handler handler, MoreRecommendedPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }
            UpdateInfoCollection.getInstance().requestThemeList("GET_UPDATE_INFO");
        }
    }

    /**
     * Reloads the downloaded-theme list when theme info changes. The result reaches
     * onGetDownloadedOnlineThemes, which refreshes the view's downloaded IDs.
     */
    private static class DownloadedThemesObserver extends ContentObserver {
        private WeakReference<MoreRecommendedPresenter> presenterRef;

        public DownloadedThemesObserver(Handler handler, MoreRecommendedPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }
            LocalThemeCollection.loadThemeList("MoreRecommendedPresenterGetDownloadedOnlineThemes"
                    + presenterRef.get().toString());
        }
    }
}
