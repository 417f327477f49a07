/*
 * Drives a paged grid of online watch dials. It requests pages of dial info and the list of
 * locally downloaded dials, receives the results through main-thread event-bus subscribers, and
 * pushes one group of dials plus the downloaded ids to the view. Every dial received is merged
 * into loadedDials, keyed by dial id, and dialList is rebuilt from that map each time, so the grid
 * shows every page seen so far in first-seen order. A content observer on the dial list URI
 * re-queries downloaded dials when local data changes. register has to come before loading so that
 * responses find a subscriber, and unregister drops the subscription, the observer and pending
 * requests.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.DialCollectionModel;
import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalDialCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.viewinterface.ImageListView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DialOnlinePresenter implements Presenter {
    /**
     * Page last added to the grid. A network load-more asks for pageNumber + 1 and advances this
     * only when that page succeeds; the preloaded path advances it at once.
     */
    private int pageNumber = 1;
    /**
     * Set while a network load-more is outstanding. The more-list handler advances pageNumber only
     * while this is set, so the follow-up request sent from the preloaded path does not move the
     * page when its response arrives.
     */
    private boolean isLoadingMore = false;
    /**
     * Dials held for the next page. When it is non-empty, loadMore shows them without a network
     * round trip.
     */
    private LinkedHashMap<Integer, Object> preloadedDials = new LinkedHashMap<>();
    private ArrayList<Integer> downloadedDialIds = new ArrayList<>();
    /**
     * Insertion-ordered map of every dial received, keyed by dial id. Putting an id again replaces
     * its info but keeps its first position, so repeated pages neither duplicate nor reorder grid
     * items.
     */
    private LinkedHashMap<Integer, Object> loadedDials = new LinkedHashMap<>();
    /**
     * Flat list rebuilt from loadedDials and handed to the view as the items of its only group.
     * The same instance is reused, so it is cleared before each rebuild.
     */
    private ArrayList<Object> dialList = new ArrayList<>();
    private ImageListView view;
    private ContentObserver observer;
    public Context context;

    public DialOnlinePresenter(Context context, ImageListView view) {
        // The observer is bound to the main looper, so onChange runs on the main thread like the
        // subscribers.
        observer = new DialOnlineObserver(new Handler(Looper.getMainLooper()), this);
        this.view = view;
        this.context = context;
    }

    /**
     * Returns true once the grid already holds at least the server's total, for example 24 dials
     * shown with a total of 24, and in that case tells the view there is no more data. A null
     * model or list returns false, which leaves the checks to the caller.
     */
    private boolean hasLoadedAll(DialCollectionModel model) {
        if (dialList == null || model == null) {
            return false;
        }
        if (dialList.size() >= model.getTotal()) {
            if (view != null) {
                view.showNoMoreData();
            }
            return true;
        }
        return false;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
        // The true argument also delivers changes for descendant URIs of the dial list.
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.dialListUri), true, observer);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        context.getContentResolver().unregisterContentObserver(observer);
        // Cancels requests sent with this cancel tag, which every querySubjectDialList call here
        // passes as its last argument.
        ServerRequest.getInstance().cancelRequest("DialOnlinePresenter" + toString());
    }

    public void loadDialOnlineList() {
        view.showLoading();
        // Requests 12 dials of the current page, not page 1, so a refresh after loading more asks
        // for the latest page again. Results merge into loadedDials rather than replacing it.
        DialCollectionModel.querySubjectDialList(pageNumber, 12, "get_dial_online_list" + toString(), "DialOnlinePresenter" + toString());
        // Downloaded dial ids are fetched alongside the page so the view can mark them.
        LocalDialCollection.loadLocalDialList("DialOnLinePresenter_GetDownloadedOnlineDialThemes" + toString());
    }

    public void refresh() {
        loadDialOnlineList();
    }

    public void loadMore() {
        // Preloaded dials are moved straight into the grid. Otherwise the next page is fetched and
        // shown when onGetMoreWebThemeCollection receives it.
        if (preloadedDials.size() > 0) {
            ThemeLog.debug("DialOnlinePresenter", "got preloaded data, to loadMoreData");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The work is posted back to the main looper, so the collections and the view
                    // are updated on the main thread even though it starts from a new thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The page advances before the follow-up request, so that request asks
                            // for the page after the one now shown.
                            pageNumber++;
                            for (int themeId : preloadedDials.keySet()) {
                                loadedDials.put(themeId, preloadedDials.get(themeId));
                            }
                            preloadedDials.clear();
                            ArrayList<GridExpandableAdapter.GroupItem> groupList = new ArrayList<>();
                            GridExpandableAdapter.GroupItem item = new GridExpandableAdapter.GroupItem();
                            item.title = context.getResources().getString(R.string.more_recommended_title);
                            dialList.clear();
                            for (int themeId : loadedDials.keySet()) {
                                DialInfo info = (DialInfo) loadedDials.get(themeId);
                                // Statistics info is initialised for every dial on each rebuild,
                                // not only for the new ones.
                                info.initDialVersion1StatisticsInfo();
                                dialList.add(info);
                            }
                            item.items = dialList;
                            groupList.add(item);
                            view.finishLoadMore();
                            view.setDialGroups(groupList);
                            // preload the page after the one just shown
                            DialCollectionModel.querySubjectDialList(pageNumber + 1, 12, "get_more_dial_online_list" + toString(), "DialOnlinePresenter" + toString());
                        }
                    });
                }
            }).start();
        } else {
            ThemeLog.debug("DialOnlinePresenter", "LoadMore Page From NetWork");
            preloadedDials.clear();
            // This flag makes the response handler advance pageNumber when this page arrives.
            isLoadingMore = true;
            DialCollectionModel.querySubjectDialList(pageNumber + 1, 12, "get_more_dial_online_list" + toString(), "DialOnlinePresenter" + toString());
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_dial_online_list", singlePost = true)
    public void onGetDialOnlineList(DialCollectionModel model) {
        // A null model, a null list or an empty list counts as no data and shows the empty state,
        // leaving the grid as it was.
        boolean success = model != null && model.getDataCollection() != null &&
                model.getDataCollection().size() >= 1;
        if (!success) {
            view.showNoData();
            return;
        }
        ArrayList<GridExpandableAdapter.GroupItem> groupList = new ArrayList<>();
        GridExpandableAdapter.GroupItem item = new GridExpandableAdapter.GroupItem();
        // The double cast views the model's list as DialInfo. Null entries are skipped.
        for (DialInfo info : (ArrayList<DialInfo>) (ArrayList) model.getDataCollection()) {
            if (info != null) {
                loadedDials.put(info.getDialId(), info);
            }
        }
        view.hideLoading();
        dialList.clear();
        for (int themeId : loadedDials.keySet()) {
            DialInfo info = (DialInfo) loadedDials.get(themeId);
            info.initDialVersion1StatisticsInfo();
            dialList.add(info);
        }
        item.items = this.dialList;
        groupList.add(item);
        view.setDialGroups(groupList);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_dial_online_list", singlePost = true)
    public void onGetDialOnlineListError(ResultCode resultCode) {
        // A failed first load shows the empty view; loadedDials and the grid are left untouched.
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "DialOnLinePresenter_GetDownloadedOnlineDialThemes", singlePost = true)
    public void onGetDownloadedOnlineThemes(LocalDialCollection collection) {
        // A null result keeps the previous ids. An empty one clears them and still pushes the
        // empty list to the view.
        if (collection != null && collection.getDataCollection() != null) {
            downloadedDialIds.clear();
            if (!collection.getDataCollection().isEmpty()) {
                for (LocalDial localDial : collection.getDataCollection()) {
                    if (localDial != null) {
                        downloadedDialIds.add(localDial.getDialId());
                    }
                }
            }
            view.setDownloadedThemeIds(downloadedDialIds);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_more_dial_online_list", singlePost = true)
    public void onGetMoreWebThemeCollection(DialCollectionModel model) {
        // Stops once the grid already holds the server's total, before the new page is looked at.
        if (hasLoadedAll(model)) {
            return;
        }
        // An empty page ends paging and clears the pending flag without advancing pageNumber.
        if (model == null || model.getDataCollection() == null || model.getDataCollection().size() <= 0) {
            if (isLoadingMore) {
                isLoadingMore = false;
            }
            view.showNoMoreData();
            return;
        }
        ArrayList<GridExpandableAdapter.GroupItem> groupList = new ArrayList<>();
        GridExpandableAdapter.GroupItem item = new GridExpandableAdapter.GroupItem();
        ArrayList<DialInfo> newDials = (ArrayList) model.getDataCollection();
        boolean hasNew = false;
        // Snapshot of the ids known before merging, so dials from this page can be told apart from
        // ones already shown.
        LinkedHashMap<Integer, Object> tempList = new LinkedHashMap<>();
        tempList.putAll(loadedDials);
        for (DialInfo info : newDials) {
            // Dials without a version are dropped.
            if (info != null && info.getDialVersion() != null) {
                if (tempList.get(info.getDialId()) == null) {
                    hasNew = true;
                }
                loadedDials.put(info.getDialId(), info);
            }
        }
        view.finishLoadMore();
        // The grid is rebuilt only when at least one new id arrived. For example, a page of 12 ids
        // that are all already in loadedDials updates their info in the map but leaves the view's
        // groups as they were.
        if (hasNew) {
            dialList.clear();
            for (int DialId : loadedDials.keySet()) {
                DialInfo info = (DialInfo) loadedDials.get(DialId);
                info.initDialVersion1StatisticsInfo();
                dialList.add(info);
            }
            item.items = this.dialList;
            groupList.add(item);
            view.setDialGroups(groupList);
        }
        // Only a network load-more advances the page. The follow-up request from loadMore arrives
        // here with the flag clear and does not move the page.
        if (isLoadingMore) {
            isLoadingMore = false;
            pageNumber++;
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_more_dial_online_list", singlePost = true)
    public void onLoadMoreWebThemeCollectionError(ResultCode resultCode) {
        ThemeLog.infoAlways("DialOnlinePresenter", "Load More DialOnLine Error " + resultCode.getValue());
        // Clears the pending flag so that a later load-more asks for the same page again.
        if (isLoadingMore) {
            isLoadingMore = false;
        }
        view.loadMoreFailed();
    }

    /**
     * Holds the presenter weakly, so the registration with the content resolver does not keep it
     * alive. Once the presenter is collected, notifications are ignored.
     */
    private static class DialOnlineObserver extends ContentObserver {
        private WeakReference<DialOnlinePresenter> presenterRef;

        public DialOnlineObserver(Handler handler, DialOnlinePresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Notifications flagged as self changes are delivered too.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (this.presenterRef == null || this.presenterRef.get() == null) {
                return;
            }
            // Only the downloaded ids are reloaded; the online grid is not fetched again.
            LocalDialCollection.loadLocalDialList("DialOnLinePresenter_GetDownloadedOnlineDialThemes" + presenterRef.get().toString());
        }
    }
}
