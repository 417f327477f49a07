/*
 * Keeps a paged grid of online AOD items and passes the view the ids of downloaded and in-use
 * AODs. loadAodOnlineList asks the server for page pageNumber (12 items) and the local store for
 * downloaded AODs. The first-page handler merges items into aodById and gives the view one group
 * built from them. loadMore either merges items waiting in preloadedAods on the main thread or
 * requests page pageNumber + 1. onGetMoreWebThemeCollection merges that page, advancing pageNumber
 * only when loadingMore marks a network load-more, and local AOD changes re-query the downloaded
 * list.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodCollection;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalAodCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperListView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for the online AOD grid. Every fetched item is kept in aodById, keyed by AOD id in
 * first-arrival order. aodList is rebuilt from it whenever the grid is redrawn. register must run
 * before any load so the subscriber methods get results, and unregister undoes it.
 */
public class AodOnlinePresenter implements Presenter {
    /**
     * Log tag, and the prefix of the request tag passed to querySubjectAodList and cancelled in
     * unregister.
     */
    public static final String TAG = "c";

    public Context context;

    /**
     * Last page merged into the grid; numbering starts at 1, so a load-more asks for pageNumber +
     * 1.
     */
    private int pageNumber = 1;

    /**
     * Set only by the network branch of loadMore; tells the load-more handlers that pageNumber has
     * not yet been advanced for the page in flight.
     */
    private boolean loadingMore = false;

    private WallpaperListView view;

    /**
     * Items held back until loadMore merges them; while it is empty, loadMore falls back to a
     * network request.
     */
    private LinkedHashMap<Integer, Object> preloadedAods = new LinkedHashMap<>();

    private ArrayList<Integer> downloadedAodIds = new ArrayList<>();

    private LinkedHashMap<Integer, Object> aodById = new LinkedHashMap<>();
    /**
     * Given to the view as its single group's items; the same instance is cleared and refilled on
     * every redraw.
     */
    private ArrayList<Object> aodList = new ArrayList<>();

    private AodObserver observer;

    public AodOnlinePresenter(Context context, WallpaperListView view) {
        this.observer = new AodObserver(new Handler(Looper.getMainLooper()), this);
        this.view = view;
        this.context = context;
    }

    /**
     * Holds the presenter only through a WeakReference, so the registration with the content
     * resolver does not by itself keep the presenter reachable; deliverSelfNotifications returning
     * true lets self-flagged changes trigger onChange too.
     */
    private static class AodObserver extends ContentObserver {
        private WeakReference<AodOnlinePresenter> presenterRef;

        public AodObserver(Handler handler, AodOnlinePresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<AodOnlinePresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // If the presenter has been collected the change is ignored; otherwise the downloaded
            // list is reloaded under the same per-instance tag loadAodOnlineList uses.
            if (presenterRef != null && presenterRef.get() != null) {
                LocalAodCollection.loadLocalAodList("AodOnLinePresenter_GetDownloadedOnlineAodThemes" + presenterRef.get().toString());
            }
        }
    }

    /**
     * True, with the no-more-data state shown, once the grid already holds at least getTotal
     * items; a null collection gives false. Example: total 24 with 24 items shown gives true and
     * the caller drops the new page.
     */
    private boolean isAllLoaded(AodCollection aodCollection) {
        if (aodList == null) {
            return false;
        }
        boolean isAllLoaded = false;
        do {
            if (aodCollection == null) {
                break;
            }
            isAllLoaded = aodList.size() >= aodCollection.getTotal();
        } while (false);

        if (isAllLoaded) {
            if (view != null) {
                view.showNoMoreData();
            }
            isAllLoaded = true;
        }
        return isAllLoaded;
    }

    /**
     * EventBus is subscribed before any request is made; the observer watches the AOD list URI and
     * its descendants.
     */
    @Override
    public void register() {
        EventBus.getDefault().register(this);
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.aodListUri), true, observer);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        context.getContentResolver().unregisterContentObserver(observer);
        // Cancels server requests carrying TAG + toString, the last argument of every
        // querySubjectAodList call here.
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }

    public void loadAodOnlineList() {
        this.view.showLoading();
        AodCollection.querySubjectAodList(pageNumber, 12, "get_aod_online_list" + this.toString(), TAG + toString());
        LocalAodCollection.loadLocalAodList("AodOnLinePresenter_GetDownloadedOnlineAodThemes" + this.toString());
    }

    /**
     * Re-runs the initial load at the current pageNumber; aodById is not cleared, so results merge
     * into the items already shown.
     */
    public void refresh() {
        loadAodOnlineList();
    }

    public void loadMore() {
        // Preloaded branch: the work is posted to the main looper, so the maps change on the same
        // thread as the MAIN-mode subscribers that also use them.
        if (preloadedAods.size() > 0) {
            ThemeLog.debug(TAG, "got preloaded data, to loadMoreData");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: pageNumber 2 becomes 3 here, and the request below asks for
                            // page 4 under the load-more tag.
                            pageNumber++;
                            for (Integer key : preloadedAods.keySet()) {
                                // put on an id already present replaces the bean but keeps its
                                // position, so merged items never reorder the grid.
                                aodById.put(key, preloadedAods.get(key));
                            }
                            preloadedAods.clear();
                            ArrayList<GridExpandableAdapter.GroupItem> groups = new ArrayList<>();
                            GridExpandableAdapter.GroupItem group = new GridExpandableAdapter.GroupItem();
                            group.title = context.getResources().getString(R.string.more_recommended_title);
                            aodList.clear();
                            for (Integer key : aodById.keySet()) {
                                AodBean aodBean = (AodBean) aodById.get(key);
                                aodBean.initAodVersion1StatisticsInfo();
                                aodList.add(aodBean);
                            }
                            group.items = aodList;
                            groups.add(group);
                            view.finishLoadMore();
                            view.setDialGroups(groups);
                            // Sent without setting loadingMore, so unless a network load-more is
                            // still pending the reply is merged without advancing pageNumber.
                            AodCollection.querySubjectAodList(pageNumber + 1, 12, "get_more_aod_online_list" + toString(), TAG + toString());
                        }
                    });
                }
            }).start();

        } else {
            ThemeLog.debug(TAG,"LoadMore Page From NetWork");
            // Network branch: pageNumber is advanced only when the page arrives, so a failed
            // request leaves it unchanged.
            preloadedAods.clear();
            loadingMore = true;
            AodCollection.querySubjectAodList(pageNumber + 1, 12, "get_more_aod_online_list" + this.toString(), TAG + toString());
        }
    }

    public void queryUsingAod() {
        LocalAodCollection.queryUsingAod(context, "AodOnLinePresenter_QueryUsingAod" + this.toString());
    }

    /**
     * A null or empty collection shows the no-data state and leaves aodById alone; otherwise
     * non-null beans are merged by id and the whole grid is redrawn, older items first.
     */
    @Subscriber(tag = "get_aod_online_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetAodOnlineList(AodCollection aodCollection) {
        boolean isCollectionValid = false;
        do {
            if (aodCollection == null) {
                break;
            }

            if(aodCollection.getDataCollection() == null || aodCollection.getDataCollection().size() < 1){
                break;
            }
            isCollectionValid = true;
        } while (false);

        if (!isCollectionValid) {
            view.showNoData();
            return;
        }
        ArrayList<GridExpandableAdapter.GroupItem> groups = new ArrayList<>();
        GridExpandableAdapter.GroupItem group = new GridExpandableAdapter.GroupItem();
        ArrayList<AodBean> aodCollectionForDisplay = (ArrayList<AodBean>) (ArrayList) aodCollection.getDataCollection();
        for (AodBean aod : aodCollectionForDisplay) {
            if (aod == null) {
                continue;
            }
            aodById.put(aod.getAodId(), aod);
        }
        view.hideLoading();
        aodList.clear();
        for (Integer key : aodById.keySet()) {
            AodBean aodBean = (AodBean) aodById.get(key);
            aodBean.initAodVersion1StatisticsInfo();
            aodList.add(aodBean);
        }
        group.items = aodList;
        groups.add(group);
        view.setDialGroups(groups);
    }

    /**
     * Same tag as the success handler; a posted ResultCode selects this method instead.
     */
    @Subscriber(tag = "get_aod_online_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetAodOnlineListError(ResultCode rc) {
        view.showEmpty();
    }

    @Subscriber(tag = "AodOnLinePresenter_GetDownloadedOnlineAodThemes", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadedOnlineThemes(LocalAodCollection aodCollection) {
        // A null local list leaves the previous downloaded ids and the view unchanged; an empty
        // one clears them.
        if (aodCollection != null && null != aodCollection.getDataCollection()) {
            this.downloadedAodIds.clear();
            for (LocalAod localAod : aodCollection.getDataCollection()) {
                if (localAod != null) {
                    this.downloadedAodIds.add(localAod.getAodId());
                }
            }
            view.setDownloadedThemeIds(this.downloadedAodIds);
        }
    }

    /**
     * If the grid already holds getTotal items the page is dropped. Beans with a null AOD version
     * are skipped, unlike on the first page.
     */
    @Subscriber(tag = "get_more_aod_online_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetMoreWebThemeCollection(AodCollection aodCollection) {
        if (isAllLoaded(aodCollection)) {
            return;
        }
        if (aodCollection != null && aodCollection.getDataCollection() != null && aodCollection.getDataCollection().size() > 0) {

            ArrayList<GridExpandableAdapter.GroupItem> groups = new ArrayList<>();
            GridExpandableAdapter.GroupItem group = new GridExpandableAdapter.GroupItem();
            ArrayList<AodBean> aodCollectionForDisplay = (ArrayList<AodBean>) (ArrayList) aodCollection.getDataCollection();
            LinkedHashMap<Integer, Object> dummyAodById = new LinkedHashMap<>();
            dummyAodById.putAll(aodById);
            // Compared with the snapshot taken before the loop, so it is true if any id in this
            // page was absent beforehand; only then is the grid redrawn.
            boolean foundNew = false;
            for (AodBean aod : aodCollectionForDisplay) {
                if (aod == null) {
                    continue;
                }

                if (aod.getAodVersion() == null) {
                    continue;
                }

                if (dummyAodById.get(aod.getAodId()) == null) {
                    foundNew = true;
                }
                aodById.put(aod.getAodId(), aod);
            }
            view.finishLoadMore();
            if (foundNew) {
                aodList.clear();
                for (Integer key : aodById.keySet()) {
                    AodBean aodBean = (AodBean) aodById.get(key);
                    aodBean.initAodVersion1StatisticsInfo();
                    aodList.add(aodBean);
                }
                group.items = aodList;
                groups.add(group);
                view.setDialGroups(groups);
            }
            // Example: pageNumber 1 and a network loadMore asked for page 2; on arrival pageNumber
            // becomes 2, so the next network loadMore asks for page 3.
            if (loadingMore) {
                loadingMore = false;
                pageNumber++;
            }
        } else {
            // An empty or null page ends the network load-more without advancing pageNumber.
            if (loadingMore) {
                loadingMore = false;
            }
            view.showNoMoreData();
        }
    }

    /**
     * Clearing loadingMore keeps pageNumber, so the next loadMore requests the same page again.
     */
    @Subscriber(tag = "get_more_aod_online_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onLoadMoreWebThemeCollectionError(ResultCode rc) {
        ThemeLog.infoAlways(TAG, "Load More AodOnLine Error " + rc.getValue());
        if (loadingMore) {
            loadingMore = false;
        }
        view.loadMoreFailed();
    }

    /**
     * A null result is only logged, and the view keeps whatever in-use id it had.
     */
    @Subscriber(tag = "AodOnLinePresenter_QueryUsingAod", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryUsingAod(LocalAod localAod) {
        ThemeLog.debug(TAG,"onQueryUsingAod");
        if (localAod != null) {
            ThemeLog.debug(TAG,"onQueryUsingAod"+localAod.toString());
            view.setUsingThemeId(localAod.getAodId());
            return;
        }else {
            ThemeLog.infoAlways(TAG,"onQueryUsingAod localAod is null");
        }
    }
}
