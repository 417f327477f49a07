/*
 * Drives a paged font list built from card data, together with the marks for downloaded fonts and
 * the font in use. loadData and loadAll fire requests whose results come back as EventBus events
 * handled on the main thread. Each arriving page is merged into loadedFonts, and the following
 * page is then requested ahead of time into preloadedFonts. loadMoreData and the preload handlers
 * share requestState and loadingMore to decide whether to show that preload, wait for it, retry,
 * report an error or report the end. register must precede any load so the replies are received; a
 * ContentObserver re-reads the downloaded ids whenever the font provider changes.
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
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.BannerSlot;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.FontPageView;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FontPagePresenter implements Presenter {

    /**
     * Used as the log tag and, joined with toString(), as the request tag on every load call,
     * which is what unregister cancels by.
     */
    public static final String TAG = "x";
    private FontPageView view;
    private Activity activity;
    /**
     * Only read by loadAll, so the banner request always asks for page 1.
     */
    private int bannerPage = 1;
    /**
     * Starts at 1 and goes up by one each time a page is shown, so after the first page it names
     * the page being preloaded; a FAILED retry asks for the same number again.
     */
    private int currentPage = 1;
    /**
     * Ids of downloaded fonts handed to view.setSelectedIds; rebuilt from scratch on each non-null
     * query result.
     */
    private ArrayList<Integer> fontIds = new ArrayList<Integer>();
    private LoadStage loadState = LoadStage.INIT;
    /**
     * Id last passed to view.showPage; -1 means none yet, so the first non-negative id is always
     * shown.
     */
    private int usingFontId = -1;

    /**
     * Every accepted item keyed by its subject position. Putting an existing position again
     * replaces the item but keeps its first place in the iteration order, so fontList order
     * follows first arrival.
     */
    private LinkedHashMap<Integer, SubjectModel> loadedFonts = new LinkedHashMap<>();
    private ArrayList<SubjectModel> fontList = new ArrayList<>();
    /**
     * Items of the page fetched ahead of time, moved into loadedFonts when the user asks for more.
     */
    private LinkedHashMap<Integer, SubjectModel> preloadedFonts = new LinkedHashMap<>();
    /**
     * State of the ahead-of-time request: LOADING while it runs, SUCCESS when preloadedFonts holds
     * a page, FAILED after an error, NO_MORE_DATA after an empty page, and DEFAULT before any
     * preload was started.
     */
    private LoadStatus requestState = LoadStatus.DEFAULT;
    /**
     * True while the view is waiting for a load-more answer; a preload that finishes with this set
     * is shown or reported at once.
     */
    private boolean loadingMore = false;
    /**
     * The handler on the main looper makes onChange run on the main thread, the same thread as the
     * event handlers.
     */
    private PageObserver observer = new PageObserver(new Handler(Looper.getMainLooper()));

    private enum LoadStatus {
        DEFAULT, LOADING, SUCCESS, FAILED, NO_MORE_DATA
    }
    private enum LoadStage {
        INIT, LOAD_CACHE, LOAD_WEB
    }

    /**
     * Nothing is requested here; the caller must call register and then loadData or loadAll.
     */
    public FontPagePresenter(Activity activity, FontPageView view) {
        this.view = view;
        this.activity = activity;
    }

    // result: 1 = no more data, 2 = load more failed, 3 = show the preloaded page
    private void dispatchLoadResult(final int result) {

        // The work itself is posted to the main looper, so it touches the maps, counters and view
        // on the same thread as the subscribers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 1) {
                            view.onSelectionDone();
                        } else if (result == 2) {
                            view.onLoadMoreError();
                        } else if (result == 3) {
                            ThemeLog.infoAlways(TAG, "setMoreData");
                            // Each preloaded item starts its ad loading; a successful load
                            // re-sends fontList so the view redraws with the ad data, and a
                            // failure changes nothing.
                            for (Integer fontId : preloadedFonts.keySet()) {
                                final SubjectModel subject = preloadedFonts.get(fontId);
                                BannerHelper.loadAds(activity, subject, new AdLoadListener() {
                                    @Override
                                    public void onAdLoadSuccess() {
                                        view.setItems(fontList);
                                    }
                                    @Override
                                    public void onAdLoadFailure() {
                                    }
                                });
                                loadedFonts.put(fontId, preloadedFonts.get(fontId));
                            }
                            // The list is rebuilt from loadedFonts so that positions already
                            // present keep their original place.
                            preloadedFonts.clear();
                            fontList.clear();
                            for (Integer fontId : loadedFonts.keySet()) {
                                fontList.add(loadedFonts.get(fontId));
                            }
                            view.onLoadComplete();
                            view.setItems(fontList);
                            // The counter moves to the next page before it is requested. For
                            // example, showing preloaded page 2 sets currentPage to 3 and preloads
                            // page 3, with requestState LOADING so a load-more meanwhile only sets
                            // loadingMore.
                            currentPage++;
                            loadingMore = false;
                            ThemeLog.debug(TAG, "refreshGridView   mCurrentPage:" + currentPage);
                            requestState = LoadStatus.LOADING;
                            CardCollectionModel.loadCardListBySpaceId(
                                    "FontPagePresenter_PRELOAD_MORE_WEBCARD_FONT_COLLECTION" + FontPagePresenter.this.toString(),
                                    BannerSlot.FONT_MAINPAGE_LISTS, -1, ResourceType.FONT, currentPage,
                                    3, TAG + toString());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Moves the preloaded page into the visible list on the main thread and starts the next
     * preload.
     */
    private void mergePreloadedFonts() {
        dispatchLoadResult(3);
    }

    @Override
    public void register() {
        // Needed before loadData or loadAll, otherwise their replies are posted with no
        // subscriber.
        EventBus.getDefault().register(this);
    }

    /**
     * Must be paired with unregisterContentObserver2, because unregister does not remove this
     * observer.
     */
    public void registerContentObserver2(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.fontInfosUri),
                true, observer);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels every pending request started with TAG plus this instance's toString, which is
        // the last argument of each load call here.
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }

    public void unregisterContentObserver2(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Asks for page currentPage of the font cards and for the downloaded fonts; the replies land
     * in onGetWebFontCardCollection and onGetDownloadedOnlineFonts.
     */
    public void loadData() {
        view.showLoading();
        CardCollectionModel.loadCardListBySpaceId("FontPagePresenter_GET_WEBCARD_FONT_COLLECTION" + this.toString(),
        BannerSlot.FONT_MAINPAGE_LISTS, -1, ResourceType.FONT, currentPage, 3,
                0, TAG + this.toString());
        LocalFontCollection.queryFontList("FontPagePresenter_GET_DOWNLOADED_ONLINE_FONTS" + this.toString());
    }

    /**
     * Same as loadData, plus a request for the banner cards of page bannerPage.
     */
    public void loadAll() {
        loadData();
        CardCollectionModel.loadCardListBySpaceId("FontHeadBannerFragmentPresenter_GET_BANNER_ADITEMS_FONT",
                BannerSlot.FONT_MAINPAGE_BANNERS, -1, ResourceType.FONT, bannerPage, 3, 0,
                TAG + FontPagePresenter.this.toString());
    }

    /**
     * Answers a scroll to the end according to the preload state. Typical path: the first page
     * arrives, requestState becomes LOADING and page 2 is preloaded; a scroll now only sets
     * loadingMore, and when the preload lands with SUCCESS it is merged at once. If the preload
     * landed first, the SUCCESS case merges it here directly.
     */
    public void loadMoreData() {
        switch (requestState) {
            case LOADING:
                loadingMore = true;
                break;
            case SUCCESS:
                loadingMore = true;
                requestState = LoadStatus.LOADING;
                mergePreloadedFonts();
                break;
            // The preload failed: an error is reported if the view was already waiting, and in
            // both cases the same currentPage is requested again.
            case FAILED:
                ThemeLog.infoAlways(TAG, "loadMoreData FAILED");
                if (loadingMore) {
                    dispatchLoadResult(2);
                } else {
                    loadingMore = true;
                }
                requestState = LoadStatus.LOADING;
                CardCollectionModel
                        .loadCardListBySpaceId("FontPagePresenter_PRELOAD_MORE_WEBCARD_FONT_COLLECTION" + this.toString(),
                                BannerSlot.FONT_MAINPAGE_LISTS, -1, ResourceType.FONT, currentPage,
                                3, TAG + this.toString());
                break;
            // No preload has been started, as when the first page never loaded; the view gets a
            // load-more error and the state becomes FAILED so the next call retries.
            case DEFAULT:
                ThemeLog.infoAlways(TAG, "loadMoreData DEFAULT");
                loadingMore = true;
                dispatchLoadResult(2);
                requestState = LoadStatus.FAILED;
                break;
            // The view is told the list is complete and the state falls back to DEFAULT, so a
            // further call takes the DEFAULT path and reports a load-more error.
            case NO_MORE_DATA:
                ThemeLog.infoAlways(TAG, "loadMoreData NO_MORE_DATA");
                loadingMore = false;
                dispatchLoadResult(1);
                requestState = LoadStatus.DEFAULT;
                break;
            default:
                break;
        }
    }


    /**
     * The reply arrives in onGetUsingFontId.
     */
    public void loadUsingFont() {
        LocalFont.getWebUsingFont("FontPagePresenter_GET_ISUSING_FONT" + this.toString());
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontPagePresenter_GET_DOWNLOADED_ONLINE_FONTS", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadedOnlineFonts(LocalFontCollection fontCollection) {
        if (fontCollection == null || fontCollection.getDataCollection() == null) {
            return;
        }
        // A null collection returns before this clear, so the previously selected ids remain; an
        // empty one clears them.
        fontIds.clear();
        List<String> names = new ArrayList<>();
        for (LocalFont font : fontCollection.getDataCollection()) {
            if (font == null) {
                continue;
            }
            // Null entries are skipped; every other entry adds its id, with no check for
            // duplicates.
            fontIds.add(font.getFontId());
            if (font.getDescriptionXML() != null) {
                names.add(font.getDescriptionXML().getFontUniqueFlag());
            }
        }
        view.setSelectedIds(fontIds);
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontPagePresenter_GET_ISUSING_FONT", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetUsingFontId(Integer fontId) {
        // Negative ids are ignored and a repeat of the current id does not call showPage again.
        if (fontId >= 0) {
            if (usingFontId == fontId) {
                return;
            } else {
                usingFontId = fontId;
                view.showPage(fontId);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontPagePresenter_GET_WEBCARD_FONT_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetWebFontCardCollection(CardCollectionModel cardCollection) {
        ThemeLog.info(TAG, "获取到字体卡片数据");
        // A reply needs at least one item to count; otherwise the current list stays, empty is
        // shown only if nothing is listed yet, and no preload is started.
        boolean isCollectionValid = cardCollection != null && cardCollection.getDataCollection() != null
                && cardCollection.getDataCollection().size() >= 1;
        if (!isCollectionValid) {
            ThemeLog.debug(TAG, "onGetWebCardCollection   GET_WEBCARD_COLLECTION_CACHE");
            if (this.fontList.size() < 1) {
                view.showEmpty();
            }
            return;
        }

        ArrayList<SubjectModel> fonts = (ArrayList<SubjectModel>) cardCollection.getDataCollection();

        boolean hasNewItems = false;

        // Snapshot taken before merging, so hasNewItems compares against what was loaded before
        // this reply, not against items added earlier in this loop.
        LinkedHashMap<Integer, SubjectModel> tmpMap = new LinkedHashMap<>();
        tmpMap.putAll(loadedFonts);

        for (SubjectModel font : fonts) {
            if (font == null || font.getSubject() == null) {
                continue;
            } else if (font.getSubject().getPosition() > 0) {
                final int id = font.getSubject().getPosition();
                if (tmpMap.get(id) == null) {
                    hasNewItems = true;
                }
                BannerHelper.loadAds(activity, font, new AdLoadListener() {
                    @Override
                    public void onAdLoadSuccess() {
                        view.setItems(fontList);
                    }
                    @Override
                    public void onAdLoadFailure() {
                    }
                });
                loadedFonts.put(id, font);
            }
        }

        view.onLoadComplete();
        // The list is re-sent only when a new position appeared; a reply that only refreshes known
        // positions updates loadedFonts and leaves the view to the ad callbacks.
        if (hasNewItems) {
            fontList.clear();
            for (Integer fontId : loadedFonts.keySet()) {
                fontList.add(loadedFonts.get(fontId));
            }
            view.setItems(fontList);
        }

        // currentPage goes from 1 to 2 on the first page, and page 2 is then fetched ahead of
        // time.
        loadState = LoadStage.LOAD_WEB;
        currentPage++;

        requestState = LoadStatus.LOADING;
        CardCollectionModel.loadCardListBySpaceId(
                "FontPagePresenter_PRELOAD_MORE_WEBCARD_FONT_COLLECTION" + this.toString(),
                BannerSlot.FONT_MAINPAGE_LISTS, -1, ResourceType.FONT, currentPage,
                3, TAG + this.toString());
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontPagePresenter_GET_WEBCARD_FONT_COLLECTION", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetWebFontCardCollectionError(ResultCode code) {

        ThemeLog.infoAlways(TAG, "onGetWebCardCollectionError code: " + code.getValue());
        requestState = LoadStatus.FAILED;
        if (fontList.size() < 1) {
            view.showEmpty();
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontPagePresenter_PRELOAD_MORE_WEBCARD_FONT_COLLECTION", mode = ThreadMode.MAIN,
            singlePost = true)
    public void onPreLoadCardCollection(CardCollectionModel cardCollection) {
        ThemeLog.debug(TAG, "onPreLoadCardCollection Success");
        // A page with items sets SUCCESS and is stored by positive position; if the view is
        // already waiting it is merged straight away.
        boolean isCollectionValid = cardCollection.getDataCollection() != null
                && cardCollection.getDataCollection().size() > 0;
        if (isCollectionValid) {
            requestState = LoadStatus.SUCCESS;
            for (SubjectModel font : cardCollection.getDataCollection()) {
                if (font == null || font.getSubject() == null) {
                    continue;
                } else if (font.getSubject().getPosition() > 0) {
                    final int id = font.getSubject().getPosition();
                    preloadedFonts.put(id, font);
                }
            }
            if (loadingMore) {
                mergePreloadedFonts();
            }
        } else {
            // An empty page means the end: NO_MORE_DATA is kept for loadMoreData, and a waiting
            // view is told now.
            ThemeLog.debug(TAG, "onPreLoadCardCollection  Success   NO_MORE_DATA");
            requestState = LoadStatus.NO_MORE_DATA;
            if (loadingMore) {
                dispatchLoadResult(1);
                loadingMore = false;
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontPagePresenter_PRELOAD_MORE_WEBCARD_FONT_COLLECTION", mode = ThreadMode.MAIN,
            singlePost = true)
    public void onPreLoadCardCollectionError(ResultCode code) {
        // A waiting view gets the error now; otherwise FAILED is kept and loadMoreData reports or
        // retries later.
        ThemeLog.infoAlways(TAG, "onPreLoadCardCollectionError " + code.getValue());
        requestState = LoadStatus.FAILED;
        if (loadingMore) {
            ThemeLog.infoAlways(TAG, "onPreLoadCardCollectionError onLoadMoreError");
            dispatchLoadResult(2);
            loadingMore = false;
        }
    }

    /**
     * deliverSelfNotifications returning true means changes made through this app's own resolver
     * also trigger onChange, which re-queries the downloaded fonts.
     */
    private class PageObserver extends ContentObserver {

        public PageObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            LocalFontCollection.queryFontList("FontPagePresenter_GET_DOWNLOADED_ONLINE_FONTS" +
                            FontPagePresenter.this.toString());
        }
    }
}
