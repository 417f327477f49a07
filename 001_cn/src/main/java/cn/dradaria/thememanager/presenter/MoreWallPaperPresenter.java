/*
 * Drives a paged list of wallpapers for one subject. It asks for the subject detail first, then
 * the first page, and merges every returned page into an insertion-ordered map keyed by wallpaper
 * id, so a repeated id replaces its entry instead of duplicating it. While the list holds fewer
 * items than the reported total, the next page is requested ahead of time into a separate preload
 * map. loadMore then either moves that preload into the visible list at once or fetches the page
 * from the network. Results are handled by EventBus subscriber methods on the main thread, so
 * register should precede any load, and unregister cancels pending server requests. A content
 * observer reloads the downloaded wallpapers so the view can mark online items whose MD5 is
 * already present.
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
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperCollection;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.WallpaperSubjectDetailActivity;
import cn.dradaria.thememanager.ui.viewinterface.EditableListView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MoreWallPaperPresenter implements Presenter {
    private static final String TAG = "ar";

    private WallpaperObserver mObserver;
    /**
     * Items per page: 12 by default, raised to 100 in the constructor when the context is a
     * WallpaperSubjectDetailActivity.
     */
    private int mPageSize;
    /**
     * Last page merged into the visible list, starting at 1. Every request for more asks for page
     * + 1, and page only advances once that page has been merged.
     */
    private int page;
    private EditableListView view;
    private int subjectId;
    private final String sourcetag;
    private int mResoureType = -1;
    private ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
    /**
     * Set only when loadMore has to go to the network, so that onGetMoreWallPaperCollection knows
     * to advance page. It is cleared by that response, by an empty result or by an error.
     */
    private boolean loadingMore;
    /**
     * Every wallpaper shown so far, keyed by id. Re-putting an existing id keeps its original
     * position in the LinkedHashMap but stores the newer object, so the list order follows the
     * first time each id arrived.
     */
    private LinkedHashMap<Integer, Wallpaper> loadedWallpapers;
    private ArrayList<String> downloadedMd5s;
    private final ResSetInfoBean resSetInfoBean;
    /**
     * The next page, fetched early and held back until loadMore runs. A non-empty map lets
     * loadMore skip the network entirely.
     */
    private LinkedHashMap<Integer, Wallpaper> preloadedWallpapers;

    public MoreWallPaperPresenter(Context context, EditableListView view, int subjectId, String sourcetag, int resoureType, ResSetInfoBean resSetInfoBean) {
        loadedWallpapers = new LinkedHashMap<>();
        downloadedMd5s = new ArrayList<String>();
        mObserver = new WallpaperObserver(new Handler(Looper.getMainLooper()));
        preloadedWallpapers = new LinkedHashMap<Integer, Wallpaper>();
        this.mPageSize = 12;
        this.page = 1;
        this.loadingMore = false;
        this.view = view;
        this.subjectId = subjectId;
        this.sourcetag = sourcetag;
        this.mResoureType = resoureType;
        this.resSetInfoBean = resSetInfoBean;
        // Only the subject detail screen gets the large page size; any other context, including
        // null, keeps 12.
        if (context != null && context instanceof WallpaperSubjectDetailActivity) {
            mPageSize = 100;
        }
        ThemeLog.debug(TAG, "pageSize = " + mPageSize);

    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels pending server requests tagged with TAG plus this presenter's toString, the tag
        // built for the fetch calls below, so other presenters' requests are left alone.
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }

    public void registerObserver(Context context) {
        // notifyForDescendants is true, so a change under any child URI of the wallpaper info URI
        // also triggers a reload of the downloaded list.
        context.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.wallpaperInfosUri), true,
                mObserver);
    }

    public void unregisterObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(mObserver);
    }

    public void loadSubjectDetail() {
        view.showLoading();
        // Only the detail is requested here; onGetSubjectDetail starts the wallpaper load after it
        // succeeds, and the error handlers show the empty state instead.
        SubjectDetailModel.fetchSubjectDetail("MoreWallPaperPresenter_GET_SUBJECT_DETAIL" + this.toString(), subjectId, TAG + this.toString(), sourcetag);
    }

    public void loadWallpapers() {
        view.showLoading();
        // Two independent requests: the current page of online wallpapers, and the local
        // downloaded list used for the downloaded marks.
        WallpaperCollection.getWallpaperListBySubject("MoreWallPaperPresenterGetWebWallpaperCollection" + this.toString(), page, mPageSize, subjectId, TAG + this.toString(), sourcetag, mResoureType, resSetInfoBean);
        LocalWallpaperCollection.loadWallpaperList("MoreWallPaperPresenterGetDownloadedWallpaper" + this.toString());
    }

    public void refresh() {
        // Re-requests the current page value rather than page 1. The result merges into
        // loadedWallpapers, so nothing already shown is removed.
        loadWallpapers();
    }

    public void loadMore() {
        // Preloaded path: the items are merged without waiting for the network.
        if (preloadedWallpapers.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread only posts back to the main looper, so the merge runs on
                    // the main thread like the subscriber methods that also write these
                    // collections.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the map can be drained between the size check
                            // and this posted runnable, for example by two quick loadMore calls.
                            if (preloadedWallpapers.isEmpty()) {
                                return;
                            }
                            // Example: page 1 is shown and page 2 is preloaded. page becomes 2,
                            // page 2's items are appended, and the request below asks for page 3
                            // as the next preload.
                            page++;

                            for (int newId : preloadedWallpapers.keySet()) {
                                loadedWallpapers.put(newId, preloadedWallpapers.get(newId));
                            }
                            preloadedWallpapers.clear();

                            // The list is rebuilt from the map so its order always matches the
                            // map's insertion order.
                            wallpapers.clear();
                            for (int id : loadedWallpapers.keySet()) {
                                wallpapers.add(loadedWallpapers.get(id));
                            }
                            view.enableLoadMore();
                            view.showWallpapers(wallpapers);
                            // Starts preloading the page after the one just shown, that is page +
                            // 1 after the increment.
                            WallpaperCollection.getWallpaperListBySubject("MoreWallPaperPresenterPreloadMoreWebWallpaperCollection" + MoreWallPaperPresenter.this.toString(), page + 1, mPageSize, subjectId, TAG + toString(), sourcetag, mResoureType, resSetInfoBean);
                        }
                    });
                }
            }).start();
        } else {
            ThemeLog.debug(TAG, "LoadMore Page From NetWork");
            preloadedWallpapers.clear();
            // Marks this as a user-requested page, so its response advances page in
            // onGetMoreWallPaperCollection.
            loadingMore = true;
            WallpaperCollection.getWallpaperListBySubject("MoreWallPaperPresenterGetMoreWebWallpaperCollection" + MoreWallPaperPresenter.this.toString(), page + 1, mPageSize, subjectId, TAG + MoreWallPaperPresenter.this.toString(), sourcetag, mResoureType, resSetInfoBean);
        }

    }

    /**
     * Its onChange runs on the main-looper handler passed in. deliverSelfNotifications returns
     * true so that changes notified by this process also trigger a reload.
     */
    private class WallpaperObserver extends ContentObserver {

        public WallpaperObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            LocalWallpaperCollection.loadWallpaperList("MoreWallPaperPresenterGetDownloadedWallpaper" + MoreWallPaperPresenter.this.toString());
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenterGetDownloadedWallpaper", singlePost = true)
    public void onGetDownloadedOnlineWallpaper(LocalWallpaperCollection localWallpaperCollection) {
        // A null or empty collection leaves the previous MD5 list and marks untouched rather than
        // clearing them.
        if (localWallpaperCollection != null && localWallpaperCollection.getDataCollection() != null && localWallpaperCollection.getDataCollection().size() > 0) {
            downloadedMd5s.clear();
            for (LocalWallpaper downloadableWallpaper : localWallpaperCollection.getDataCollection()) {
                // Null entries are skipped; the MD5 values are added as returned, duplicates
                // included.
                if (downloadableWallpaper != null) {
                    downloadedMd5s.add(downloadableWallpaper.getFileMd5());
                }
            }
            view.markDownloaded(downloadedMd5s);
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenter_GET_SUBJECT_DETAIL", singlePost = true)
    public void onGetSubjectDetail(SubjectDetailModel subjectDetailModel) {
        ThemeLog.debug(TAG, "onGetSubjectDetail success");

        if (subjectDetailModel == null || null == subjectDetailModel.getSubject()) {
            view.showEmpty();
            return;
        }
        Subject subject = subjectDetailModel.getSubject();
        view.showSubjectInfo(subject.getSubtitle(), subject.getBannerUrl(), subject.getTitle());
        // Wallpapers are requested only after the subject header has been shown.
        loadWallpapers();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenter_GET_SUBJECT_DETAIL", singlePost = true)
    public void onGetSubjectDetailError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "Get onGetSubjectDetailError Error " + errorCode.getValue());
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenterGetWebWallpaperCollection", singlePost = true)
    public void onGetWallPaperCollection(WallpaperCollection wallpapersColl) {
        boolean hasData = (wallpapersColl != null) && (wallpapersColl.getDataCollection() != null) &&
                (wallpapersColl.getDataCollection().size() >= 1);
        // An empty first page shows the empty-load state and starts no preload.
        if (!hasData) {
            view.onLoadEmpty();
            return;
        }

        ThemeLog.debug("onGetWallPaperCollection", "size:" + wallpapersColl.getDataCollection().size());
        ArrayList<WallpaperData> wallpaperDatas = (ArrayList<WallpaperData>) wallpapersColl.getDataCollection();
        // A snapshot of the ids present before this page, used to tell whether the page adds
        // anything new.
        LinkedHashMap<Integer, Wallpaper> prevWallpaper = new LinkedHashMap<Integer, Wallpaper>();
        prevWallpaper.putAll(loadedWallpapers);
        boolean needRefreshList = false;
        for (WallpaperData webWallpaper : wallpaperDatas) {
            // Entries without a wallpaper or thumbnail are dropped entirely and never reach the
            // list.
            if (webWallpaper == null || webWallpaper.getWallpaper() == null || webWallpaper.getWallpaper().getThumbNail() == null) {
                continue;
            }

            // The view is redrawn only when at least one new id appears. A page of known ids still
            // replaces their objects in the map, but it triggers no redraw.
            if (prevWallpaper.get(webWallpaper.getWallpaper().getId()) == null) {
                needRefreshList = true;
            }
            loadedWallpapers.put(webWallpaper.getWallpaper().getId(), webWallpaper.getWallpaper());
        }

        view.hideLoading();
        if (needRefreshList) {
            wallpapers.clear();
            for (int id : loadedWallpapers.keySet()) {
                wallpapers.add(loadedWallpapers.get(id));
            }
            view.showWallpapers(wallpapers);
        }

        ThemeLog.verbose(TAG, "total size: " + wallpapersColl.getTotal() + " size: " + wallpapers.size());
        // Example: total 30 and page size 12. After page 1 the list holds 12, and 12 < 30, so page
        // 2 is preloaded. Once the list reaches 30, the view is told there is no more data.
        if (wallpapers.size() < wallpapersColl.getTotal()) {
            WallpaperCollection.getWallpaperListBySubject("MoreWallPaperPresenterPreloadMoreWebWallpaperCollection" + MoreWallPaperPresenter.this.toString(), page + 1, mPageSize, subjectId, TAG + MoreWallPaperPresenter.this.toString(), sourcetag, mResoureType, resSetInfoBean);
        } else {
            view.showNoMoreData();
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenterGetWebWallpaperCollection", singlePost = true)
    public void onGetWallPaperCollectionError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "Get WallPaperCollection Error " + errorCode.getValue());
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenterPreloadMoreWebWallpaperCollection", singlePost = true)
    public void onPreLoadWallPaperCollection(WallpaperCollection wallpapersColl) {
        // An empty preload is ignored. preloadedWallpapers then stays empty, so the next loadMore
        // goes to the network.
        if ((wallpapersColl == null) || (wallpapersColl.getDataCollection() == null) || (wallpapersColl.getDataCollection().size() < 1)) {
            return;
        }

        ThemeLog.debug(TAG, "onPreLoadWallPaperCollection Success");
        ArrayList<WallpaperData> wallpaperDatas = (ArrayList<WallpaperData>) wallpapersColl.getDataCollection();
        for (WallpaperData webWallpaper : wallpaperDatas) {

            if (webWallpaper == null || webWallpaper.getWallpaper() == null || webWallpaper.getWallpaper().getThumbNail() == null) {
                continue;
            }

            // Stored only, not shown until loadMore moves it. Duplicate ids within the page keep
            // the last entry.
            preloadedWallpapers.put(webWallpaper.getWallpaper().getId(), webWallpaper.getWallpaper());
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenterPreloadMoreWebWallpaperCollection", singlePost = true)
    public void onPreLoadWallPaperCollectionError(ResultCode errorCode) {
        // A preload failure is only logged. With nothing preloaded, the next loadMore fetches the
        // page itself.
        ThemeLog.infoAlways(TAG, "onPreLoadWallPaperCollectionError " + errorCode.getValue());
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenterGetMoreWebWallpaperCollection", singlePost = true)
    public void onGetMoreWallPaperCollection(WallpaperCollection wallpapersColl) {
        boolean hasData = (null != wallpapersColl) && (null != wallpapersColl.getDataCollection()) &&
                (wallpapersColl.getDataCollection().size() > 0);
        if (hasData) {
            ThemeLog.debug("onGetMoreWallPaperCollection", "size:" + wallpapersColl.getDataCollection().size());
            ArrayList<WallpaperData> wallpaperDatas = (ArrayList<WallpaperData>) wallpapersColl.getDataCollection();
            LinkedHashMap prevIDs = new LinkedHashMap();
            // Snapshot of the known ids, used for the same new-id check as the first page.
            prevIDs.putAll(loadedWallpapers);
            boolean needRefreshList = false;
            for (WallpaperData webWallpaper : wallpaperDatas) {
                if (webWallpaper == null || webWallpaper.getWallpaper() == null || webWallpaper.getWallpaper().getThumbNail() == null) {
                    continue;
                }

                if (prevIDs.get(webWallpaper.getWallpaper().getId()) == null) {
                    needRefreshList = true;
                }

                loadedWallpapers.put(webWallpaper.getWallpaper().getId(), webWallpaper.getWallpaper());
            }
            view.enableLoadMore();
            if (needRefreshList) {
                wallpapers.clear();
                for (int id : loadedWallpapers.keySet()) {
                    wallpapers.add(loadedWallpapers.get(id));
                }
                view.showWallpapers(wallpapers);
            }

            // page advances only for a network loadMore. A response arriving without the flag
            // merges its items but leaves page unchanged.
            if (loadingMore) {
                loadingMore = false;
                page++;
            }

            // Preloads the page after the current one, so the next loadMore can usually skip the
            // network.
            WallpaperCollection.getWallpaperListBySubject("MoreWallPaperPresenterPreloadMoreWebWallpaperCollection" + MoreWallPaperPresenter.this.toString(), page + 1, mPageSize, subjectId, TAG + MoreWallPaperPresenter.this.toString(), sourcetag, mResoureType, resSetInfoBean);
        } else {
            ThemeLog.debug("onGetMoreWallPaperCollection", "size:000");
            // An empty result ends the pending load without advancing page, and the view shows its
            // load-more-empty state.
            if (loadingMore) {
                loadingMore = false;
            }
            view.onLoadMoreEmpty();
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "MoreWallPaperPresenterGetMoreWebWallpaperCollection", singlePost = true)
    public void onLoadMoreWallPaperCollectionError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "Load More WebWallPaper Error " + errorCode.getValue());
        // The flag is cleared so a later successful response does not advance page for this failed
        // request.
        if (loadingMore) {
            loadingMore = false;
        }
        view.onLoadMoreError();
    }

}
