/*
 * Shows a ranked list of online wallpapers in pages of 12 and keeps the next page prefetched.
 * loadRankList asks for page pageNumber and for the local wallpaper list. Each successful page is
 * merged into loadedWallpapers by wallpaper id and redrawn as one RankGroup when it adds a new id.
 * It is followed by a request for page pageNumber + 1 whose handler only fills
 * preloadedWallpapers. loadMore merges that prefetched page on the main thread, or requests the
 * page over the network when nothing waits, and a content observer keeps the downloaded MD5s
 * current.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.WallpaperCollection;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter.WallpaperRankAdapter;
import cn.dradaria.thememanager.ui.viewinterface.AdapterDataView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WallpaperRankListPresenter implements Presenter {
    /**
     * Passed unchanged to every rank request; the constructor also reads its resWhere, so it must
     * not be null.
     */
    private final ResSetInfoBean request;
    private String resWhere;
    private AdapterDataView view;
    private Context context;
    private RankObserver observer;

    private int pageNumber = 1;

    /**
     * Rank type sent with every request; set from the constructor argument.
     */
    private int rankType = 1;

    /**
     * Set only by the network branch of loadMore; tells onLoadMoreRankList to advance pageNumber
     * when its page arrives.
     */
    private boolean loadingMore = false;

    /**
     * Handed to the view as its group's items; cleared and refilled from loadedWallpapers on every
     * redraw, keeping first-arrival order.
     */
    private ArrayList<WallpaperData> wallpapers = new ArrayList<>();


    /**
     * Every wallpaper merged so far, keyed by wallpaper id; put on an existing id replaces the
     * entry but keeps its position, so repeats never reorder the list.
     */
    private LinkedHashMap<Integer, WallpaperData> loadedWallpapers = new LinkedHashMap<>();

    /**
     * Next page fetched ahead; loadMore merges and clears it, and while it is empty loadMore falls
     * back to the network.
     */
    private LinkedHashMap<Integer, WallpaperData> preloadedWallpapers = new LinkedHashMap<>();

    private ArrayList<String> downloadedMd5s = new ArrayList<>();


    /**
     * On any change under the wallpaper infos URI, including self-flagged ones, reloads the local
     * list so the downloaded MD5s are rebuilt.
     */
    private class RankObserver extends ContentObserver {

        public RankObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            LocalWallpaperCollection.loadWallpaperList("WallpaperRankListFragmentPresenter_GetDownloadedWallpaper" + WallpaperRankListPresenter.this.toString());
        }
    }

    public WallpaperRankListPresenter(int rankType, AdapterDataView view, Context context,ResSetInfoBean requestInfo) {
        this.observer = new RankObserver(new Handler(Looper.getMainLooper()));
        this.rankType = rankType;
        this.view = view;
        this.context = context;
        this.request = requestInfo;
        resWhere=requestInfo.getResWhere();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.wallpaperInfosUri), true, observer);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        context.getContentResolver().unregisterContentObserver(observer);
        // Cancels server requests carrying the tag every rank request here passes: the class tag
        // plus this instance's toString.
        ServerRequest.getInstance().cancelRequest("WallpaperRankListFragmentPresenter" + this.toString());
    }

    /**
     * Handles the first-page reply. A null or empty collection shows the no-data state; otherwise
     * entries without a wallpaper are skipped and the rest merged by id. The grid is redrawn only
     * if some id was new, and the next page is prefetched either way.
     */
    private void handleListResult(WallpaperCollection wallpaperCollection) {
        boolean isCollectionValid = false;
        do {
            if (wallpaperCollection == null) {
                break;
            }

            if (wallpaperCollection.getDataCollection() == null || wallpaperCollection.getDataCollection().size() < 1) {
                break;
            }
            isCollectionValid = true;

        } while (false);

        if (!isCollectionValid) {
            ThemeLog.infoAlways("WallpaperRankListFragmentPresenter", "onGetData  isCollectionValid: " + isCollectionValid);
            view.showNoData();
            return;
        }
        ThemeLog.error("WallpaperRankListFragmentPresenter", "onGetData  size: " + wallpaperCollection.getDataCollection().size());
        ArrayList<WallpaperRankAdapter.RankGroup> groups = new ArrayList<>();
        WallpaperRankAdapter.RankGroup group = new WallpaperRankAdapter.RankGroup();
        ArrayList<WallpaperData> wallpaperListForDisplay = (ArrayList<WallpaperData>) (ArrayList) wallpaperCollection.getDataCollection();

        LinkedHashMap<Integer, WallpaperData> wallpaperById = new LinkedHashMap<>();
        wallpaperById.putAll(loadedWallpapers);
        boolean foundNew = false;
        for (WallpaperData wallpaperData : wallpaperListForDisplay) {
            if (null == wallpaperData) {
                continue;
            }
            if (null == wallpaperData.getWallpaper()) {
                continue;
            }
            int key = wallpaperData.getWallpaper().getId();
            // After one new id is seen the remaining entries are still merged; only the redraw
            // decision depends on the flag.
            if (!foundNew && wallpaperById.get(key) == null) {
                foundNew = true;
            }
            loadedWallpapers.put(key, wallpaperData);
        }
        view.hideLoading();
        if (foundNew) {
            wallpapers.clear();
            for (Integer key : loadedWallpapers.keySet()) {
                wallpapers.add(loadedWallpapers.get(key));
            }
            group.items = wallpapers;
            groups.add(group);
            view.setGroups(groups);
        }
        // Example: with pageNumber 1 this requests page 2 under the preload tag, whose handler
        // stores it without touching the view.
        WallpaperCollection.getWallpaperRankList("WallpaperRankListFragmentPresenter_PRELOAD_MORE_WALLPAPER_LIST" + this.toString(), pageNumber + 1, 12, -1, rankType, 0, "WallpaperRankListFragmentPresenter" + this.toString(),resWhere,request);

    }

    /**
     * The rank page and the local wallpaper list are independent requests and may complete in
     * either order.
     */
    public void loadRankList() {
        this.view.showLoading();
        WallpaperCollection.getWallpaperRankList("WallpaperRankListFragmentPresenter_LOAD_WALLPAPER_LIST" + this.toString(), pageNumber, 12, -1, rankType, 0, "WallpaperRankListFragmentPresenter" + this.toString(),resWhere,request);
        LocalWallpaperCollection.loadWallpaperList("WallpaperRankListFragmentPresenter_GetDownloadedWallpaper" + this.toString());
    }


    @Subscriber(tag = "WallpaperRankListFragmentPresenter_GetDownloadedWallpaper", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadedOnlineWallpaper(LocalWallpaperCollection localWallpaperCollection) {
        // A null local list leaves the previous MD5s and the view unchanged; an empty one clears them.
        if (localWallpaperCollection != null && null != localWallpaperCollection.getDataCollection()) {
            this.downloadedMd5s.clear();
            for (LocalWallpaper localWallpaper : localWallpaperCollection.getDataCollection()) {
                if (localWallpaper != null) {
                    this.downloadedMd5s.add(localWallpaper.getFileMd5());
                }
            }
            view.setDownloadedMd5s(this.downloadedMd5s);
        }

    }

    @Subscriber(tag = "WallpaperRankListFragmentPresenter_LOAD_WALLPAPER_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetRankListData(WallpaperCollection wallpaperCollection) {
        handleListResult(wallpaperCollection);
    }

    /**
     * Same tag as onGetRankListData; a posted ResultCode selects this method, and the view shows
     * its empty state.
     */
    @Subscriber(tag = "WallpaperRankListFragmentPresenter_LOAD_WALLPAPER_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetRankListDataError(ResultCode rc) {
        view.showEmpty();
    }

    /**
     * Merges and redraws like handleListResult, but hides the load-more indicator instead of the
     * loading one and shows no more data on an empty page.
     */
    @Subscriber(tag = "WallpaperRankListFragmentPresenter_LOAD_MORE_WALLPAPER_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onLoadMoreRankList(WallpaperCollection wallpaperCollection) {
        boolean isCollectionValid = false;
        do {
            if (wallpaperCollection == null) {
                break;
            }

            if (wallpaperCollection.getDataCollection() == null || wallpaperCollection.getDataCollection().size() < 1) {
                break;
            }
            isCollectionValid = true;
        } while (false);

        if (isCollectionValid) {
            ArrayList<WallpaperData> wallpaperListForDisplay = (ArrayList<WallpaperData>) (ArrayList) wallpaperCollection.getDataCollection();
            LinkedHashMap<Integer, WallpaperData> dummyWallpaperById = new LinkedHashMap<>();
            dummyWallpaperById.putAll(loadedWallpapers);
            boolean foundNew = false;
            for (WallpaperData wallpaperData : wallpaperListForDisplay) {
                if (null == wallpaperData) {
                    continue;
                }
                if (null == wallpaperData.getWallpaper()) {
                    continue;
                }
                int key = wallpaperData.getWallpaper().getId();
                if (!foundNew && dummyWallpaperById.get(key) == null) {
                    foundNew = true;
                }
                loadedWallpapers.put(key, wallpaperData);
            }
            view.hideLoadMore();
            if (foundNew) {
                ArrayList<WallpaperRankAdapter.RankGroup> groups = new ArrayList<>();
                WallpaperRankAdapter.RankGroup group = new WallpaperRankAdapter.RankGroup();
                wallpapers.clear();
                for (Integer key : loadedWallpapers.keySet()) {
                    wallpapers.add(loadedWallpapers.get(key));
                }
                group.items = wallpapers;
                groups.add(group);
                view.setGroups(groups);
            }

            // Example: pageNumber 1 and loadMore requested page 2; here pageNumber becomes 2 and
            // the preload below asks for page 3.
            if (loadingMore) {
                loadingMore = false;
                pageNumber = pageNumber + 1;
            }
            WallpaperCollection.getWallpaperRankList("WallpaperRankListFragmentPresenter_PRELOAD_MORE_WALLPAPER_LIST" + this.toString(), pageNumber + 1, 12, -1, rankType, 0, "WallpaperRankListFragmentPresenter" + this.toString(),resWhere,request);
        } else {
            // An empty page ends the load-more without advancing pageNumber.
            if (loadingMore) {
                loadingMore = false;
            }
            view.showNoMoreData();
        }
    }

    /**
     * Clearing loadingMore keeps pageNumber, so the next loadMore asks for the same page again.
     */
    @Subscriber(tag = "WallpaperRankListFragmentPresenter_LOAD_MORE_WALLPAPER_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onLoadMoreRankListError(ResultCode rc) {
        ThemeLog.infoAlways("WallpaperRankListFragmentPresenter", "Load More Wallpaper Error " + rc.getValue());
        if (loadingMore) {
            loadingMore = false;
        }
        view.showLoadMoreError();
    }

    /**
     * Invalid collections are dropped silently, leaving preloadedWallpapers as it was, so an empty
     * map sends the next loadMore to the network.
     */
    @Subscriber(tag = "WallpaperRankListFragmentPresenter_PRELOAD_MORE_WALLPAPER_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onPreLoadWallpaperRankList(WallpaperCollection wallpaperCollection) {
        boolean isCollectionValid = false;
        do {
            if (wallpaperCollection == null) {
                break;
            }

            if (wallpaperCollection.getDataCollection() == null || wallpaperCollection.getDataCollection().size() < 1) {
                break;
            }
            isCollectionValid = true;
        } while (false);

        if (!isCollectionValid) {
            return;
        }
        ThemeLog.debug("WallpaperRankListFragmentPresenter", "onPreLoadWallpaperRankList  Success");
        ArrayList<WallpaperData> wallpaperListForDisplay = (ArrayList<WallpaperData>) (ArrayList) wallpaperCollection.getDataCollection();
        for (WallpaperData wallpaperData : wallpaperListForDisplay) {
            if (null == wallpaperData) {
                continue;
            }
            if (null == wallpaperData.getWallpaper()) {
                continue;
            }
            // Entries with the same id overwrite each other; the map is emptied only by loadMore.
            preloadedWallpapers.put(wallpaperData.getWallpaper().getId(), wallpaperData);
        }
    }

    public void loadMore() {
        if (preloadedWallpapers.size() > 0) {
            // The merge is posted to the main looper, so it runs on the same thread as the
            // MAIN-mode subscribers that also change these maps.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: pageNumber 2 becomes 3 as the waiting page is merged, and
                            // the request below prefetches page 4.
                            pageNumber = pageNumber + 1;
                            for (Integer key : preloadedWallpapers.keySet()) {
                                loadedWallpapers.put(key, preloadedWallpapers.get(key));
                            }
                            preloadedWallpapers.clear();
                            ArrayList<WallpaperRankAdapter.RankGroup> groups = new ArrayList<WallpaperRankAdapter.RankGroup>();
                            WallpaperRankAdapter.RankGroup group = new WallpaperRankAdapter.RankGroup();
                            wallpapers.clear();
                            for (Integer key : loadedWallpapers.keySet()) {
                                wallpapers.add(loadedWallpapers.get(key));
                            }
                            group.items = wallpapers;
                            groups.add(group);
                            view.hideLoadMore();
                            view.setGroups(groups);
                            WallpaperCollection.getWallpaperRankList("WallpaperRankListFragmentPresenter_PRELOAD_MORE_WALLPAPER_LIST" + WallpaperRankListPresenter.this.toString(), pageNumber + 1, 12, -1, rankType, 0, "WallpaperRankListFragmentPresenter" + WallpaperRankListPresenter.this.toString(),resWhere,request);
                        }
                    });
                }
            }).start();
        } else {
            ThemeLog.debug("WallpaperRankListFragmentPresenter", "LoadMore Page From NetWork");
            // loadingMore makes onLoadMoreRankList advance pageNumber only after the page arrives,
            // so a failed request leaves it unchanged.
            preloadedWallpapers.clear();
            this.loadingMore = true;
            WallpaperCollection.getWallpaperRankList("WallpaperRankListFragmentPresenter_LOAD_MORE_WALLPAPER_LIST" + this.toString(), pageNumber + 1, 12, -1, rankType, 0, "WallpaperRankListFragmentPresenter" + this.toString(),resWhere,request);
        }
    }
}
