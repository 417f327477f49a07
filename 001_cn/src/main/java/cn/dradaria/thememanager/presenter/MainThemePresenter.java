/*
 * Drives a paged list of server-provided subject cards, along with markers for downloaded and
 * in-use themes, fonts and wallpapers, and reports all of it to a SelectableListView. Requests go
 * out through CardCollectionModel, LocalThemeCollection and similar static loaders. Results are
 * handled by the @Subscriber methods once register() has put this object on EventBus. Each card
 * page is merged into webCardMap by subject position and the shown list is rebuilt from it. After
 * each shown page the next one is fetched ahead into preloadMap, and loadMoreData() releases it
 * according to loadState and isLoadingMore. Callers pair register() with unregister() and
 * registerObservers() with unregisterObservers().
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ad.AdLoadListener;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.CardCollectionModel;
import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.SelectableListView;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The presenter for Main Theme Fragment
 */
public class MainThemePresenter implements Presenter {
    private static final String TAG = "an";
    private SelectableListView view;

    /**
     * Next page number to request. It starts at 1 and is raised after each page is shown, so after
     * the first page it already points at the page being preloaded.
     */
    private int currentPage = 1;
    /**
     * Theme ids from the latest non-empty downloaded-theme result, kept so onGetUpdateInfo() can
     * push the same list again.
     */
    private ArrayList<Integer> downloadedThemeIds = new ArrayList<>();
    /**
     * Whether the shown cards came from the web result (LOAD_WEB) or only from cache (LOAD_CACHE).
     * onNetworkChanged() reloads only while this is not LOAD_WEB.
     */
    private CacheState cacheState = CacheState.INIT;
    /**
     * Last theme id pushed to the view, -1 until one arrives. A repeat of the same id is ignored.
     */
    private int usingThemeId = -1;

    /**
     * Every card shown so far, keyed by its subject position. A LinkedHashMap keeps
     * first-insertion order, and putting an existing position again replaces the card without
     * moving it. So a refresh updates cards in place, and new positions are appended at the end.
     */
    private LinkedHashMap<Integer, SubjectModel> webCardMap = new LinkedHashMap<>();
    /**
     * Snapshot of webCardMap's values handed to the view. It is cleared and rebuilt from the map
     * whenever new positions appear or a preloaded page is merged.
     */
    private ArrayList<SubjectModel> webCardList = new ArrayList<>();
    /**
     * Cards of the next page fetched before the user asks for them, keyed by position. It is
     * emptied into webCardMap when that page is shown.
     */
    private LinkedHashMap<Integer, SubjectModel> preloadMap = new LinkedHashMap<>();

    /**
     * Both observers get a main-looper Handler, so their onChange() runs on the main thread, where
     * the MAIN-mode subscribers also touch this presenter's fields.
     */
    private DownloadedObserver downloadedObserver = new DownloadedObserver(new Handler(Looper.getMainLooper()), this);
    private UpdateInfoObserver updateInfoObserver = new UpdateInfoObserver(new Handler(Looper.getMainLooper()), this);

    /**
     * State of the preload of the next page, which loadMoreData() acts on. LOADING means a request
     * is in flight and SUCCESS that preloadMap holds a page. NO_MORE_DATA means the server
     * returned an empty page, and DEFAULT that no preload was started or the end was already
     * reported.
     */
    private enum LoadState {
        DEFAULT, LOADING, SUCCESS, FAILED, NO_MORE_DATA
    }

    private enum CacheState {
        INIT, LOAD_CACHE, LOAD_WEB
    }

    private LoadState loadState = LoadState.DEFAULT;
    private Activity activity;
    /**
     * True while the user is waiting for more cards. The preload callbacks update the view
     * directly only when this is set; otherwise they just store loadState for the next
     * loadMoreData().
     */
    private boolean isLoadingMore = false;

    public MainThemePresenter(SelectableListView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Runs a view update on the main thread by posting from a short-lived worker thread to a
     * main-looper Handler. Action 1 shows the end of the list and 2 shows a load-more error.
     * Action 3 merges preloadMap into webCardMap, shows the full list, advances currentPage and
     * starts preloading the following page. Example: with currentPage 2 and page 2 preloaded,
     * action 3 shows pages 1 and 2, sets currentPage to 3 and requests page 3.
     */
    private void postViewAction(final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (action == 1) {
                            view.showNoMoreData();
                        } else if (action == 2) {
                            view.showLoadMoreError();
                        } else if (action == 3) {
                            ThemeLog.infoAlways(TAG, "setMoreData");
                            // Each preloaded card gets its ad load before joining webCardMap.
                            // Positions already present are overwritten in place.
                            Iterator iterator = preloadMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                int key = (Integer) iterator.next();
                                SubjectModel cardCollectionModel = preloadMap.get(key);
                                loadBannerAds(cardCollectionModel);
                                webCardMap.put(key, preloadMap.get(key));
                            }
                            // Clearing here keeps the same page from being merged again on a later
                            // action 3.
                            preloadMap.clear();
                            webCardList.clear();
                            for (int key : webCardMap.keySet()) {
                                webCardList.add(webCardMap.get(key));
                            }
                            view.hideLoading();
                            view.showSubjects(webCardList);

                            currentPage += 1;
                            isLoadingMore = false;
                            ThemeLog.debug(TAG, "refreshGridView   mCurrentPage:" + currentPage);

                            // Marks the preload as in flight before requesting it, so a
                            // loadMoreData() call in between only sets isLoadingMore and waits for
                            // the callback.
                            loadState = LoadState.LOADING;
                            CardCollectionModel.loadMixCardListBySpaceId("PRELOAD_MORE_WEBCARD_COLLECTION" + MainThemePresenter.this.toString(), ThemeDataTypes.BannerSlot.getBannerSlot(2), -1, ThemeDataTypes.ResourceType.getType(1), currentPage, 3, TAG + toString());
                        }
                    }
                });

            }
        }).start();

    }

    //preload web ad, loading to view if loaded;
    private void loadBannerAds(SubjectModel subjectModel) {
        // Only whole-bar and half-whole banner cards carry ads; any other style returns at once.
        SubjectCard subject = subjectModel.getSubject();
        if (subject.getStyle() != ThemeDataTypes.CardType.WHOLE_BAR_BANNER && subject.getStyle() != ThemeDataTypes.CardType.HALF_WHOLE_BANNER) {
            return;
        }
        List<ContentCollection> contentCollections = subjectModel.getSubject().getCards();
        if (contentCollections == null) {
            return;
        }

        // Walks every item of every collection, and each ADVERTISEMENT item's extra is used as its
        // AdLoader. Once a loader already holds a native response, the whole method returns, so
        // items after it in this card are not loaded.
        for (ContentCollection contentCollection : contentCollections) {
            List<ResSetDataBean> resSetDataBeans = (List) contentCollection.getItems();
            if (resSetDataBeans == null) {
                continue;
            }
            for (ResSetDataBean bean : resSetDataBeans) {
                AdLoader adLoader;
                if (bean.getResSetCategory() == ThemeDataTypes.ResourceLinkType.ADVERTISEMENT) {
                    adLoader = (AdLoader) bean.getExtra();
                    if (adLoader.getNativeResponse() != null) {
                        return;
                    }
                    // On success the current webCardList is pushed to the view again so the loaded
                    // ad can be drawn. A failure only logs.
                    adLoader.loadAd(activity, subject.getStyle(), new AdLoadListener() {
                        @Override
                        public void onAdLoadSuccess() {
                            view.showSubjects(webCardList);
                            ThemeLog.debug(TAG, "showData when load ad success");
                        }

                        @Override
                        public void onAdLoadFailure() {
                            ThemeLog.debug(TAG, "showData when load ad error");
                        }
                    });
                }

            }
        }
    }


    /**
     * Starts the three downloaded-content queries. The font query runs only after the protocol is
     * agreed, matching the font observer registration in registerObservers().
     */
    private void invalidateDownloadedCache() {
        LocalThemeCollection.loadThemeList("MainThemePresenterGetDownloadedOnlineThemes" + toString());
        if (ThemeApplication.isAgreedProtocol()) {
            LocalFontCollection.queryFontList("MainThemeFragmentPresenter_GET_DOWNLOADED_ONLINE_FONTS" + toString());
        }
        LocalWallpaperCollection.loadWallpaperList("MainThemeFragmentPresenter_GET_DOWNLOADED_WALLPAPERS" + toString());
    }


    /**
     * Same as postViewAction(3). It is used when more cards are wanted and a preloaded page is
     * ready.
     */
    private void showPreloadedData() {
        postViewAction(3);
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Retries the banner and first-page requests when connectivity returns, unless web data has
     * already been shown. Having only cached data shown does not block the retry.
     */
    public void onNetworkChanged(Context context) {
        if (cacheState != CacheState.LOAD_WEB) {
            if (NetworkUtils.isNetworkConnected(context)) {
                ThemeLog.infoAlways(TAG, "handleNetworChange reLoadData");
                reloadData();
            }
        }
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels pending server requests that were started with TAG + toString() as their last
        // argument, which every card load here uses.
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    /**
     * Registers downloadedObserver for theme and wallpaper data, and for font data once the
     * protocol is agreed, including descendant URIs. updateInfoObserver is registered for update
     * info. unregisterObservers() removes each observer from every URI it was registered on.
     */
    public void registerObservers(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.themeInfosUri), true, downloadedObserver);
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.wallpaperInfosUri), true, downloadedObserver);
        if (ThemeApplication.isAgreedProtocol()) {
            context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.fontInfosUri), true, downloadedObserver);
        }
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.updateInfosUri), true, updateInfoObserver);
    }

    /**
     * Shows the loading state, requests card page currentPage and refreshes the downloaded sets.
     * The page result is handled by onGetWebCardCollection() or its error handler.
     */
    public void loadData() {
        ThemeLog.debug(TAG, "getData");
        view.showLoading();
        CardCollectionModel.loadMixCardListBySpaceId("MainThemePresenterGetWebCardCollection" + MainThemePresenter.this.toString(), ThemeDataTypes.BannerSlot.getBannerSlot(2), -1, ThemeDataTypes.ResourceType.getType(1), currentPage, 3, 2, TAG + MainThemePresenter.this.toString());
        invalidateDownloadedCache();
    }


    public void unregisterObservers(Context context) {
        context.getContentResolver().unregisterContentObserver(downloadedObserver);
        context.getContentResolver().unregisterContentObserver(updateInfoObserver);
    }

    public void loadMoreData() {
        switch (loadState) {
            // End already reached: report it and reset to DEFAULT. A further call then goes
            // through DEFAULT and FAILED, and the FAILED case requests the same page again.
            case NO_MORE_DATA:
                ThemeLog.infoAlways(TAG, "loadMoreData NO_MORE_DATA");
                isLoadingMore = false;
                postViewAction(1);
                loadState = LoadState.DEFAULT;
                break;
            // A page is waiting in preloadMap, so show it at once.
            case SUCCESS:
                isLoadingMore = true;
                showPreloadedData();
                break;
            // Retries the preload of currentPage. The error is shown only if the user was already
            // waiting from an earlier call; a first call just starts waiting.
            case FAILED:
                ThemeLog.infoAlways(TAG, "loadMoreData FAILED");
                if (isLoadingMore) {
                    postViewAction(2);
                } else {
                    isLoadingMore = true;
                }
                loadState = LoadState.LOADING;
                CardCollectionModel.loadMixCardListBySpaceId("PRELOAD_MORE_WEBCARD_COLLECTION" + MainThemePresenter.this.toString(), ThemeDataTypes.BannerSlot.getBannerSlot(2), -1, ThemeDataTypes.ResourceType.getType(1), currentPage, 3, TAG + MainThemePresenter.this.toString());
                break;
            // A request is in flight, so mark the user as waiting and let the preload callback
            // show the result.
            case LOADING:
                isLoadingMore = true;
                break;
            // No preload was started, or the end was already reported. Show an error and move to
            // FAILED so the next call retries.
            case DEFAULT:
                ThemeLog.infoAlways(TAG, "loadMoreData DEFAULT");
                isLoadingMore = true;
                postViewAction(2);
                loadState = LoadState.FAILED;
                break;
            default:
                break;
        }
    }

    /**
     * Requests the banner ad items and page 1 of the cards. It leaves currentPage and loadState
     * unchanged.
     */
    public void reloadData() {
        //get the Banner AdItems
        ThemeLog.infoAlways(TAG, "reLoadData");
        CardCollectionModel.loadMixCardListBySpaceId("BannerAutoPlayPresenter_GET_BANNER_ADITEMS", ThemeDataTypes.BannerSlot.getBannerSlot(1), -1, ThemeDataTypes.ResourceType.getType(1), 1, 10, 2, TAG + MainThemePresenter.this.toString());
        //get the first page data
        CardCollectionModel.loadMixCardListBySpaceId("MainThemePresenterGetWebCardCollection" + MainThemePresenter.this.toString(), ThemeDataTypes.BannerSlot.getBannerSlot(2), -1, ThemeDataTypes.ResourceType.getType(1), 1, 3, 2, TAG + MainThemePresenter.this.toString());

    }

    /**
     * Does everything loadData() does, including the loading state and downloaded-set queries, and
     * also requests the banner ad items that reloadData() asks for.
     */
    public void refreshData() {
        loadData();
        //get the Banner AdItems
        CardCollectionModel.loadMixCardListBySpaceId("BannerAutoPlayPresenter_GET_BANNER_ADITEMS", ThemeDataTypes.BannerSlot.getBannerSlot(1), -1, ThemeDataTypes.ResourceType.getType(1), 1, 10, 2, TAG + MainThemePresenter.this.toString());
    }


    public void requestUsingFont() {
        LocalFont.getWebUsingFont("MainThemePresenter_GET_ISUSING_FONT" + MainThemePresenter.this.toString());
    }

    public void requestUsingTheme() {
        LocalTheme.getWebUsingTheme("MainThemePresenter_GET_ISUSING_THEME" + MainThemePresenter.this.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemeFragmentPresenter_GET_DOWNLOADED_ONLINE_FONTS")
    public void onGetDownloadedOnlineFonts(LocalFontCollection collection) {
        // A null collection or list is ignored, but an empty list still sends an empty id list to
        // the view.
        if (collection == null || collection.getDataCollection() == null) {
            return;
        }

        ArrayList<Integer> onlineFontIds = new ArrayList<>();
        for (LocalFont font : collection.getDataCollection()) {
            onlineFontIds.add(font.getFontId());
        }
        view.showDownloadedFonts(onlineFontIds);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemePresenterGetDownloadedOnlineThemes")
    public void onGetDownloadedOnlineThemes(LocalThemeCollection localThemeCollection) {
        // Unlike the font and wallpaper handlers, this ignores an empty list, so
        // downloadedThemeIds keeps its previous contents.
        if (localThemeCollection == null || localThemeCollection.getDataCollection() == null || localThemeCollection.getDataCollection().size() <= 0) {
            return;
        }

        downloadedThemeIds.clear();
        List<String> fileNames = new ArrayList<>();

        for (LocalTheme theme : localThemeCollection.getDataCollection()) {
            if (theme != null) {
                downloadedThemeIds.add(theme.getThemeId());
                if (theme.getDescriptionXML() != null) {
                    fileNames.add(theme.getDescriptionXML().getThemeUniqueFlag());
                }

            }
        }

        // When trial data exists, the unique flags of all downloaded themes that have a
        // description are passed to LocalFileManager.deleteThemes(); otherwise the names are
        // dropped. In both cases the ids still go to the view.
        if (TrialManager.getTrialData() != null) {
            ThemeLog.debug(TAG, "getAllLocalThemeNames");
            LocalFileManager.getInstance().deleteThemes(fileNames);
        } else {
            fileNames.clear();
        }

        view.showDownloadedThemes(downloadedThemeIds);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemeFragmentPresenter_GET_DOWNLOADED_WALLPAPERS")
    public void onGetDownloadedOnlineWallpapers(LocalWallpaperCollection localWallpaperCollection) {
        if (localWallpaperCollection == null || localWallpaperCollection.getDataCollection() == null) {
            return;
        }

        // Downloaded wallpapers are identified to the view by file MD5 rather than by id.
        ArrayList<String> localWallpaperMd5s = new ArrayList<>();

        for (LocalWallpaper wallpaper : localWallpaperCollection.getDataCollection()) {
            localWallpaperMd5s.add(wallpaper.getFileMd5());
        }

        view.showDownloadedWallpapers(localWallpaperMd5s);
    }

    /**
     * Handles the list requested by UpdateInfoObserver. The payload is unused, and the last known
     * downloaded theme ids are pushed to the view again.
     */
    @Subscriber(tag = "GET_UPDATE_INFO")
    public void onGetUpdateInfo(UpdateInfoCollection infoCollection) {
        view.showDownloadedThemes(downloadedThemeIds);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemePresenter_GET_ISUSING_FONT")
    public void onGetUsingFontId(Integer fontId) {
        // Negative ids are dropped.
        if (fontId < 0) {
            return;
        }
        view.showUsingFont(fontId);

    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemePresenter_GET_ISUSING_THEME")
    public void onGetUsingThemeId(Integer themeId) {
        // Drops negative ids and repeats of the theme already shown, so showUsingTheme() runs only
        // when the in-use theme changes.
        if (themeId < 0 || usingThemeId == themeId) {
            return;
        }
        usingThemeId = themeId;
        view.showUsingTheme(themeId);
    }

    /**
     * First-page web result. An empty or missing list falls back to the cache-tagged request for
     * the same page, with 1 instead of 2 as the seventh argument. Otherwise cards with a positive
     * position are merged, the list is shown only when a new position appeared, and the next page
     * is preloaded. Example: positions 1 to 3 arrive into an empty map, so all are new, three
     * cards are shown, currentPage goes from 1 to 2 and page 2 is preloaded.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemePresenterGetWebCardCollection")
    public void onGetWebCardCollection(CardCollectionModel cardCollection) {
        boolean isDataChanged = false;

        if (cardCollection == null || cardCollection.getDataCollection() == null || cardCollection.getDataCollection().size() < 1) {
            ThemeLog.debug(TAG, "onGetWebCardCollection   GET_WEBCARD_COLLECTION_CACHE");
            CardCollectionModel.loadMixCardListBySpaceId("MainThemePresenterGetWebCardCollectionCache" + MainThemePresenter.this.toString(), ThemeDataTypes.BannerSlot.getBannerSlot(2), -1, ThemeDataTypes.ResourceType.getType(1), currentPage, 3, 1, TAG + MainThemePresenter.this.toString());
        } else {
            ArrayList<SubjectModel> cardCollectionModels = (ArrayList<SubjectModel>) cardCollection.getDataCollection();
            LinkedHashMap<Integer, SubjectModel> tempCollectionModels = new LinkedHashMap<>();
            // Copy of the map taken before merging, used to tell new positions from replaced ones.
            tempCollectionModels.putAll(webCardMap);

            for (SubjectModel cardCollectionModel : cardCollectionModels) {
                if (cardCollectionModel == null || cardCollectionModel.getSubject() == null || cardCollectionModel.getSubject().getPosition() <= 0) {
                    continue;
                }

                int position = cardCollectionModel.getSubject().getPosition();
                if (tempCollectionModels.get(position) == null) {
                    isDataChanged = true;
                }
                loadBannerAds(cardCollectionModel);
                webCardMap.put(position, cardCollectionModel);
            }

            view.hideLoading();
            if (isDataChanged) {
                webCardList.clear();
                for (int key : webCardMap.keySet()) {
                    webCardList.add(webCardMap.get(key));
                }
                ThemeLog.debug(TAG, "normal showData");
                view.showSubjects(webCardList);
            }
            // Marks web data as shown, so later network changes no longer trigger reloads.
            cacheState = CacheState.LOAD_WEB;

            currentPage++;
            loadState = LoadState.LOADING;
            CardCollectionModel.loadMixCardListBySpaceId("PRELOAD_MORE_WEBCARD_COLLECTION" + MainThemePresenter.this.toString(), ThemeDataTypes.BannerSlot.getBannerSlot(2), -1, ThemeDataTypes.ResourceType.getType(1), currentPage, 3, TAG + MainThemePresenter.this.toString());
        }
    }

    /**
     * Cached first page. It merges like the web result but never starts a preload. cacheState
     * becomes LOAD_CACHE only when new positions were added, and an empty result shows the no-data
     * state.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemePresenterGetWebCardCollectionCache")
    public void onGetWebCardCollectionCache(CardCollectionModel cardCollection) {
        ThemeLog.infoAlways(TAG, "onGetWebCardCollectionCache");
        boolean isDataChanged = false;
        if (cardCollection == null || cardCollection.getDataCollection() == null || cardCollection.getDataCollection().size() < 1) {
            ThemeLog.infoAlways(TAG, "onGetWebCardCollectionCache onLoadNoData");
            view.showNoData();
        } else {
            ArrayList<SubjectModel> cardCollectionModels = (ArrayList<SubjectModel>) cardCollection.getDataCollection();
            LinkedHashMap<Integer, SubjectModel> tempCollectionModels = new LinkedHashMap<>();
            tempCollectionModels.putAll(webCardMap);

            for (SubjectModel cardCollectionModel : cardCollectionModels) {
                if (cardCollectionModel == null || cardCollectionModel.getSubject() == null || cardCollectionModel.getSubject().getPosition() <= 0) {
                    continue;
                }

                int position = cardCollectionModel.getSubject().getPosition();
                if (tempCollectionModels.get(position) == null) {
                    isDataChanged = true;
                }
                loadBannerAds(cardCollectionModel);
                webCardMap.put(position, cardCollectionModel);
            }

            view.hideLoading();
            if (isDataChanged) {
                cacheState = CacheState.LOAD_CACHE;
                webCardList.clear();
                for (int key : webCardMap.keySet()) {
                    webCardList.add(webCardMap.get(key));
                }
                view.showSubjects(webCardList);
            }
        }
    }

    /**
     * The cache request failed, so the empty state is shown only if no card has been listed yet.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemePresenterGetWebCardCollectionCache")
    public void onGetWebCardCollectionCacheError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "Get onGetWebCardCollectionCacheError Error:" + resultCode.getValue());
        if (webCardList.size() < 1) {
            view.showEmpty();
        }
    }

    /**
     * The web first page failed. Setting FAILED makes the first loadMoreData() retry, and the
     * cache-tagged request is tried as a fallback.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MainThemePresenterGetWebCardCollection")
    public void onGetWebCardCollectionError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "onGetWebCardCollectionError code: " + resultCode.getValue());
        loadState = LoadState.FAILED;
        CardCollectionModel.loadMixCardListBySpaceId("MainThemePresenterGetWebCardCollectionCache" + MainThemePresenter.this.toString(), ThemeDataTypes.BannerSlot.getBannerSlot(2), -1, ThemeDataTypes.ResourceType.getType(1), currentPage, 3, 1, TAG + MainThemePresenter.this.toString());
    }


    /**
     * Preloaded next page. An empty page sets NO_MORE_DATA, and a non-empty one fills preloadMap
     * with its positive positions and sets SUCCESS. The view is updated here only if the user is
     * already waiting; otherwise loadMoreData() uses the stored state later.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PRELOAD_MORE_WEBCARD_COLLECTION")
    public void onPreLoadCardCollection(CardCollectionModel cardCollection) {
        ThemeLog.debug(TAG, "onPreLoadCardCollection Success");
        if (cardCollection.getDataCollection() == null || cardCollection.getDataCollection().size() <= 0) {
            ThemeLog.debug(TAG, "onPreLoadCardCollection  Success   NO_MORE_DATA");
            loadState = LoadState.NO_MORE_DATA;
            if (isLoadingMore) {
                postViewAction(1);
                isLoadingMore = false;
            }
        } else {
            loadState = LoadState.SUCCESS;
            ArrayList<SubjectModel> cardCollectionModels = (ArrayList<SubjectModel>) cardCollection.getDataCollection();
            for (SubjectModel cardCollectionModel : cardCollectionModels) {
                if (cardCollectionModel == null || cardCollectionModel.getSubject() == null || cardCollectionModel.getSubject().getPosition() <= 0) {
                    continue;
                }
                int position = cardCollectionModel.getSubject().getPosition();
                preloadMap.put(position, cardCollectionModel);
            }
            if (isLoadingMore) {
                // postViewAction(3) clears isLoadingMore and starts the next preload itself.
                showPreloadedData();
            }
        }
    }

    /**
     * Preload failed. FAILED makes the next loadMoreData() retry, and a waiting user sees the
     * error now.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "PRELOAD_MORE_WEBCARD_COLLECTION")
    public void onPreLoadCardCollectionError(ResultCode resultCode) {
        ThemeLog.infoAlways(TAG, "onPreLoadCardCollectionError " + resultCode.getValue());
        loadState = LoadState.FAILED;
        if (isLoadingMore) {
            ThemeLog.infoAlways(TAG, "onPreLoadCardCollectionError   onLoadMoreError");
            postViewAction(2);
            isLoadingMore = false;
        }
    }

    /**
     * Reloads the downloaded theme, font and wallpaper sets whenever a watched provider URI
     * changes. It holds the presenter through a WeakReference, so the registered observer does not
     * keep it reachable, and does nothing once it is gone.
     */
    private static class DownloadedObserver extends ContentObserver {
        private WeakReference<MainThemePresenter> presenterRef;

        public DownloadedObserver(Handler handler, MainThemePresenter presenter) {
            super(handler);
            this.presenterRef = new WeakReference<MainThemePresenter>(presenter);
        }

        /**
         * Returning true means changes notified by this same process also reach onChange().
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().invalidateDownloadedCache();
            }
        }
    }

    /**
     * Requests the update-info list under tag GET_UPDATE_INFO when update data changes, and
     * onGetUpdateInfo() subscribes to that tag. The weak presenter reference is used only to check
     * that the presenter is still alive.
     */
    private static class UpdateInfoObserver extends ContentObserver {
        private WeakReference<MainThemePresenter> activityRef;

        public UpdateInfoObserver(Handler handler, MainThemePresenter presenter) {
            super(handler);
            this.activityRef = new WeakReference<MainThemePresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (activityRef != null && activityRef.get() != null) {
                UpdateInfoCollection.getInstance().requestThemeList("GET_UPDATE_INFO");
            }
        }
    }
}
