/*
 * Drives the ringtone main page, a list of cards loaded page by page through CardCollectionModel.
 * The first page goes from loadData to onGetWebRingtoneCardCollection. Each successful reply
 * merges cards into cardMap, keyed by subject position, and at once requests the following page
 * into preloadCardMap. loadMore is a small state machine on loadState: SUCCESS merges the preload,
 * LOADING waits for the preload reply to merge itself, FAILED retries, and DEFAULT or NO_MORE_DATA
 * only show a message. Merges and view updates run on the main thread, either in MAIN-mode
 * subscribers or through a handler post, and ads are loaded per card with a listener that redraws
 * the list.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ad.AdLoadListener;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.CardCollectionModel;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.viewinterface.ItemView;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * ResourceItem Mainpage presenter class.
 * 
 */
public class RingMainPresenter extends RingPresenter {

    /**
     * Next page to request. It starts at 1, advances after the first page and after each preload
     * merge, and stays put on failures, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Merged cards keyed by subject position, where only positions above 0 are kept; a card at a
     * known position replaces the old one without moving it.
     */
    private LinkedHashMap<Integer, SubjectModel> cardMap = new LinkedHashMap<Integer, SubjectModel>();
    /**
     * Value list handed to the view, rebuilt from cardMap after each merge.
     */
    private ArrayList<SubjectModel> cardList = new ArrayList<SubjectModel>();
    /**
     * Cards of the next page fetched ahead of time; emptied once they are merged.
     */
    private LinkedHashMap<Integer, SubjectModel> preloadCardMap = new LinkedHashMap<Integer, SubjectModel>();
    private ItemView view3;
    public Activity activity;
    public LoadStage loadStage = LoadStage.INIT;
    public LoadState loadState = LoadState.DEFAULT;
    /**
     * True while the user has asked for more and is still waiting; preload replies check it to
     * merge or report at once.
     */
    private boolean loadingMore = false;

    private enum LoadStage {
        INIT, LOAD_CACHE, LOAD_WEB

    }

    /**
     * LoadState drives loadMore: LOADING means a preload is in flight, SUCCESS that one is stored,
     * FAILED that the last request failed, and NO_MORE_DATA that the server returned an empty
     * page.
     */
    private enum LoadState {
        DEFAULT, LOADING, SUCCESS, FAILED, NO_MORE_DATA

    }

    /**
     * @param activity app context.
     * @param view UI interface to logicial interface.
     */
    public RingMainPresenter(Activity activity, ItemView view) {
        super(activity, view);
        this.activity = activity;
        this.view3 = view;
    }

    /**
     * Runs one UI action on the main thread: 1 shows no more data, 2 shows a load-more error, and
     * 3 merges preloadCardMap into the list. The thread only posts to the main looper, so the
     * action runs after the caller returns, on the same thread as the subscribers and loadMore.
     */
    private void isDownloadActive(final int action) {
        new Thread(new Runnable() {
            public void run() {
                // 主线程刷新界面解析数据
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (action == 1) {
                            view3.showNoMoreData();
                        } else if (action == 2) {
                            view3.showLoadMoreError();
                        } else  if (action == 3) {
                            ThemeLog.info("RingMainPresenter", "setMoreData");
                            // LoadingMore data from preload data
                            for (int position : preloadCardMap.keySet()) {
                                SubjectModel card = preloadCardMap.get(position);
                                // Ads are requested per card. A successful load redraws cardList,
                                // which by then holds the merged page.
                                BannerHelper.loadAds(activity, card, new AdLoadListener() {

                                    @Override
                                    public void onAdLoadSuccess() {
                                        view3.showCards(cardList);
                                    }

                                    @Override
                                    public void onAdLoadFailure() {
                                    }
                                });
                                // Positions already in cardMap are overwritten in place, so a card
                                // the server sends again in a later page does not appear twice.
                                cardMap.put(position, preloadCardMap.get(position));

                            }
                            preloadCardMap.clear();
                            cardList.clear();

                            for (int position : cardMap.keySet()) {
                                cardList.add(cardMap.get(position));
                            }

                            view3.onLoadMoreComplete();
                            view3.showCards(cardList);

                            // Example: after page 1 loaded, page was 2 and page 2 was preloaded;
                            // merging it makes page 3, and the request below preloads page 3.
                            page++;
                            loadingMore = false;
                            ThemeLog.debug("RingMainPresenter", "refreshGridView   mCurrentPage:" + page);

                            // Set before the request, so a loadMore made during the wait takes the
                            // LOADING branch.
                            loadState = LoadState.LOADING;
                            CardCollectionModel.loadCardListBySpaceId("RingMainPresenter_PRELOAD_MORE_WEBCARD_RING_COLLECTION"
                                    + RingMainPresenter.this.toString(),
                                    ThemeDataTypes.BannerSlot.RINGTONE_MAINPAGE_LISTS, -1,
                                    ThemeDataTypes.ResourceType.RINGTONE, page, 3,
                                    "RingMainPresenter" + toString());
                        }
                    }
                });

            }
        }).start();
    }

    private void loadMoreFromPreload() {
        isDownloadActive(3);
    }

    /**
     * @see cancel request.
     */
    @Override
    public void unregister() {
        super.unregister();
        // Cancels requests queued under "RingMainPresenter" + toString(), the last argument of the
        // card requests made by loadData, loadMore and onGetWebRingtoneCardCollection.
        ServerRequest.getInstance().cancelRequest("RingMainPresenter" + toString());

    }

    /**
     * @see get local file data for refrence when sorting by downloaded.
     */
    @Override
    public void onRingFileMissing() {
        ThemeLog.debug("RingMainPresenter", "queryLocalRings");
        // The reply goes to onGetLocalRings, which removes the downloaded rings from the view.
        LocalRingCollection.getLocalRingList("RingMainPresenter_GetLocalRings" + toString());

    }

    /**
     * @see start load web data.
     */
    public void loadData() {
        ThemeLog.debug("RingMainPresenter", "getData");

        // Requests the page held in page, which is 1 on the first call; the reply goes to
        // onGetWebRingtoneCardCollection and leaves loadState as it was until that handler sets
        // it.
        view3.showLoading();
        CardCollectionModel.loadCardListBySpaceId(
                "RingMainPresenter_GET_WEBCARD_RING_COLLECTION" + toString(),
                ThemeDataTypes.BannerSlot.RINGTONE_MAINPAGE_LISTS, -1, ThemeDataTypes.ResourceType.RINGTONE, page, 3,
                0, "RingMainPresenter" + toString());

    }

    /**
     * @see when reach end,load more.
     */
    public void loadMore() {

        // Example path: NO_MORE_DATA shows no more data and resets to DEFAULT; the next call, in
        // DEFAULT, shows a load-more error and moves to FAILED; the call after that requests page
        // again.
        switch (loadState) {
            case SUCCESS:
                // A preload is already stored, so it is merged now.
                loadingMore = true;
                loadMoreFromPreload();
                break;
            case DEFAULT:
                ThemeLog.info("RingMainPresenter", "loadMoreData DEFAULT");
                // DEFAULT is reached before any load has set a state, or after NO_MORE_DATA.
                // Nothing is requested and only an error is shown, and the state becomes FAILED so
                // the next call retries.
                loadingMore = true;
                isDownloadActive(2);
                loadState = LoadState.FAILED;
                break;
            case FAILED:
                ThemeLog.infoAlways("RingMainPresenter", "loadMoreData FAILED");
                // A second call while a failed attempt is still flagged shows the error again.
                // Either way the same page is requested with the preload tag, and
                // onPreLoadCardCollection merges the reply because loadingMore is now true.
                // Example: if the first page failed, page is still 1 and page 1 is requested here.
                if (loadingMore) {
                    isDownloadActive(2);
                } else {
                    loadingMore = true;
                }
                loadState = LoadState.LOADING;
                CardCollectionModel.loadCardListBySpaceId("RingMainPresenter_PRELOAD_MORE_WEBCARD_RING_COLLECTION"
                        + this.toString(),
                        ThemeDataTypes.BannerSlot.RINGTONE_MAINPAGE_LISTS, -1, ThemeDataTypes.ResourceType.RINGTONE,
                        page, 3, "RingMainPresenter" + toString());
                break;
            case NO_MORE_DATA:
                ThemeLog.info("RingMainPresenter", "loadMoreData NO_MORE_DATA");
                loadingMore = false;
                isDownloadActive(1);
                loadState = LoadState.DEFAULT;
                break;
            case LOADING:
                // A preload is in flight, so the wait is flagged and onPreLoadCardCollection
                // merges the data as soon as it arrives.
                loadingMore = true;
                break;

        }

    }

    /**
     * Sends the view the resNo of each downloaded ring to remove; with no rings it still calls
     * removeItems, with an empty list.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingMainPresenter_GetLocalRings")
    public void onGetLocalRings(LocalRingCollection rings) {
        ThemeLog.infoAlways("RingMainPresenter", "onGetLocalRings Success");
        ArrayList<String> resNos = new ArrayList<String>();
        if (rings == null || rings.getDataCollection() == null || rings.getDataCollection().size() <= 0) {
            ThemeLog.infoAlways("RingMainPresenter", "onGetLocalRings Success, no rings");
        } else {
            List<LocalRing> rings2 = rings.getDataCollection();
            ThemeLog.infoAlways("RingMainPresenter", "onGetLocalRings Success, " + rings2.size() + " rings");
            for (LocalRing localring : rings2) {
                resNos.add(localring.getResNo());

            }
        }

        view3.removeItems(resNos);

    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingMainPresenter_GetLocalRings")
    public void onGetLocalRingsError(ResultCode code) {
        // Only logged; the view keeps every item.
        ThemeLog.infoAlways("RingMainPresenter", "onGetLocalRingsError Error " + code.getValue());
    }

    // 获取网络卡片的原声铃声
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingMainPresenter_GET_WEBCARD_RING_COLLECTION")
    public void onGetWebRingtoneCardCollection(CardCollectionModel cards) {
        // First-page reply. Cards without a subject, or with a position of 0 or less, are skipped.
        ThemeLog.info("RingMainPresenter", "onGetWebRingtoneCardCollection");

        boolean success = (cards != null) && (cards.getDataCollection() != null)
                && (cards.getDataCollection().size() >= 1);

        if (!success) {
            ThemeLog.info("RingMainPresenter", "onGetWebRingtoneCardCollection  success");

            // The no-data state is shown only if nothing was loaded before; otherwise the current
            // cards stay on screen.
            if (cardList.size() < 1) {
                view3.showNoData();
            }

            return;
        }

        ArrayList<SubjectModel> oldList = (ArrayList<SubjectModel>) cards.getDataCollection();

        boolean isNeedRefresh = false;
        // Snapshot of the positions known before this reply; any position missing from it forces a
        // rebuild and a redraw.
        LinkedHashMap<Integer, SubjectModel> baseTemp = new LinkedHashMap<Integer, SubjectModel>();
        baseTemp.putAll(cardMap);
        for (SubjectModel subjectModel : oldList) {
            if (subjectModel != null && subjectModel.getSubject() != null && subjectModel.getSubject().getPosition() > 0) {
                int position = subjectModel.getSubject().getPosition();

                if (baseTemp.get(position) == null) {
                    isNeedRefresh = true;
                }

                final SubjectModel cardm = subjectModel;

                // Load Card Ads
                BannerHelper.loadAds(activity, cardm, new AdLoadListener() {

                    @Override
                    public void onAdLoadSuccess() {
                        view3.showCards(cardList);
                    }

                    @Override
                    public void onAdLoadFailure() {
                    }
                });

                cardMap.put(position, subjectModel);

            }
        }
        // Downloaded rings are queried only after the first page; page is still 1 here because it
        // advances below.
        if (page == 1) {
            onRingFileMissing();
        }

        view3.onLoadMoreComplete();

        if (isNeedRefresh) {
            cardList.clear();
            for (int key : cardMap.keySet()) {
                cardList.add(cardMap.get(key));
            }

            view3.showCards(cardList);

        }
        loadStage = LoadStage.LOAD_WEB;

        // Example: page 1 arrives, page becomes 2 and page 2 is preloaded, so the first loadMore
        // can merge it at once.
        page++;
        loadState = LoadState.LOADING;
        CardCollectionModel.loadCardListBySpaceId("RingMainPresenter_PRELOAD_MORE_WEBCARD_RING_COLLECTION"
                + this.toString(),
                ThemeDataTypes.BannerSlot.RINGTONE_MAINPAGE_LISTS, -1, ThemeDataTypes.ResourceType.RINGTONE, page, 3,
                "RingMainPresenter" + toString());

    }

    // 加载网络卡片失败
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingMainPresenter_GET_WEBCARD_RING_COLLECTION")
    public void onGetWebRingtoneCardCollectionError(ResultCode code) {
        // Marks FAILED so the next loadMore retries with page unchanged; the empty state is shown
        // only when no cards are on screen.
        ThemeLog.infoAlways("RingMainPresenter", "onGetWebRingtoneCardCollectionError  code: "
                + code.getValue());
        loadState = LoadState.FAILED;
        if (cardList.size() < 1) {
            view3.showEmpty();
        }

    }

    /**
     * Preload reply. An empty page sets NO_MORE_DATA; a waiting user sees the no-more-data message
     * right away, and anyone else sees it on their next loadMore.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingMainPresenter_PRELOAD_MORE_WEBCARD_RING_COLLECTION")
    public void onPreLoadCardCollection(CardCollectionModel cards) {
        ThemeLog.info("RingMainPresenter", "onPreLoadCardCollection Success");
        boolean success = (cards.getDataCollection() != null) && (cards.getDataCollection().size() > 0);
        if (!success) {
            ThemeLog.info("RingMainPresenter", "onPreLoadCardCollection  Success  NO_MORE_DATA");
            loadState = LoadState.NO_MORE_DATA;
            if (loadingMore) {
                isDownloadActive(1);
                loadingMore = false;
            }
            return;
        }

        // Set before loadingMore is checked, so a later loadMore in SUCCESS finds the stored data.
        loadState = LoadState.SUCCESS;

        ArrayList<SubjectModel> oldList = (ArrayList<SubjectModel>) cards.getDataCollection();

        for (SubjectModel subjectModel : oldList) {
            if (subjectModel != null && subjectModel.getSubject() != null && subjectModel.getSubject().getPosition() > 0) {
                int position = subjectModel.getSubject().getPosition();
                preloadCardMap.put(position, subjectModel);
            }
        }

        // The user already asked for more while this page was loading, so it is merged at once.
        if (loadingMore) {
            loadMoreFromPreload();
        }

    }

    /**
     * Failure sets FAILED. If the user is waiting, they see the error now and the flag clears, so
     * the next loadMore sets it again and retries the same page.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingMainPresenter_PRELOAD_MORE_WEBCARD_RING_COLLECTION")
    public void onPreLoadCardCollectionError(ResultCode code) {
        ThemeLog.infoAlways("RingMainPresenter", "onPreLoadCardCollectionError " + code.getValue());
        loadState = LoadState.FAILED;
        if (loadingMore) {
            ThemeLog.info("RingMainPresenter", "onPreLoadCardCollectionError onLoadMoreError");
            isDownloadActive(2);
            loadingMore = false;
        }
    }
}
