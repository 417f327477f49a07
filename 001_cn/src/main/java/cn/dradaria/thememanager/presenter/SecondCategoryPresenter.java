/*
 * Runs the paged theme list for one second-level category, together with its banner row, the
 * downloaded-theme IDs and the in-use theme ID. loadFirstPage, loadMore and loadBanner start
 * fetches, and the @Subscriber methods take the results, mostly on the main thread, as a model on
 * success or a ResultCode on failure. The first-page list is drawn only after a banner result has
 * arrived. Shown themes live in loadedItems, keyed by theme version ID. After each page, the next
 * page is fetched ahead into preloadedItems, so loadMore can show it without a network wait.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.AdItemCollectionModel;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResourceBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.viewinterface.RecommendView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SecondCategoryPresenter implements Presenter {
    public static final String TAG = "bm";
    /**
     * Gate for the first-page list. Either banner handler sets it and nothing clears it, so after
     * the first banner result, list results are drawn at once.
     */
    private boolean bannerLoaded = false;
    /**
     * Holds a first-page result that arrived before any banner result. Only the latest is kept; a
     * banner handler replays it and then drops it.
     */
    private WebThemeCollection pendingWebCollection = null;
    private int categoryId;
    private Context context;
    /**
     * Flat list rebuilt from loadedItems in key order. The same instance is handed to the view as
     * the group's items each time, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Last page number merged into the list. Pages hold 12 themes, and every fetch asks for either
     * page or page + 1.
     */
    private int page = 1;
    private final ResSetInfoBean resSetInfo;
    /**
     * Set when loadMore had to fetch from the network, so that onGetMoreWebThemeCollection knows
     * to advance page. Both of its result handlers clear it.
     */
    private boolean loadingMore = false;
    /**
     * The next page, fetched ahead and keyed by theme version ID. When it is empty, loadMore must
     * go to the network.
     */
    private LinkedHashMap<Integer, Object> preloadedItems = new LinkedHashMap<Integer, Object>();
    private RecommendView view;
    /**
     * Every theme shown so far, keyed by theme version ID. Insertion order gives the list order,
     * and a repeated ID replaces the model but keeps its position.
     */
    private LinkedHashMap<Integer, Object> loadedItems = new LinkedHashMap<Integer, Object>();
    private ArrayList<Integer> downloadedThemeIds = new ArrayList<Integer>();
    /**
     * Both observers post to main-looper handlers, so their onChange runs on the main thread, the
     * same thread the subscribers use to touch this state.
     */
    private UpdateInfoObserver updateInfoObserver = new UpdateInfoObserver(new Handler(
            Looper.getMainLooper()), this);
    private DownloadedThemesObserver downloadedThemesObserver = new DownloadedThemesObserver(
            new Handler(Looper.getMainLooper()), this);

    public SecondCategoryPresenter(Context context, RecommendView recommendView, int categoryId,
            ResSetInfoBean resSetInfo) {
        this.view = recommendView;
        this.context = context;
        this.categoryId = categoryId;
        this.resSetInfo = resSetInfo;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * The true flag makes changes to descendant URIs count as well. Each registration must be
     * paired with unregisterObservers on the same resolver.
     */
    public void registerObservers(Context context) {
        context.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.themeInfosUri), true,
                downloadedThemesObserver);
        context.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.updateInfosUri), true,
                updateInfoObserver);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels server requests by the TAG + toString() string that every list and banner fetch
        // here passes. Object.toString differs between instances, so each presenter cancels only
        // its own requests.
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }

    public void unregisterObservers(Context context) {
        context.getContentResolver().unregisterContentObserver(downloadedThemesObserver);
        context.getContentResolver().unregisterContentObserver(updateInfoObserver);
    }

    public void loadUsingTheme() {
        LocalTheme.getWebUsingTheme("SecondCategoryPresenter_GET_ISUSING_THEME" + this.toString());
    }

    public void loadFirstPage() {
        view.showLoading();
        // Requests page number page with 12 themes per page. page is 1 on a new presenter and is
        // not reset here, so after a loadMore this asks for the last merged page.
        WebThemeCollection.getCategoryDetailList("SecondCategoryPresenterGetWebThemeCollection"
                + this.toString(),
                page, 12, categoryId, 0, TAG + this.toString(),
                resSetInfo);
        // The local theme list and the banner are fetched alongside the first page.
        LocalThemeCollection.loadThemeList("SecondCategoryPresenterGetDownloadedOnlineThemes"
                + this.toString());
        loadBanner();
    }

    public void refresh() {
        // loadedItems and items are kept, so on refresh known IDs get their models replaced in
        // place and new IDs are appended.
        loadFirstPage();
    }

    public void loadMore() {

        // No buffered page, so page + 1 is fetched directly and onGetMoreWebThemeCollection merges
        // it. page advances only there, and only when the result is non-empty.
        if (preloadedItems.size() <= 0) {
            ThemeLog.debug(TAG, "LoadMore Page From NetWork");
            preloadedItems.clear();
            loadingMore = true;
            WebThemeCollection.getCategoryDetailList("SecondCategoryPresenterGetMoreWebThemeCollection"
                    + this.toString(),
                    page + 1, 12, categoryId, 0, TAG
                            + this.toString(), resSetInfo);
            return;
        }

        ThemeLog.debug(TAG, "got preloaded data, to loadMoreData");
        // The worker thread only posts back to the main looper, so the merge below runs on the
        // main thread, like the subscribers that fill preloadedItems.
        new Thread(new Runnable() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // The buffered page now counts as merged. For example, with page 2 shown,
                        // page becomes 3 and page 4 is fetched ahead below.
                        page = page + 1;

                        // Buffered themes go to the end in their order. An ID already shown keeps
                        // its place and takes the newer model.
                        for (Integer key : preloadedItems.keySet()) {
                            loadedItems.put(key, preloadedItems.get(key));
                        }
                        preloadedItems.clear();

                        ArrayList<GridExpandableAdapter.GroupItem> groupItems = new ArrayList<GridExpandableAdapter.GroupItem>();
                        GridExpandableAdapter.GroupItem lastGroup = new GridExpandableAdapter.GroupItem();
                        lastGroup.title = context.getResources().getString(
                                R.string.more_recommended_title);
                        items.clear();
                        for (Integer key : loadedItems.keySet()) {
                            items.add(loadedItems.get(key));
                        }
                        lastGroup.items = items;
                        groupItems.add(lastGroup);
                        view.finishLoadMore();
                        view.setDialGroups(groupItems);
                        // Refills the buffer so the next loadMore can again be served without
                        // waiting.
                        WebThemeCollection.getCategoryDetailList(
                                "SecondCategoryPresenterPRELOAD_MORE_WEBTHEME_COLLECTION" + SecondCategoryPresenter.this.toString(),
                                page + 1, 12, categoryId, 0,
                                TAG + SecondCategoryPresenter.this.toString(), resSetInfo);
                    }
                });
            }
        }).start();

    }

    public void loadBanner() {
        AdItemCollectionModel.getAdItemListBySpaceId("GET_ADITEM_LIST"
                + this.toString(),
                ThemeDataTypes.BannerSlot.SECOND_CATEGORY_BANNERS,
                categoryId,
                ThemeDataTypes.ResourceType.THEME, 0, 4, TAG + this.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_ADITEM_LIST", singlePost = true)
    public void onEventBusGetSecondCategoryBanner(ResultCode result) {
        ThemeLog.debug(TAG, "onEventBusGetSecondCategoryBanner err: " + result.toString());
        // A banner failure clears the banner row.
        view.showBanners((List<ResourceBean>)null);
        // The theme list waits for the banner, so release it on failure too
        bannerLoaded = true;
        if (pendingWebCollection != null) {
            onGetWebThemeCollection(pendingWebCollection);
            pendingWebCollection = null;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_ADITEM_LIST", singlePost = true)
    public void onEventBusGetSecondCategoryBanner(AdItemCollectionModel adItemCollection) {
        // Success, including a null model, releases the list gate just as the failure handler
        // does.
        if (!bannerLoaded) {
            bannerLoaded = true;
        }
        if (adItemCollection != null) {
            List<ResourceBean> banners = adItemCollection.getDataCollection();
            int size = 0;
            if (banners != null) {
                size = banners.size();
            }
            ThemeLog.debug(TAG, "onEventBusGetSecondCategoryBanner success, size = " + size);
            // banners may be null when the model has no data collection; the view gets it as is.
            view.showBanners(banners);
        } else {
            view.showBanners((List<ResourceBean>)null);
        }
        // Replays a first page that arrived before this banner result, then drops it so it is
        // drawn only once.
        if (pendingWebCollection != null) {
            onGetWebThemeCollection(pendingWebCollection);
            pendingWebCollection = null;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SecondCategoryPresenterGetDownloadedOnlineThemes", singlePost = true)
    public void onGetDownloadedOnlineThemes(LocalThemeCollection localThemeCollection) {
        // A null result leaves the previous IDs and the view unchanged.
        if (localThemeCollection != null && localThemeCollection.getDataCollection() != null) {
            // A fresh result replaces the whole ID list, and null entries are skipped.
            this.downloadedThemeIds.clear();
            for (LocalTheme theme : localThemeCollection.getDataCollection()) {
                if (theme != null) {
                    this.downloadedThemeIds.add(theme.getThemeId());
                }
            }
            view.setDownloadedThemeIds(downloadedThemeIds);
        }
    }
    
    /**
     * Whether all items has been loaded.
     * @param webThemeCollectionStatus webThemeCollection
     * @return true mean all items loaded.
     */
    private boolean isAllLoaded(WebThemeCollection webThemeCollectionStatus) {
        // Compares the number of themes shown with the server's total. For example, 24 shown of 24
        // total returns true. It calls showNoMoreData as a side effect, and a null collection
        // returns false. On a new presenter items is empty, so a total of 0 already counts as all
        // loaded.
        if (items != null
                && webThemeCollectionStatus != null
                && items.size() >= webThemeCollectionStatus.getTotal()) {
            if (view != null) {
                view.showNoMoreData();
            }
            return true;
        }
        return false;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SecondCategoryPresenterGetMoreWebThemeCollection", singlePost = true)
    public void onGetMoreWebThemeCollection(WebThemeCollection webThemeCollectionStatus) {

        // Stops when the shown list already holds the total reported by the server.
        if (isAllLoaded(webThemeCollectionStatus)) {
            return;
        }

        if (webThemeCollectionStatus != null
                && webThemeCollectionStatus.getDataCollection() != null
                && webThemeCollectionStatus.getDataCollection().size() > 0) {
            ArrayList<GridExpandableAdapter.GroupItem> groupItems = new ArrayList<GridExpandableAdapter.GroupItem>();
            GridExpandableAdapter.GroupItem lastGroup = new GridExpandableAdapter.GroupItem();
            ArrayList<WebThemeModel> tempItems = (ArrayList<WebThemeModel>)webThemeCollectionStatus
                    .getDataCollection();
            boolean hasNewItems = false;
            // Snapshot of loadedItems taken before the merge. A theme counts as new only if its ID
            // was missing before this response, so repeats inside one response do not matter.
            LinkedHashMap<Integer, Object> items = new LinkedHashMap<Integer, Object>();
            items.putAll(loadedItems);
            // Models with no theme version or version string are skipped. Others are added, or
            // replace the model already stored under their ID.
            for (WebThemeModel model : tempItems) {
                if (model != null) {
                    if (model.getThemeVersion() != null) {
                        if (model.getThemeVersion().getVersion() != null) {
                            if (items.get(model.getThemeVersion()
                                    .getID()) == null) {
                                hasNewItems = true;
                            }

                            loadedItems.put(model.getThemeVersion()
                                    .getID(), model);
                        }
                    }
                }
            }

            view.finishLoadMore();
            // The shown list is rebuilt only when an unseen ID arrived. A page of only known IDs
            // updates loadedItems but leaves the view as it was.
            if (hasNewItems) {
                this.items.clear();
                for (Integer key : loadedItems.keySet()) {
                    this.items.add(loadedItems.get(key));
                }
                lastGroup.items = this.items;
                groupItems.add(lastGroup);
                view.setDialGroups(groupItems);
            }

            // page advances only for a load-more that went to the network. The page after it is
            // then fetched ahead.
            if (loadingMore) {
                loadingMore = false;
                page++;
            }

            // 预加载一个page数据，等page到底时使用
            WebThemeCollection.getCategoryDetailList("SecondCategoryPresenterPRELOAD_MORE_WEBTHEME_COLLECTION" + this.toString(),
                    page + 1, 12, categoryId, 0, TAG
                            + this.toString(), resSetInfo);

        } else {
            // A null or empty page ends paging for this category.
            if (loadingMore) {
                loadingMore = false;
            }
            view.showNoMoreData();
        }
    }

    @Subscriber(tag = "GET_UPDATE_INFO")
    public void onGetUpdateInfo(UpdateInfoCollection updateInfoCollection) {
        // Update info changed, so the last known downloaded IDs are sent again. The collection
        // itself is not read.
        view.setDownloadedThemeIds(downloadedThemeIds);
    }

    @Subscriber(tag = "SecondCategoryPresenter_GET_ISUSING_THEME", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetUsingThemeId(Integer id) {
        // A negative ID is ignored, which leaves the view's in-use theme unchanged.
        if (id >= 0) {
            view.setUsingThemeId(id);
        }
    }

    // 取得数据后，要添加，设置，通知界面。
    @Subscriber(mode = ThreadMode.MAIN, tag = "SecondCategoryPresenterGetWebThemeCollection", singlePost = true)
    public void onGetWebThemeCollection(WebThemeCollection webThemeCollectionStatus) {

        // Checked before the banner gate. When the shown list already holds the total, loading
        // ends with showEmpty if nothing is shown, else with hideLoading.
        if (isAllLoaded(webThemeCollectionStatus)) {
            if (this.items.isEmpty()) {
                view.showEmpty();
            } else {
                view.hideLoading();
            }
            return;
        }

        if (!bannerLoaded) {
            // Held until a banner result replays it. A later first-page result that arrives before
            // then replaces this one.
            pendingWebCollection = webThemeCollectionStatus;
            return;
        }

        boolean valid = webThemeCollectionStatus != null
                && webThemeCollectionStatus
                        .getDataCollection() != null && webThemeCollectionStatus
                        .getDataCollection().size() >= 1;

        // A null or empty page leaves the list untouched and shows the empty state.
        if (!valid) {
            view.showEmpty();
            return;
        }

        ArrayList<GridExpandableAdapter.GroupItem> groupItems = new ArrayList<GridExpandableAdapter.GroupItem>();
        GridExpandableAdapter.GroupItem lastGroup = new GridExpandableAdapter.GroupItem();
        lastGroup.title = context.getResources().getString(R.string.more_recommended_title);
        ArrayList<WebThemeModel> tempItems = (ArrayList<WebThemeModel>)webThemeCollectionStatus
                .getDataCollection();
        boolean hasNewItems = false;
        // The same merge as in onGetMoreWebThemeCollection, checked against the keys present
        // before this response.
        LinkedHashMap<Integer, Object> items = new LinkedHashMap<Integer, Object>();
        items.putAll(loadedItems);
        for (WebThemeModel model : tempItems) {
            if (model != null) {
                if (model.getThemeVersion() != null) {
                    if (model.getThemeVersion().getVersion() != null) {
                        if (items.get(model.getThemeVersion().getID()) == null) {
                            hasNewItems = true;
                        }
                        loadedItems.put(model.getThemeVersion().getID(), model);
                    }
                }
            }
        }

        view.hideLoading();
        if (hasNewItems) {
            this.items.clear();
            for (Integer key : loadedItems.keySet()) {
                this.items.add(loadedItems.get(key));
            }
            lastGroup.items = this.items;
            groupItems.add(lastGroup);
            view.setDialGroups(groupItems);
        }

        // A full page of 12 means the next page is fetched ahead. For example, 12 results on page
        // 1 prefetch page 2, while 7 results mark the end of the list.
        if (tempItems != null && tempItems.size() >= 12) {
            // 预加载一个page数据，等page到底时使用
            WebThemeCollection.getCategoryDetailList("SecondCategoryPresenterPRELOAD_MORE_WEBTHEME_COLLECTION" + this.toString(),
                    page + 1, 12, categoryId, 0, TAG
                            + this.toString(), resSetInfo);
        } else {
            view.showBottomEmptyView();
            view.showNoMoreData();
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SecondCategoryPresenterGetWebThemeCollection", singlePost = true)
    public void onGetWebThemeCollectionError(ResultCode result) {
        ThemeLog.infoAlways(TAG, "Get WebThemeCollection Error " + result.getValue());
        // A failure of the first-page request shows the no-data state.
        view.showNoData();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SecondCategoryPresenterGetMoreWebThemeCollection", singlePost = true)
    public void onLoadMoreWebThemeCollectionError(ResultCode result) {
        ThemeLog.infoAlways(TAG, "Load More WebTheme Error " + result.getValue());
        // page stays as it was, so the next loadMore asks for the same page + 1 again.
        if (loadingMore) {
            loadingMore = false;
        }

        view.loadMoreFailed();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SecondCategoryPresenterPRELOAD_MORE_WEBTHEME_COLLECTION", singlePost = true)
    public void onPreLoadThemeCollection(WebThemeCollection webThemeCollectionStatus) {

        // A page at or past the total is not buffered.
        if (isAllLoaded(webThemeCollectionStatus)) {
            return;
        }

        boolean valid = webThemeCollectionStatus != null
                && webThemeCollectionStatus
                        .getDataCollection() != null && webThemeCollectionStatus
                        .getDataCollection().size() >= 1;
        if (!valid) {

            // An empty prefetch means no page follows, so the end of the list is shown now.
            if (view != null) {
                view.showNoMoreData();
            }
            return;
        }
        ThemeLog.debug(TAG, "onPreLoadThemeCollection Success");
        ArrayList<WebThemeModel> tempItems = (ArrayList<WebThemeModel>)webThemeCollectionStatus
                .getDataCollection();
        // Only buffered here; nothing reaches the view until loadMore merges preloadedItems.
        // Entries are keyed by theme version ID, so a repeat replaces the earlier model.
        for (WebThemeModel model : tempItems) {
            if (model != null) {
                if (model.getThemeVersion() != null) {
                    if (model.getThemeVersion().getVersion() != null) {
                        preloadedItems.put(model.getThemeVersion().getID(), model);
                    }
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SecondCategoryPresenterPRELOAD_MORE_WEBTHEME_COLLECTION", singlePost = true)
    public void onPreLoadThemeCollectionError(ResultCode result) {
        // preloadedItems is left unchanged. If it is empty, the next loadMore fetches from the
        // network instead.
        ThemeLog.infoAlways(TAG, "onPreLoadThemeCollectionError " + result.getValue());
    }

    /**
     * Reloads the local theme list when the theme-info URI or a descendant changes, self
     * notifications included. It holds the presenter through a WeakReference, so the registered
     * observer does not keep it reachable, and it does nothing once the presenter is collected.
     */
    private static class DownloadedThemesObserver extends ContentObserver {
        private WeakReference<SecondCategoryPresenter> presenterRef;

        public DownloadedThemesObserver(Handler handler, SecondCategoryPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<SecondCategoryPresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (presenterRef != null && presenterRef.get() != null) {
                LocalThemeCollection.loadThemeList("SecondCategoryPresenterGetDownloadedOnlineThemes"
                        + presenterRef.get().toString());
            }
        }
    }

    /**
     * Follows the same pattern for update info. A change triggers an update-list request under the
     * GET_UPDATE_INFO tag, which onGetUpdateInfo subscribes to and answers by re-sending the
     * downloaded IDs.
     */
    private static class UpdateInfoObserver extends ContentObserver {
        private WeakReference<SecondCategoryPresenter> presenterRef;

        public UpdateInfoObserver(Handler handler, SecondCategoryPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<SecondCategoryPresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (presenterRef != null && presenterRef.get() != null) {
                UpdateInfoCollection.getInstance().requestThemeList("GET_UPDATE_INFO");
            }
        }
    }
}
