/*
 * Drives the wallpaper main page. loadData asks for the first page of cards and for the list of
 * downloaded wallpapers. The card handlers merge results into pageWallpapers, keyed by card
 * position, then rebuild wallpaperList from it and hand it to the view. After each page is shown,
 * the next one is requested at once into preloadedWallpapers. loadMoreData then merges that page,
 * waits for it, retries it or reports the end, based on loadState and loadingMore. A content
 * observer reloads the downloaded list whenever the wallpaper table changes, and the MD5s it
 * yields go to the view.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ad.AdLoadListener;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.CardCollectionModel;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.FavoriteView;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for the wallpaper main page. It shows one page of cards, fetches the next page ahead
 * of time, and merges that page into the list when the user asks for more. Each request carries
 * "WallPaperMainPresenter" + toString() as its last argument. That is the same string unregister
 * cancels, so only this instance's requests are dropped.
 */
public class WallPaperMainPresenter implements Presenter {
    /**
     * Number of the next page to request. It starts at 1 for loadData and goes up by one each time
     * a page is shown, just before the following page is preloaded; so after the first page
     * arrives it is 2 and the preload asks for page 2.
     */
    private int currentPage = 1;
    /**
     * Reused list of downloaded file MD5s; it is cleared and refilled on each local result, and
     * the same instance is passed to the view.
     */
    private ArrayList<String> downloadedMd5s = new ArrayList<>();
    private DownloadedObserver downloadedObserver;
    private FavoriteView view;
    /**
     * Every card shown so far, keyed by subject position. A LinkedHashMap keeps first-insertion
     * order, and putting an existing position replaces the card without moving it, so a repeated
     * card updates in place instead of appearing twice.
     */
    private LinkedHashMap<Integer, SubjectModel> pageWallpapers = new LinkedHashMap<>();
    /**
     * Flat copy of pageWallpapers' values in map order; it is rebuilt after every merge, and the
     * ad callbacks redraw this same instance.
     */
    private ArrayList<SubjectModel> wallpaperList = new ArrayList<>();
    /**
     * Cards of the next page, fetched ahead and held until loadMoreData merges them; entries are
     * removed only by the merge in postViewAction.
     */
    private LinkedHashMap<Integer, SubjectModel> preloadedWallpapers = new LinkedHashMap<>();

    private Activity activity;

    /**
     * State of the next-page preload request. DEFAULT means none has been made since creation, or
     * since NO_MORE_DATA was reported.
     */
    private enum LoadState {
        DEFAULT, 
        LOADING, 
        SUCCESS, 
        FAILED, 
        NO_MORE_DATA
    }
    private LoadState loadState = LoadState.DEFAULT;
    /**
     * True while the user has asked for more and is waiting; the preload handlers check it to
     * decide whether to show the result or error right away.
     */
    private boolean loadingMore = false;
    public WallPaperMainPresenter(Activity activity, FavoriteView view) {
        // A main-looper handler, so onChange runs on the UI thread.
        downloadedObserver = new DownloadedObserver(new Handler(Looper.getMainLooper()));
        this.activity = activity;
        this.view = view;
    }
    /**
     * Runs one view action on the main thread: the new thread only posts to a main-looper handler,
     * so the body runs later on the UI thread, never inline. Action 1 shows no more data, 2 shows
     * a load-more error, 3 merges the preloaded page; any other value does nothing.
     */
    private void postViewAction(final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (action == 1) {
                            view.showNoMoreData();
                        } else if (action == 2) {
                            view.showLoadMoreError();
                        } else if (action == 3) {
                            ThemeLog.info("WallPaperMainPresenter", "setMoreData");
                            Iterator it = preloadedWallpapers.keySet().iterator();
                            
                            while (it.hasNext()) {
                                Integer key = (Integer) it.next();
                                SubjectModel sm = preloadedWallpapers.get(key);
                                // Each merged card starts its own ad load; on success the whole
                                // list is redrawn, so a card's ad appears whenever it arrives.
                                BannerHelper.loadAds(activity, sm, new AdLoadListener() {
                                    @Override
                                    public void onAdLoadSuccess() {
                                        view.showCards(wallpaperList);
                                    }

                                    @Override
                                    public void onAdLoadFailure() {
                                    }
                                    
                                });
                                pageWallpapers.put(key, preloadedWallpapers.get(key));
                            }
                            // Cleared here because the preload handler only adds entries, so
                            // without this the merged page would be merged again on the next
                            // SUCCESS.
                            preloadedWallpapers.clear();
                            wallpaperList.clear();
                            it = pageWallpapers.keySet().iterator();
                            while (it.hasNext()) {
                                wallpaperList.add(pageWallpapers.get(it.next()));
                            }
                            view.hideLoading();
                            view.showCards(wallpaperList);
                            // Advance only after the merge, then request that page: with page 2
                            // just shown, currentPage becomes 3 and page 3 is preloaded.
                            currentPage++;
                            loadingMore = false;
                            ThemeLog.debug("WallPaperMainPresenter",
                                    "refreshGridView   mCurrentPage:" + currentPage);
                            // Set before the request so a loadMoreData call that comes in
                            // meanwhile only marks loadingMore and waits for the preload.
                            loadState = LoadState.LOADING;
                            CardCollectionModel.loadCardListBySpaceId(
                                    "WallPaperMainPresenter_PRELOAD_MORE_WEBCARD_WALLPAPER_COLLECTION"
                                            + WallPaperMainPresenter.this.toString(),
                                    ThemeDataTypes.BannerSlot.WALLPAPER_MAINPAGE_LISTS, -1,
                                    ThemeDataTypes.ResourceType.WALLPAPER, currentPage,
                                    3, "WallPaperMainPresenter" + WallPaperMainPresenter.this.toString());
                        }
                    }
                });
            }
        }).start();
    }
    private void showPreloadedData() {
        postViewAction(3);
    }
    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Watches the wallpaper info URI and its descendants; pair it with unregisterObserver on the
     * same resolver, separately from register and unregister.
     */
    public void registerObserver(final Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.wallpaperInfosUri), true,
                downloadedObserver);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest("WallPaperMainPresenter" + toString());
    }

    public void unregisterObserver(final Context activity) {
        activity.getContentResolver().unregisterContentObserver(downloadedObserver);
    }

    /**
     * Shows loading and starts two independent requests: the current page of cards and the local
     * downloaded list. The card handler hides the loading indicator only when a non-empty page
     * arrives.
     */
    public void loadData() {
        ThemeLog.debug("WallPaperMainPresenter", "getData");
        view.showLoading();
        CardCollectionModel.loadCardListBySpaceId(
                "WallPaperMainPresenter_GET_WEBCARD_WALLPAPER_COLLECTION" + toString(),
                ThemeDataTypes.BannerSlot.WALLPAPER_MAINPAGE_LISTS, -1, ThemeDataTypes.ResourceType.WALLPAPER,
                currentPage, 3, 0, "WallPaperMainPresenter" + toString());

        LocalWallpaperCollection.loadWallpaperList(
                "WallPaperMainPresenter_GET_DOWNLOADED_WALLPAPERS" + toString());
    }

    /**
     * Picks what a load-more gesture does from loadState. Trace: after the first page arrives the
     * state is LOADING, so a gesture only sets loadingMore, and when the preload lands
     * onPreLoadCardCollection sees the flag and merges at once. A gesture after the preload has
     * landed (SUCCESS) merges directly.
     */
    public void loadMoreData() {
        switch (loadState) {
            // No preload has run yet, for example because the first page is still loading or came
            // back empty. The error is reported now and the state moves to FAILED with loadingMore
            // left true, so the next gesture retries.
            case DEFAULT:
                ThemeLog.info("WallPaperMainPresenter", "loadMoreData DEFAULT");
                loadingMore = true;
                postViewAction(2);
                loadState = LoadState.FAILED;
                break;
            case LOADING:
                loadingMore = true;
                break;
            // Retries the preload of currentPage, and shows a load-more error first if loadingMore
            // is already set. After a failed loadData, currentPage is still 1, so this retry asks
            // for the first page through the preload path.
            case FAILED:
                ThemeLog.error("WallPaperMainPresenter", "loadMoreData FAILED");
                if (loadingMore) {
                    postViewAction(2);
                } else {
                    loadingMore = true;
                }
                loadState = LoadState.LOADING;
                CardCollectionModel.loadCardListBySpaceId(
                        "WallPaperMainPresenter_PRELOAD_MORE_WEBCARD_WALLPAPER_COLLECTION"
                                + toString(),
                        ThemeDataTypes.BannerSlot.WALLPAPER_MAINPAGE_LISTS, -1,
                        ThemeDataTypes.ResourceType.WALLPAPER, currentPage,
                        3, "WallPaperMainPresenter" + toString());
                break;
            // The preload already arrived; merge it now.
            case SUCCESS:
                loadingMore = true;
                showPreloadedData();
                break;
            // Reports the end once and resets to DEFAULT; control then falls into default, which
            // only breaks.
            case NO_MORE_DATA:
                ThemeLog.info("WallPaperMainPresenter", "loadMoreData NO_MORE_DATA");
                loadingMore = false;
                postViewAction(1);
                loadState = LoadState.DEFAULT;
            default:
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallPaperMainPresenter_GET_DOWNLOADED_WALLPAPERS")
    public void onGetDownloadedWallpapers(LocalWallpaperCollection localWallpaperCollection) {
        // Cleared before the null checks, so a null or empty result leaves the view with an empty
        // MD5 list; null entries are skipped.
        downloadedMd5s.clear();
        if (localWallpaperCollection != null && localWallpaperCollection.getDataCollection() != null
                && localWallpaperCollection.getDataCollection().size() > 0) {
            final List<LocalWallpaper> resDatas = localWallpaperCollection.getDataCollection();
            for (LocalWallpaper ring : resDatas) {
                if (ring != null) {
                    downloadedMd5s.add(ring.getFileMd5());
                }
            }
        }
        view.setDownloadedMd5s(downloadedMd5s);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallPaperMainPresenter_GET_WEBCARD_WALLPAPER_COLLECTION")
    public void onGetWebWallpaperCardCollection(CardCollectionModel cardCollection) {
        ThemeLog.info("WallPaperMainPresenter", "获取到字体卡片数据");
        // On a null or empty result the loading indicator stays, currentPage does not advance and
        // no preload starts; the no-data view appears only when nothing is shown yet.
        boolean hasData = cardCollection != null && cardCollection.getDataCollection() != null
                && cardCollection.getDataCollection().size() >= 1;
        if (!hasData) {
            ThemeLog.info("WallPaperMainPresenter", "onGetWebWallpaperCardCollection  success");
            if (wallpaperList.size() < 1) {
                view.showNoData();
            }
            return;
        }
        ArrayList<SubjectModel> datas = (ArrayList) cardCollection.getDataCollection();
        boolean needNotify = false;
        // Snapshot of the map before this batch, so needNotify means at least one position is new.
        // For example, with {1, 2} shown and a result holding positions 2 and 3, position 3 is new
        // and the list is rebuilt. A result of only 1 and 2 replaces those cards in the map but
        // does not rebuild the list.
        LinkedHashMap<Integer, SubjectModel> loadedThemeList = new LinkedHashMap<>();
        loadedThemeList.putAll(pageWallpapers);
        for (SubjectModel subjectModel : datas) {
            // Cards without a subject, or with position 0 or below, are dropped.
            if (subjectModel != null && subjectModel.getSubject() != null && subjectModel.getSubject().getPosition() > 0) {
                int id = subjectModel.getSubject().getPosition();
                if (loadedThemeList.get(id) == null) {
                    needNotify = true;
                }
                // 添加广告
                final SubjectModel sm = subjectModel;
                BannerHelper.loadAds(activity, sm, new AdLoadListener() {
                    
                    @Override
                    public void onAdLoadSuccess() {
                        view.showCards(wallpaperList);
                    }

                    @Override
                    public void onAdLoadFailure() {
                    }
                    
                });
                pageWallpapers.put(id, subjectModel);
            }
        }
        view.hideLoading();
        if (needNotify) {
            wallpaperList.clear();
            Iterator it = pageWallpapers.keySet().iterator();
            while (it.hasNext()) {
                wallpaperList.add(pageWallpapers.get(it.next()));
            }
            view.showCards(wallpaperList);
        }

        // The first page is in, so advance and preload page 2 right away, marking the state
        // LOADING.
        currentPage++;
        loadState = LoadState.LOADING;
        CardCollectionModel.loadCardListBySpaceId(
                "WallPaperMainPresenter_PRELOAD_MORE_WEBCARD_WALLPAPER_COLLECTION" + toString(),
                ThemeDataTypes.BannerSlot.WALLPAPER_MAINPAGE_LISTS, -1, ThemeDataTypes.ResourceType.WALLPAPER,
                currentPage, 3, "WallPaperMainPresenter" + toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallPaperMainPresenter_GET_WEBCARD_WALLPAPER_COLLECTION")
    public void onGetWebWallpaperCardCollectionError(ResultCode resultCode) {
        ThemeLog.error("WallPaperMainPresenter",
                "onGetWebWallpaperCardCollectionError  code: " + resultCode.getValue());
        // FAILED lets loadMoreData retry; the empty view is shown only when no cards are on
        // screen, and loading is not hidden here.
        loadState = LoadState.FAILED;
        if (wallpaperList.size() < 1) {
            view.showEmpty();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallPaperMainPresenter_PRELOAD_MORE_WEBCARD_WALLPAPER_COLLECTION")
    public void onPreLoadCardCollection(CardCollectionModel cardCollection) {
        ThemeLog.info("WallPaperMainPresenter", "onPreLoadCardCollection Success");
        // An empty page means the end: the state becomes NO_MORE_DATA, and a waiting user sees the
        // end now; otherwise the next loadMoreData reports it.
        boolean resultSuccess = cardCollection.getDataCollection() != null
                && cardCollection.getDataCollection().size() > 0;
        if (!resultSuccess) {   // 无更多数据
            ThemeLog.info("WallPaperMainPresenter", "onPreLoadCardCollection  Success  NO_MORE_DATA");
            loadState = LoadState.NO_MORE_DATA;
            if (loadingMore) {
                postViewAction(1);
                loadingMore = false;
            }
            return;
        }
        // 存储预加载数据
        loadState = LoadState.SUCCESS;
        // Cards are added to any that are not yet merged, keyed by position, so a repeated
        // position overwrites the earlier card.
        ArrayList<SubjectModel> datas = (ArrayList) cardCollection.getDataCollection();
        for (SubjectModel subjectModel : datas) {
            if (subjectModel != null && subjectModel.getSubject() != null && subjectModel.getSubject().getPosition() > 0) {
                int id = subjectModel.getSubject().getPosition();
                preloadedWallpapers.put(id, subjectModel);
            }
        }

        // A waiting user gets the page at once; otherwise it stays until loadMoreData finds
        // SUCCESS.
        if (loadingMore) {
            showPreloadedData();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallPaperMainPresenter_PRELOAD_MORE_WEBCARD_WALLPAPER_COLLECTION")
    public void onPreLoadCardCollectionError(ResultCode resultCode) {
        ThemeLog.error("WallPaperMainPresenter",
                "onPreLoadCardCollectionError " + resultCode.getValue());
        // Only a waiting user sees the error now; otherwise the next loadMoreData takes the FAILED
        // branch and retries.
        loadState = LoadState.FAILED;
        if (loadingMore) {
            ThemeLog.info("WallPaperMainPresenter", "onPreLoadCardCollectionError onLoadMoreError");
            postViewAction(2);
            loadingMore = false;
        }
    }

    /**
     * Reloads the downloaded list on any change under the wallpaper info URI, including changes
     * this process notifies itself, since deliverSelfNotifications returns true.
     */
    private class DownloadedObserver extends ContentObserver {
        public DownloadedObserver(final Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(final boolean selfChange) {
            ThemeLog.info("WallPaperMainPresenter", "DownloadedRingObserver  onChange");
            LocalWallpaperCollection.loadWallpaperList(
                    "WallPaperMainPresenter_GET_DOWNLOADED_WALLPAPERS" + WallPaperMainPresenter.this.toString());
        }
    }
}
