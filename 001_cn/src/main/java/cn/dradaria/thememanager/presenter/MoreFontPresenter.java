/*
 * Drives a paged list of online fonts for one subject id (its own fonts, same-designer fonts or
 * related recommendations) and pushes the results to a WallpaperView. Requests go out through
 * WebFontCollection, LocalFontCollection, LocalFont and SubjectDetailModel with tags ending in
 * this.toString(), and answers reach the @Subscriber methods on the main thread. Each page is
 * merged into fontMap by font id and the shown list is rebuilt from it, while the next page is
 * fetched ahead into preloadedFonts for loadMore. register must come before any load call; a
 * ContentObserver re-reads downloaded fonts when the font provider changes.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.WebFontCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.FontSubjectDetailActivity;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MoreFontPresenter implements Presenter {
    /**
     * Prefix of the cancel key passed with every request as TAG + this.toString(); unregister
     * cancels by that same key.
     */
    public static final String TAG = "ao";
    private final ResSetInfoBean request;
    /**
     * Page size sent with every list request; the constructor raises it to 100 for
     * FontSubjectDetailActivity.
     */
    public int pageSize = 12;
    private WallpaperView view;
    private int subjectId;
    private int fontType = -1;
    private int currentPage = 1;
    /**
     * Set only when loadMore has to fetch from the network; it tells onGetMoreWebFontCollection to
     * advance currentPage.
     */
    private boolean loadingMore = false;
    private int requestType = -1;
    /**
     * Rebuilt from fontMap whenever a page brings a new id, so it holds fontMap's values in
     * insertion order and is what the view receives.
     */
    private ArrayList<FontModel> fonts = new ArrayList<>();
    private ArrayList<Integer> fontIds = new ArrayList<>();
    /**
     * Keyed by font id, so a font seen on two pages appears once. A repeated id replaces the value
     * but keeps its first position.
     */
    private LinkedHashMap<Integer, FontModel> fontMap = new LinkedHashMap<>();
    /**
     * Next page fetched ahead. loadMore shows it without a network wait when it is non-empty, then
     * clears it.
     */
    private LinkedHashMap<Integer, FontModel> preloadedFonts = new LinkedHashMap<>();
    private FontObserver observer;
    private final String cacheKey;

    /**
     * Passes requestType -1, so requestData always takes the subject-list branch.
     */
    public MoreFontPresenter(Context context, WallpaperView view, int subjectId, String cacheKey, int fontType, ResSetInfoBean request) {
        this(context, view, -1, subjectId, cacheKey, fontType, request);
    }

    public MoreFontPresenter(Context context, WallpaperView view, int requestType, int subjectId, String cacheKey, int fontType, ResSetInfoBean request) {
        // The main-looper handler makes FontObserver.onChange run on the main thread.
        observer = new FontObserver(new Handler(Looper.getMainLooper()));
        this.subjectId = subjectId;
        this.view = view;
        this.requestType = requestType;
        this.cacheKey = cacheKey;
        this.fontType = fontType;
        this.request = request;
        // Subject detail screens ask for 100 fonts per page; every other context keeps 12.
        if (context != null && context instanceof FontSubjectDetailActivity)
            pageSize = 100;
        ThemeLog.debug(TAG, "pageSize = " + pageSize);
    }

    // requestType 1: fonts by the same designer, 2: related recommendations (first page only), otherwise fonts of the subject
    private void requestData(String messageTag, int page) {
        // The page number is forwarded as given; callers pass currentPage for the first load and
        // currentPage + 1 for load-more and preload.
        if (requestType == 1) {
            WebFontCollection.querySameDesignerFontList(subjectId, 0, page, pageSize,
                    messageTag, TAG + this.toString(), request, new ResWhereBean(cacheKey, fontType));
        } else if (requestType == 2 && ("MoreFontPresenter_GET_WEB_FONT_COLLECTION" + this.toString()).equals(messageTag)) {
            WebFontCollection.queryRelatedRecommendFontList(subjectId, 0, page, pageSize,
                    messageTag, TAG + this.toString(), request, new ResWhereBean(cacheKey, fontType));
        } else {
            WebFontCollection.getFontListBySubjectId(messageTag, page, pageSize, subjectId, 0, 0,
                    TAG + this.toString(), cacheKey, fontType, request);
        }
    }

    @Override
    public void register() {
        // Must be called before loadSubjectDetail or loadFirstPage, or the tagged results arriving
        // at the @Subscriber methods are not received.
        EventBus.getDefault().register(this);
    }

    /**
     * Pair with unregisterObserver on the same context; the true flag also reports changes to
     * descendant URIs of the font info URI.
     */
    public void registerObserver(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.fontInfosUri),
                true, observer);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels every request still in flight for this instance, since all of them were sent
        // with this key.
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }

    public void unregisterObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * The answer reaches onGetSubjectDetail or onGetSubjectDetailError, and on success the first
     * page is loaded from there.
     */
    public void loadSubjectDetail() {
        view.showLoading();
        SubjectDetailModel.fetchSubjectDetail("MoreFontPresenter_GetSubjectDetail" + this.toString(),
                subjectId, TAG + this.toString(), cacheKey);
    }

    /**
     * Also used by refresh. It requests currentPage, which after some load-more calls is no longer
     * 1, and fontMap is not cleared, so earlier fonts stay.
     */
    public void loadFirstPage() {
        ThemeLog.info(TAG, "getData id = " + subjectId);
        view.showLoading();
        requestData("MoreFontPresenter_GET_WEB_FONT_COLLECTION" + this.toString(), currentPage);
        // Runs alongside the list request; its result marks which listed fonts are already
        // downloaded.
        LocalFontCollection.queryFontList("MoreFontPresenter_GET_DOWNLOADED_ONLINE_FONTS" + this.toString());
    }

    /**
     * Two paths: with nothing preloaded, page currentPage + 1 is fetched and answered in
     * onGetMoreWebFontCollection; otherwise the preloaded page is shown at once.
     */
    public void loadMore() {
        if (preloadedFonts.size() <= 0) {
            ThemeLog.debug(TAG, "LoadMore Page From NetWork");
            preloadedFonts.clear();
            loadingMore = true;
            requestData("MoreFontPresenter_GET_MORE_WEB_FONT_COLLECTION" + this.toString(), currentPage + 1);
        } else {
            // Show the already preloaded page and preload the next one
            (new Thread(new Runnable() {
                // The worker thread only posts back to the main looper, so all of the state below
                // is changed on the main thread, as in the MAIN-mode subscribers.
                public void run() {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            // Advanced before merging because the preloaded fonts were fetched for
                            // page currentPage + 1.
                            currentPage++;
                            Iterator iterator = preloadedFonts.keySet().iterator();

                            while (iterator.hasNext()) {
                                Integer key = (Integer) iterator.next();
                                // put keeps an existing id at its earlier position, so the order
                                // of the list stays stable across pages.
                                fontMap.put(key, preloadedFonts.get(key));
                            }

                            // Cleared before the next preload is sent, so onPreLoadFontCollection
                            // fills an empty map with only the following page.
                            preloadedFonts.clear();
                            fonts.clear();
                            iterator = fontMap.keySet().iterator();

                            while (iterator.hasNext()) {
                                Integer key = (Integer) iterator.next();
                                fonts.add(fontMap.get(key));
                            }

                            view.showLoadMore();
                            view.showFonts(fonts);
                            // With pageSize 12 and currentPage now 2, this asks for page 3 while
                            // page 2 is on screen.
                            requestData("MoreFontPresenter_PRELOAD_MORE_WEBTHEME_COLLECTION" + MoreFontPresenter.this.toString(), currentPage + 1);
                        }
                    });
                }
            })).start();
        }

    }

    /**
     * Answered in onGetUsingFontId with the id of the font in use.
     */
    public void loadUsingFont() {
        LocalFont.getWebUsingFont("MoreFontPresenter_GET_ISUSING_FONT" + this.toString());
    }

    public void refresh() {
        loadFirstPage();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GET_DOWNLOADED_ONLINE_FONTS")
    public void onGetDownloadedOnlineFonts(LocalFontCollection fontCollection) {
        // A missing result returns early and the view keeps its marks; an empty one clears fontIds.
        if (fontCollection == null || fontCollection.getDataCollection() == null) {
            return;
        }
        // Replaced as a whole on each answer, so ids of fonts deleted since the last query drop
        // out.
        fontIds.clear();
        Iterator iterator = fontCollection.getDataCollection().iterator();
        while (iterator.hasNext()) {
            LocalFont localFont = (LocalFont) iterator.next();
            if(localFont!=null){
                fontIds.add(localFont.getFontId());
            }
        }
        view.showDownloadedFonts(fontIds);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GET_MORE_WEB_FONT_COLLECTION")
    public void onGetMoreWebFontCollection(WebFontCollection fontCollection) {
        // A null or empty page ends the load-more without advancing currentPage or starting a
        // preload.
        if (fontCollection == null || fontCollection.getDataCollection() == null
                || fontCollection.getDataCollection().size() <= 0) {
            if (loadingMore) {
                loadingMore = false;
            }
            view.onLoadFinished();
            return;
        }
        ArrayList<FontModel> list = (ArrayList<FontModel>) fontCollection.getDataCollection();
        LinkedHashMap tempMap = new LinkedHashMap();
        tempMap.putAll(fontMap);
        boolean hasNewFont = false;
        for (FontModel aList : list) {
            if (aList != null && aList.getFontInfo() != null && aList.getFontInfo().getVersion() != null) {
                // The check uses the copy taken before this loop, so a font id repeated within the
                // same page does not count as new the second time.
                if (tempMap.get(aList.getFontInfo().getFontId()) == null) {
                    hasNewFont = true;
                }
                // Entries with no font info or no version are skipped and never reach fontMap.
                fontMap.put(aList.getFontInfo().getFontId(), aList);
            }
        }
        view.showLoadMore();
        // If every id was already known, the values in fontMap are replaced but the view is not
        // redrawn.
        if (hasNewFont) {
            fonts.clear();
            for (Integer key : fontMap.keySet()) {
                fonts.add(fontMap.get(key));
            }
            view.showFonts(fonts);
        }
        // The page counter moves only when this answer came from a network load-more.
        if (loadingMore) {
            loadingMore = false;
            ++currentPage;
        }
        // The next page is preloaded without checking against the total, unlike
        // onGetWebFontCollection.
        requestData("MoreFontPresenter_PRELOAD_MORE_WEBTHEME_COLLECTION" + this.toString(), currentPage + 1);

    }

    /**
     * A null subject, or a null detail, shows the empty state instead of loading fonts.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GetSubjectDetail")
    public void onGetSubjectDetail(SubjectDetailModel subjectDetailModel) {
        ThemeLog.debug(TAG, "onGetSubjectDetail success");
        if (subjectDetailModel != null && subjectDetailModel.getSubject() != null) {
            Subject subject = subjectDetailModel.getSubject();
            view.showSubjectInfo(subject.getSubtitle(), subject.getBannerUrl(), subject.getTitle());
            loadFirstPage();
        } else {
            view.showEmpty();
        }
    }

    /**
     * Shares its tag with onGetSubjectDetail; the ResultCode parameter type selects this handler
     * for failures.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GetSubjectDetail")
    public void onGetSubjectDetailError(ResultCode result) {
        ThemeLog.infoAlways(TAG, "Get onGetSubjectDetailError Error " + result.getValue());
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GET_ISUSING_FONT")
    public void onGetUsingFontId(Integer ifontid) {
        // Negative ids are ignored, so the view keeps its current mark.
        if (ifontid < 0)
            return;
        view.showUsingFont(ifontid);
    }

    /**
     * Handles the first page; the same merge as onGetMoreWebFontCollection, but loading is hidden
     * and the total decides whether to preload.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GET_WEB_FONT_COLLECTION")
    public void onGetWebFontCollection(WebFontCollection collection) {
        ThemeLog.info(TAG, "onGetWebFontCollection()-->");
        boolean success = collection != null && collection.getDataCollection() != null
                && collection.getDataCollection().size() >= 1;

        // A null or empty first page ends in the empty state and no preload is sent.
        if (!success) {
            view.onEmptyState();
            return;
        }
        ArrayList<FontModel> list = (ArrayList<FontModel>) collection.getDataCollection();
        boolean hasNewFont = false;
        LinkedHashMap tempMap = new LinkedHashMap();
        tempMap.putAll(fontMap);
        for (FontModel aList : list) {
            if (aList!=null && aList.getFontInfo() != null && aList.getFontInfo().getVersion() != null) {
                if (tempMap.get(aList.getFontInfo().getFontId()) == null) {
                    hasNewFont = true;
                }
                fontMap.put(aList.getFontInfo().getFontId(), aList);
            }
        }
        view.hideLoading();
        if (hasNewFont) {
            fonts.clear();
            for (Integer key : fontMap.keySet()) {
                fonts.add(fontMap.get(key));
            }
            view.showFonts(fonts);
        }
        // With pageSize 12, a first page of 12 and a total of 30, 12 < 30 preloads page 2; with a
        // total of 12 the view is told there is no more data.
        if (fonts.size() < collection.getTotal()) {
            requestData("MoreFontPresenter_PRELOAD_MORE_WEBTHEME_COLLECTION" + this.toString(), currentPage + 1);
        } else {
            view.onNoMoreData();
        }
    }

    /**
     * Shares its tag with onGetWebFontCollection; the ResultCode parameter selects it for
     * failures.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GET_WEB_FONT_COLLECTION")
    public void onGetWebFontCollectionError(ResultCode result) {
        ThemeLog.infoAlways(TAG, "Get WebFontCollection Error " + result.getValue());
        // Fonts already shown stay on screen after a failed reload; only an empty list turns into
        // the empty state.
        if (fonts.size() <= 0) {
            ThemeLog.infoAlways(TAG, "Get WebFontCollection Error " + result.getValue());
            view.showEmpty();
        }
    }

    /**
     * Clears loadingMore, so currentPage does not advance and a later loadMore asks for the same
     * page again.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_GET_MORE_WEB_FONT_COLLECTION")
    public void onLoadMoreWebFontCollectionError(ResultCode result) {
        ThemeLog.infoAlways(TAG, "Load More Font Error " + result.getValue());
        if (loadingMore) {
            loadingMore = false;
        }

        view.onLoadMoreFailed();
    }

    /**
     * A null or empty preload leaves preloadedFonts empty, so the next loadMore falls back to a
     * network fetch.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_PRELOAD_MORE_WEBTHEME_COLLECTION")
    public void onPreLoadFontCollection(WebFontCollection collection) {
        boolean success = collection != null && collection.getDataCollection() != null
                && collection.getDataCollection().size() >= 1;

        if (!success) {
            return;
        }

        ThemeLog.debug(TAG, "onPreLoadThemeCollection Success");
        Iterator iterator = collection.getDataCollection().iterator();

        while (iterator.hasNext()) {
            FontModel font = (FontModel) iterator.next();
            // Uses the same filter as the page merges, so only fonts with font info and a version
            // can later enter fontMap.
            if(font != null && font.getFontInfo()!=null && font.getFontInfo().getVersion()!=null){
                preloadedFonts.put(font.getFontInfo().getFontId(), font);
            }
        }
    }

    /**
     * A failed preload only logs; preloadedFonts stays as it was.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MoreFontPresenter_PRELOAD_MORE_WEBTHEME_COLLECTION")
    public void onPreLoadFontCollectionError(ResultCode result) {
        ThemeLog.infoAlways(TAG, "onPreLoadFontCollectionError " + result.getValue());
    }

    /**
     * Keeps the downloaded marks current whenever rows under the font info URI change.
     */
    private class FontObserver extends ContentObserver {

        public FontObserver(Handler handler) {
            super(handler);
        }

        /**
         * Returning true makes onChange fire for changes this process makes itself.
         */
        public boolean deliverSelfNotifications() {
            return true;
        }

        /**
         * The answer goes to onGetDownloadedOnlineFonts, which replaces fontIds and redraws the
         * downloaded marks.
         */
        public void onChange(boolean selfChange) {
            LocalFontCollection.queryFontList("MoreFontPresenter_GET_DOWNLOADED_ONLINE_FONTS" + MoreFontPresenter.this.toString());
        }
    }
}
