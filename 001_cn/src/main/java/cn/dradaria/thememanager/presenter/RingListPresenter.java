/*
 * Drives a paged ring list for one subject, category or rank type. Queries go out through
 * RingCollection with tags built from a fixed prefix plus toString(), and replies come back on the
 * main thread to the @Subscriber methods that carry the same prefixes. Each successful page is
 * merged into ringMap by resNo, and ringList is rebuilt from it in insertion order and handed to
 * the view. After each page the next one is fetched ahead into preloadMap, so loadMore can show it
 * without waiting; when nothing is preloaded, loadMore asks the server directly and
 * onGetMoreRingCollection merges the answer. Rings already downloaded are queried locally and
 * removed from the view by resNo.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.RingCollection;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.ui.viewinterface.CommentView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * ResourceItem items presenter class.
 *
 */
public class RingListPresenter extends RingPresenter {

    /**
     * Flat copy of ringMap's values handed to the view; it is cleared and refilled from ringMap
     * whenever the merged content changes and is never edited on its own.
     */
    private ArrayList<ResourceItem> ringList = new ArrayList<ResourceItem>();
    /**
     * Last page merged into ringMap; the next-page requests use page + 1. It starts at 1 and
     * refresh does not reset it, so a refresh re-queries the current page.
     */
    private int page = 1;
    private final ResSetInfoBean params;
    /**
     * True only while a direct, non-preloaded load-more request is pending;
     * onGetMoreRingCollection uses it to decide whether page advances.
     */
    private boolean loadingMore = false;
    private final String queryKey;
    /**
     * Selects which RingCollection query queryPage issues (1, 2 or 3); any other value sends no
     * request, so no reply arrives.
     */
    private int sourceType;
    private int category;

    /**
     * Merged rings keyed by resNo. LinkedHashMap keeps first-insertion order, so a ring returned
     * again by a later page replaces its entry in place instead of moving or appearing twice.
     */
    private LinkedHashMap<String, ResourceItem> ringMap = new LinkedHashMap<String, ResourceItem>();
    /**
     * Scratch list of downloaded resNos, cleared and refilled on each local-ring reply.
     */
    private ArrayList<String> resNos = new ArrayList<String>();
    /**
     * Next page fetched ahead of time, keyed by resNo; loadMore merges it into ringMap and then
     * empties it.
     */
    private LinkedHashMap<String, ResourceItem> preloadMap = new LinkedHashMap<String, ResourceItem>();

    private CommentView commentView;

    /**
     * @param context
     *            app context.
     * @param view
     *            UI interface to logicial interface.
     * @param sourceType
     *            type to source.
     * @param category
     *            item cat id.   
     * @param queryKey
     *            query key.
     * @param params
     *           item params.                    
     */
    public RingListPresenter(Context context, CommentView view, int sourceType, int category, String queryKey,
            ResSetInfoBean params) {
        super(context, view);
        this.commentView = view;
        this.sourceType = sourceType;
        this.category = category;
        this.queryKey = queryKey;
        this.params = params;
    }

    /**
     * The first argument is the tag that selects the subscriber for the reply. The sixth,
     * "RingListPresenter" + toString(), is the same string that unregister passes to
     * cancelRequest.
     */
    private void queryPage(String tag, int page) {
        if (sourceType == 1) {
            RingCollection.getRingListBySubjectIdDefault(tag, page, 27, category, "RingListPresenter"
                    + toString(), queryKey, params.getPosition(), params);
        } else if (sourceType == 2) {
            RingCollection.getRingListByCategoryIdDefault(tag, page, 27, category, "RingListPresenter"
                    + toString(), queryKey, params.getPosition(), params);
        } else if (sourceType == 3) {
            RingCollection.queryRingListByRankTypeDefault(tag, page, 27, category, "RingListPresenter"
                    + toString(), queryKey, params.getPosition(), params);

        }
    }

    @Override
    public void unregister() {
        super.unregister();
        // Cancels requests queued under the string that queryPage passes as its sixth argument.
        ServerRequest.getInstance().cancelRequest("RingListPresenter" + toString());

    }

    @Override
    public void onRingFileMissing() {
        // The reply goes to onGetDownloadedOnlineRing, which strips these rings from the view.
        LocalRingCollection.getLocalRingList("RingListPresenter_GetDownloadedRing" + toString());
    }

    /*
     * 去请求网络数据
     */
    public void loadData() {
        // Shows the spinner, then queries the page held in page and, alongside it, the downloaded
        // rings.
        commentView.showLoading();
        ThemeLog.debug("RingListPresenter", "getData");
        queryPage("RingListPresenter_GetWebRingCollection" + toString(), page);
        // Queried on every load, so the downloaded set passed to removeItems is renewed together
        // with the list.
        onRingFileMissing();
    }

    public void refresh() {
        // Refresh is a plain reload: page is not reset and ringMap is kept, so known rings stay
        // and new ones are merged in.
        loadData();
    }

    /**
     * @see when reach end,load more
     */
    public void loadMore() {

        // Nothing is preloaded yet (the preload failed, came back empty or has not arrived), so
        // page + 1 is fetched directly and onGetMoreRingCollection merges it.
        if (preloadMap.size() <= 0) {
            {
                // LoadingMore data from network
                ThemeLog.debug("RingListPresenter", "LoadMore Page From NetWork");
                preloadMap.clear();
                // Marks the request as user-driven, so its reply advances page; a preload reply
                // does not.
                loadingMore = true;
                queryPage("RingListPresenter_GetMoreWebRingCollection" + toString(), page + 1);

            }

        } else {
            // LoadingMore data from preload data
            new Thread(new Runnable() {
                // The worker thread only posts back to the main looper. The merge below therefore
                // runs on the main thread after the current call returns, the same thread the
                // MAIN-mode subscribers use when they touch ringMap and preloadMap.
                public void run() {
                    // 主线程刷新界面解析数据

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // rank lists stop growing at 999 rings
                            if (sourceType == 3 && ringMap.size() >= 999) {
                                commentView.showNoMoreData();
                            } else {
                                // Example: page 1 loads and page 2 is preloaded; this merge sets
                                // page to 2, and the query below preloads page 3.
                                ++page;
                                for (String resNo : preloadMap.keySet()) {
                                    ringMap.put(resNo, preloadMap.get(resNo));
                                }

                                preloadMap.clear();
                                ringList.clear();

                                for (String resNo : ringMap.keySet()) {
                                    ringList.add(ringMap.get(resNo));
                                }
                                commentView.onLoadMoreComplete();
                                commentView.showRings(ringList);
                                // RingListPresenter.this is needed here because a bare toString()
                                // inside the anonymous Runnable would return the Runnable's own
                                // string.
                                queryPage("RingListPresenter_PreloadMoreWebRingCollection"
                                        + RingListPresenter.this.toString(), page + 1);
                            }
                        }
                    });

                }
            }).start();
        }

    }

    /**
     * Collects the resNo of each non-null downloaded ring and has the view drop those items; a
     * null collection or null data list changes nothing.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingListPresenter_GetDownloadedRing")
    public void onGetDownloadedOnlineRing(LocalRingCollection ringList) {
        if (ringList != null && ringList.getDataCollection() != null) {
            resNos.clear();
            for (LocalRing localring : ringList.getDataCollection()) {
                if (localring != null) {
                    resNos.add(localring.getResNo());
                }
            }
            commentView.removeItems(resNos);
        }
    }

    /**
     * Handles a direct load-more reply. A null or empty result is treated as the end of the data.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingListPresenter_GetMoreWebRingCollection")
    public void onGetMoreRingCollection(RingCollection ringList) {
        if (ringList != null && ringList.getRingList() != null && ringList.getRingList().size() > 0) {
            ThemeLog.debug("onGetMoreRingCollection", "size:" + ringList.getRingList().size());

            ArrayList<ResourceItem> oldList = (ArrayList<ResourceItem>) ringList.getRingList();

            boolean isNeedRefresh = false;

            // Snapshot of ringMap taken before merging, used to tell whether any resNo in this
            // reply is new; only then is ringList rebuilt and redrawn.
            LinkedHashMap<String, ResourceItem> baseTemp = new LinkedHashMap<String, ResourceItem>();
            baseTemp.putAll(ringMap);

            for (ResourceItem ringtoneBean : oldList) {
                if (ringtoneBean != null) {
                    if (baseTemp.get(ringtoneBean.getResNo()) == null) {
                        isNeedRefresh = true;
                    }
                    this.ringMap.put(ringtoneBean.getResNo(), ringtoneBean);
                }
            }

            commentView.onLoadMoreComplete();

            if (isNeedRefresh) {
                this.ringList.clear();

                for (String resNo : ringMap.keySet()) {
                    this.ringList.add(ringMap.get(resNo));
                }
                commentView.showRings(this.ringList);

            }

            // Only a user-driven request advances page. Example: at page 1, a direct fetch of page
            // 2 arrives, page becomes 2, and the next line preloads page 3.
            if (loadingMore) {
                loadingMore = false;
                ++page;
            }
            queryPage("RingListPresenter_PreloadMoreWebRingCollection" + toString(), page + 1);

        } else {

            ThemeLog.debug("onGetMoreRingCollection", "size:000");
            // An empty reply clears the pending flag without touching page, so a later loadMore
            // asks for the same page again.
            if (loadingMore) {
                loadingMore = false;
            }
            commentView.showNoMoreData();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingListPresenter_GetWebRingCollection")
    public void onGetRingCollection(RingCollection ringList) {
        // A null, missing or empty first page shows the no-data state and skips the merge and the
        // preload.
        boolean success = ringList != null && (ringList.getRingList() != null) && (ringList.getRingList().size() >= 1);
        if (!success) {
            commentView.showNoData();
            return;
        }
        ThemeLog.debug("onGetRingCollection", "size:" + ringList.getRingList().size());

        ArrayList<ResourceItem> oldList = (ArrayList<ResourceItem>) ringList.getRingList();

        boolean isNeedRefresh = false;

        LinkedHashMap<String, ResourceItem> baseTemp = new LinkedHashMap<String, ResourceItem>();
        baseTemp.putAll(ringMap);

        // Example: ringMap holds A, B and the reply has B', C. B' replaces B in place and C is
        // appended, giving A, B', C; because C is new, the list is redrawn.
        for (ResourceItem ringtoneBean : oldList) {
            if (ringtoneBean != null) {
                ThemeLog.debug("RingListPresenter", "ringtoneBean == " + ringtoneBean.toString());
                if (baseTemp.get(ringtoneBean.getResNo()) == null) {
                    isNeedRefresh = true;
                }
                this.ringMap.put(ringtoneBean.getResNo(), ringtoneBean);
            } else {
                ThemeLog.debug("RingListPresenter", "ringtoneBean == null");
            }
        }

        commentView.hideLoading();

        if (isNeedRefresh) {
            this.ringList.clear();

            for (String resNo : ringMap.keySet()) {
                this.ringList.add(ringMap.get(resNo));
            }
            commentView.showRings(this.ringList);

        }
        ThemeLog.verbose("RingListPresenter", "total size: " + ringList.getTotal() + " ,size: " + this.ringList.size());
        // Preloads the next page only while fewer rings are listed than the server's total.
        // Example: with a total of 60 and 30 listed, page 2 is preloaded; with a total of 30 and
        // 30 listed, the all-loaded state is shown instead.
        if (this.ringList.size() < ringList.getTotal()) {
            queryPage("RingListPresenter_PreloadMoreWebRingCollection" + this.toString(), page + 1);
        } else {
            commentView.showAllLoaded();
        }
    }

    /**
     * Shares its tag with onGetRingCollection; the bus calls this one when a ResultCode is posted,
     * and the view switches to its empty state.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingListPresenter_GetWebRingCollection")
    public void onGetRingCollectionError(ResultCode code) {
        ThemeLog.infoAlways("RingListPresenter", "onGetRingCollectionError " + code.getValue());
        commentView.showEmpty();
    }

    // 加载更多错误
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingListPresenter_GetMoreWebRingCollection")
    public void onLoadMoreRingCollectionError(ResultCode code) {
        // Load-more failure: clears the pending flag and leaves page unchanged, so a retry
        // requests the same page.
        ThemeLog.infoAlways("RingListPresenter", "onLoadMoreRingCollectionError " + code.getValue());
        if (loadingMore) {
            loadingMore = false;
        }
        commentView.showLoadMoreError();
    }

    /**
     * Stores a successful preload in preloadMap for the next loadMore. An empty or missing reply
     * is dropped, and if preloadMap is empty, loadMore falls back to a direct fetch.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingListPresenter_PreloadMoreWebRingCollection")
    public void onPreLoadRingCollection(RingCollection ringList) {

        boolean success = (ringList != null) && (ringList.getRingList() != null) && (ringList.getRingList().size() >= 1);
        if (!success) {
            return;
        }
        ThemeLog.debug("RingListPresenter", "onPreLoadRingCollection Success");

        ArrayList<ResourceItem> oldList = (ArrayList<ResourceItem>) ringList.getRingList();

        for (ResourceItem ringtoneBean : oldList) {
            if (ringtoneBean != null) {
                preloadMap.put(ringtoneBean.getResNo(), ringtoneBean);
            }
        }

    }

    /**
     * Only logged; with preloadMap left empty, the next loadMore fetches the page directly.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingListPresenter_PreloadMoreWebRingCollection")
    public void onPreLoadRingCollectionError(ResultCode code) {

        ThemeLog.infoAlways("RingListPresenter", "onPreLoadRingCollectionError " + code.getValue());

    }
}
