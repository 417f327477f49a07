/*
 * Loads one wallpaper category. loadData asks for page pageNumber plus the local downloaded list.
 * Each result merges wallpapers into pageWallpapers by wallpaper id, rebuilds wallpapers from it
 * and shows it. After a page is shown, page pageNumber + 1 is requested into preloadedWallpapers;
 * loadMore merges it if it is there and otherwise fetches that page from the network. A subject
 * detail result shows the header info and then calls loadData, and a content observer reloads the
 * downloaded MD5s whenever the wallpaper table changes.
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
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.EditableListView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for one wallpaper category, fetched 12 per page. The page after pageNumber is
 * preloaded into preloadedWallpapers, and loadMore merges it when present. Each request passes TAG
 * + toString() as the tag that unregister cancels.
 */
public class WallpaperCategoryDetailPresenter implements Presenter {
    /**
     * Used both as the log tag and as the prefix of the tag that unregister cancels.
     */
    private static final String TAG = "by";
    private EditableListView view;
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * Last page merged into the list, so requests for more ask for pageNumber + 1. It advances
     * when loadMore merges preloaded data, or when a network load-more result arrives while
     * loadingMore is set.
     */
    private int pageNumber = 1;
    private int categoryId;
    /**
     * Set only by the network branch of loadMore; its result handler reads it to decide whether
     * pageNumber advances.
     */
    private boolean loadingMore = false;
    /**
     * Wallpapers shown so far by id, in first-insertion order; a repeated id replaces the value in
     * place without moving it.
     */
    private LinkedHashMap<Integer, Wallpaper> pageWallpapers = new LinkedHashMap<>();
    /**
     * The next page held ahead of time; while it is empty, loadMore goes to the network instead.
     */
    private LinkedHashMap<Integer, Wallpaper> preloadedWallpapers = new LinkedHashMap<>();
    private ArrayList<String> downloadedMd5s = new ArrayList<>();
    private DownloadedObserver observer;
    private final ResSetInfoBean category;
    public WallpaperCategoryDetailPresenter(final EditableListView view, final int categoryId, final ResSetInfoBean category) {
        super();
        observer = new DownloadedObserver(new Handler(Looper.getMainLooper()));
        this.view = view;
        this.categoryId = categoryId;
        this.category = category;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Also watches descendants of the wallpaper info URI; pair it with unregisterObserver on the
     * same resolver.
     */
    public void registerObserver(final Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.wallpaperInfosUri), true, observer);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    public void unregisterObserver(final Context activity) {
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * The page size is fixed at 12. Loading is hidden only by a non-empty result; empty and error
     * results call other view methods instead.
     */
    public void loadData() {
        view.showLoading();
        WallpaperCollection.getWallpaperCategoryDetail(
                "WallpaperCategoryDetailPresenter_GetWebWallpaperCollection" + toString(), pageNumber,
                12, categoryId, 0, TAG + toString(), category);

        LocalWallpaperCollection.loadWallpaperList(
                "WallpaperCategoryDetailPresenter_GetDownloadedWallpaper" + toString());
    }

    /**
     * Calls loadData with the current pageNumber, which may have advanced: after two load-mores it
     * is 3, so reload fetches page 3 and merges it by id into what is already shown.
     */
    public void reload() {
        loadData();
    }


    public void loadMore() {
        // Nothing is preloaded, for example because the preload failed, came back empty or is
        // still in flight. This branch fetches pageNumber + 1 directly under the GetMore key,
        // whose handler advances pageNumber.
        if (preloadedWallpapers.size() <= 0) {
            ThemeLog.debug(TAG, "LoadMore Page From NetWork");
            preloadedWallpapers.clear();
            loadingMore = true;
            WallpaperCollection.getWallpaperCategoryDetail("WallpaperCategoryDetailPresenter_GetMoreWebWallpaperCollection"
                    + toString(), pageNumber + 1,
                    12, categoryId, 0, TAG + toString(), category);
        } else {
            // loading more Data come from preloaded data
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread only posts to the main looper, so the merge runs on the UI thread
                    // after the current call returns.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // For example, with page 1 shown and page 2 preloaded, pageNumber
                            // becomes 2, page 2 merges, and page 3 is preloaded below.
                            pageNumber++;
                            Iterator it = preloadedWallpapers.keySet().iterator();
                            while (it.hasNext()) {
                                Integer key = (Integer) it.next();
                                pageWallpapers.put(key, preloadedWallpapers.get(key));
                            }
                            // Cleared so that the next loadMore goes to the network if the new
                            // preload has not landed yet.
                            preloadedWallpapers.clear();
                            wallpapers.clear();
                            it = pageWallpapers.keySet().iterator();
                            while (it.hasNext()) {
                                wallpapers.add(pageWallpapers.get(it.next()));
                            }
                            view.hideLoading();
                            view.showWallpapers(wallpapers);
                            String key = "WallpaperCategoryDetailPresenter_PreloadMoreWebWallpaperCollection"
                                    + WallpaperCategoryDetailPresenter.this.toString();
                            WallpaperCollection.getWallpaperCategoryDetail(key, pageNumber + 1,
                                    12, categoryId, 0, TAG
                                    + WallpaperCategoryDetailPresenter.this.toString(), category);
                        }

                    });

                }
            }).start();
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_GetDownloadedWallpaper")
    public void onGetDownloadedOnlineWallpaper(LocalWallpaperCollection localWallpaperCollection) {
        // A null result returns before clearing, so the view keeps the md5 list it already has;
        // an empty one clears it.
        if (localWallpaperCollection == null || localWallpaperCollection.getDataCollection() == null) {
            return;
        }
        downloadedMd5s.clear();
        final List<LocalWallpaper> resDatas = localWallpaperCollection.getDataCollection();
        // Null entries are skipped, and the same list instance is passed to the view each time.
        for (LocalWallpaper ring : resDatas) {
            if (ring != null) {
                downloadedMd5s.add(ring.getFileMd5());
            }
        }

        view.markDownloaded(downloadedMd5s);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_GetMoreWebWallpaperCollection")
    public void onGetMoreWallPaperCollection(WallpaperCollection resCollection) {
        // An empty result ends the load-more: loadingMore is cleared and the view is told, with
        // pageNumber unchanged.
        if (resCollection == null || resCollection.getDataCollection() == null
                || resCollection.getDataCollection().size() <= 0) {
            ThemeLog.debug(TAG, "onGetMoreWallPaperCollection   size: 0");
            if (loadingMore) {
                loadingMore = false;
            }
            view.onLoadMoreEmpty();
            return;
        }
        ThemeLog.debug(TAG, "onGetMoreWallPaperCollection  size:" + resCollection.getDataCollection().size());
        ArrayList<WallpaperData> datas = (ArrayList) resCollection.getDataCollection();
        boolean needNotify = false;
        // Copy of the map before this batch, so needNotify is set only when an id is new;
        // wallpapers without a thumbnail are skipped.
        LinkedHashMap<Integer, Wallpaper> loadedThemeList = new LinkedHashMap<>();
        loadedThemeList.putAll(pageWallpapers);
        for (WallpaperData wallpaperData : datas) {
            if (wallpaperData != null && wallpaperData.getWallpaper() != null
                    && wallpaperData.getWallpaper().getThumbNail() != null) {
                int id = wallpaperData.getWallpaper().getId();
                if (loadedThemeList.get(id) == null) {
                    needNotify = true;
                }
                pageWallpapers.put(id, wallpaperData.getWallpaper());
            }
        }
        view.hideLoading();
        if (needNotify) {
            wallpapers.clear();
            Iterator it = pageWallpapers.keySet().iterator();
            while (it.hasNext()) {
                wallpapers.add(pageWallpapers.get(it.next()));
            }
            view.showWallpapers(wallpapers);
        }
        // Only a network load-more advances the page here: pageNumber 1 becomes 2, and the preload
        // below asks for page 3.
        if (loadingMore) {
            loadingMore = false;
            pageNumber++;
        }

        // The following page is preloaded whenever this result had data.
        String key = "WallpaperCategoryDetailPresenter_PreloadMoreWebWallpaperCollection" + toString();
        WallpaperCollection.getWallpaperCategoryDetail(key, pageNumber + 1, 12, categoryId,
                0, TAG + toString(), category);

    }

    /**
     * The header text and banner come first, then the page list loads; a null detail shows the
     * empty view and loads nothing.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_GetCategoryDetail")
    public void onGetSubjectDetail(SubjectDetailModel subjectDetailModel) {
        ThemeLog.debug(TAG, "onGetSubjectDetail success");
        if (subjectDetailModel == null || subjectDetailModel.getSubject() == null) {
            view.showEmpty();
            return;
        }
        Subject subject = subjectDetailModel.getSubject();
        view.showSubjectInfo(subject.getSubtitle(), subject.getBannerUrl(), subject.getTitle());
        loadData();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_GetCategoryDetail")
    public void onGetSubjectDetailError(ResultCode resultCode) {
        ThemeLog.error(TAG, "Get onGetSubjectDetailError Error " + resultCode.getValue());
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_GetWebWallpaperCollection")
    public void onGetWallPaperCollection(WallpaperCollection resCollection) {
        boolean hasData = resCollection != null && resCollection.getDataCollection() != null
                && resCollection.getDataCollection().size() >= 1;
        if (!hasData) {
            view.onLoadEmpty();
            return;
        }
        ThemeLog.debug(TAG, "onGetWallPaperCollection   size:" + resCollection.getDataCollection().size());
        ArrayList<WallpaperData> datas = (ArrayList) resCollection.getDataCollection();
        boolean needNotify = false;
        LinkedHashMap<Integer, Wallpaper> loadedThemeList = new LinkedHashMap<>();
        loadedThemeList.putAll(pageWallpapers);
        for (WallpaperData wallpaperData : datas) {
            if (wallpaperData != null && wallpaperData.getWallpaper() != null
                    && wallpaperData.getWallpaper().getThumbNail() != null) {
                int id = wallpaperData.getWallpaper().getId();
                if (loadedThemeList.get(id) == null) {
                    needNotify = true;
                }
                pageWallpapers.put(id, wallpaperData.getWallpaper());
            }
        }
        view.hideLoading();
        if (needNotify) {
            wallpapers.clear();
            Iterator it = pageWallpapers.keySet().iterator();
            while (it.hasNext()) {
                wallpapers.add(pageWallpapers.get(it.next()));
            }
            view.showWallpapers(wallpapers);
        }
        ThemeLog.verbose(TAG, "total size: " + resCollection.getTotal() + " size: " + wallpapers.size());
        // Preloading continues only while fewer wallpapers are shown than the server total. With a
        // total of 30 and 12 shown, page 2 is preloaded; with 12 of 12 shown, no more data is
        // shown. Items skipped for a missing thumbnail keep the count below the total.
        if (wallpapers.size() < resCollection.getTotal()) {
            String key = "WallpaperCategoryDetailPresenter_PreloadMoreWebWallpaperCollection" + toString();
            WallpaperCollection.getWallpaperCategoryDetail(key, pageNumber + 1, 12, categoryId,
                    0, TAG + toString(), category);
        } else {
            view.showNoMoreData();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_GetWebWallpaperCollection")
    public void onGetWallPaperCollectionError(ResultCode resultCode) {
        ThemeLog.error(TAG, "Get WallPaperCollection Error " + resultCode.getValue());
        // Shows the empty view even if wallpapers are already on screen, for example after a
        // reload.
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_GetMoreWebWallpaperCollection")
    public void onLoadMoreWallPaperCollectionError(ResultCode resultCode) {
        ThemeLog.error(TAG, "Load More WebWallPaper Error " + resultCode.getValue());
        // Clearing the flag keeps pageNumber where it is, so the next loadMore asks for the same
        // page again.
        if (loadingMore) {
            loadingMore = false;
        }
        view.onLoadMoreError();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_PreloadMoreWebWallpaperCollection")
    public void onPreLoadWallPaperCollection(WallpaperCollection resCollection) {
        // Wallpapers are added to preloadedWallpapers by id; an empty result adds nothing, which
        // leaves loadMore on the network path.
        boolean hasData = resCollection != null && resCollection.getDataCollection() != null
                && resCollection.getDataCollection().size() >= 1;
        if (hasData) {
            ThemeLog.debug(TAG, "onPreLoadWallPaperCollection Success");
            ArrayList<WallpaperData> datas = (ArrayList) resCollection.getDataCollection();
            for (WallpaperData wallpaperData : datas) {
                if (wallpaperData != null && wallpaperData.getWallpaper() != null
                        && wallpaperData.getWallpaper().getThumbNail() != null) {
                    Wallpaper wallpaper = wallpaperData.getWallpaper();
                    preloadedWallpapers.put(wallpaper.getId(), wallpaper);
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "WallpaperCategoryDetailPresenter_PreloadMoreWebWallpaperCollection")
    public void onPreLoadWallPaperCollectionError(ResultCode resultCode) {
        // Only logs; preloadedWallpapers stays as it was, so if it is empty the next loadMore
        // fetches the page from the network.
        ThemeLog.error(TAG, "onPreLoadWallPaperCollectionError error: " + resultCode.getValue());
    }

    /**
     * Reloads the downloaded list on any change under the wallpaper info URI, running on the main
     * looper and including self notifications.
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
            LocalWallpaperCollection.loadWallpaperList(
                    "WallpaperCategoryDetailPresenter_GetDownloadedWallpaper"
                            + WallpaperCategoryDetailPresenter.this.toString());
        }
    }
}
