/*
 * Drives a ranked font list for one category, fetched twelve items per page. loadRankList requests
 * page currentPage and the downloaded fonts; handleRankList merges the items into loadedFonts,
 * keyed by font id, and fetches page currentPage + 1 ahead of time into preloadedFonts.
 * loadMoreRankList shows that preloaded page if one is held, and otherwise fetches the next page
 * directly with loadingMore set. Every list handed to the view is a single FontRankGroup whose
 * fonts field is fontList. register subscribes to EventBus and to the font provider, and
 * unregister undoes both and cancels pending requests.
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
import cn.dradaria.thememanager.model.data.WebFontCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter.FontRankAdapter.FontRankGroup;
import cn.dradaria.thememanager.ui.viewinterface.FontRankListView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FontRankListPresenter implements Presenter {

    /**
     * Last page shown; preloads and direct load-more requests always ask for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Passed unchanged to every rank request.
     */
    private int category = 0;
    private boolean loadingMore = false;
    private ArrayList<FontModel> fontList = new ArrayList<>();
    /**
     * All shown items keyed by font id; a repeated id replaces the item but keeps its first place
     * in iteration order.
     */
    private LinkedHashMap<Integer, FontModel> loadedFonts = new LinkedHashMap<>();
    /**
     * Filled only by onPreLoadFontRankList; whether it is empty decides which path
     * loadMoreRankList takes.
     */
    private LinkedHashMap<Integer, FontModel> preloadedFonts = new LinkedHashMap<>();
    private ArrayList<Integer> downloadedIds = new ArrayList<Integer>();
    private int usingFontId = -1;

    private RankObserver observer = new RankObserver(new Handler(Looper.getMainLooper()));
    private FontRankListView view;
    private Context context;
    /**
     * Passed unchanged as the last argument of every getFontRankList call.
     */
    private final ResSetInfoBean request;

    public FontRankListPresenter(int category, FontRankListView view, Context context,
            ResSetInfoBean request) {
        this.category = category;
        this.view = view;
        this.context = context;
        this.request = request;
    }

    /**
     * Handles the first page: a reply with no items shows no data and starts no preload.
     */
    private void handleRankList(WebFontCollection webFontCollection) {

        boolean hasNewItems = false;
        boolean isCollectionValid = (webFontCollection != null
                && webFontCollection.getDataCollection() != null && webFontCollection
                .getDataCollection().size() >= 1);
        if (!isCollectionValid) {
            ThemeLog.infoAlways("FontRankListFragmentPresenter", "onGetData  isCollectionValid: "
                    + isCollectionValid);
            view.showNoData();
            return;
        }
        ArrayList<FontRankGroup> rankGroups = new ArrayList<>();
        FontRankGroup groupItem = new FontRankGroup();
        ArrayList<FontModel> fontCollection = (ArrayList<FontModel>) webFontCollection.getDataCollection();
        LinkedHashMap<Integer, FontModel> tmpMap = new LinkedHashMap<>();
        tmpMap.putAll(loadedFonts);

        for (FontModel font : fontCollection) {
            if (font == null) {
                continue;
            }
            // Items without font info or a version are skipped and never reach the list.
            if (font.getFontInfo() == null || font.getFontInfo().getVersion() == null) {
                continue;
            } else {
                int fontId = font.getFontInfo().getFontId();
                // Marks the reply as new once any id is missing from the snapshot taken before the
                // loop.
                if (!hasNewItems && tmpMap.get(fontId) == null) {
                    hasNewItems = true;
                }
                loadedFonts.put(fontId, font);
            }
        }
        view.hideLoading();
        if (hasNewItems) {
            fontList.clear();
            for (Integer fontId : loadedFonts.keySet()) {
                fontList.add(loadedFonts.get(fontId));
            }
            // The group holds fontList itself, so later rebuilds clear and refill the same list
            // object the group points to.
            groupItem.fonts = fontList;
            rankGroups.add(groupItem);
            view.setItems(rankGroups);
        }

        // The next page is preloaded whether or not anything new arrived; currentPage stays
        // unchanged here.
        WebFontCollection
                .getFontRankList("FontRankListFragmentPresenter_PRELOAD_MORE_FONT_LIST"
                        + this.toString(), currentPage + 1, 12,
                        -1, category, 0, "FontRankListFragmentPresenter"
                                + this.toString(), request);
    }

    @Override
    public void register() {
        // Both registrations are undone together in unregister.
        EventBus.getDefault().register(this);
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.fontInfosUri),
                true, observer);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        context.getContentResolver().unregisterContentObserver(observer);
        // The tag matches the one passed as the last argument of every rank request, so all of
        // them are cancelled.
        ServerRequest.getInstance().cancelRequest("FontRankListFragmentPresenter"
                + this.toString());
    }

    public void loadUsingFont() {
        LocalFont.getWebUsingFont("FontRankListFragmentPresenter_GET_ISUSING_FONT"
                + this.toString());
    }

    /**
     * The replies land in onGetRankListData or onGetRankListDataError, and in
     * onGetDownloadedOnlineFonts.
     */
    public void loadRankList() {
        view.showLoading();
        WebFontCollection.getFontRankList("FontRankListFragmentPresenter_LOAD_FONT_LIST"
                + this.toString(), currentPage, 12, -1, category, 0,
                "FontRankListFragmentPresenter" + this.toString(), request);
        LocalFontCollection.queryFontList("FontRankListFragmentPresenter_GET_DOWNLOADED_FONTS"
                + this.toString());
    }

    public void loadMoreRankList() {
        // With no preload held, the next page is fetched directly and loadingMore tells
        // onLoadMoreRankList to advance currentPage.
        if (preloadedFonts.size() <= 0) {
            ThemeLog.debug("FontRankListFragmentPresenter", "LoadMore Page From NetWork");
            preloadedFonts.clear();
            loadingMore = true;
            WebFontCollection.getFontRankList("FontRankListFragmentPresenter_LOAD_MORE_FONT_LIST"
                    + this.toString(), currentPage + 1, 12, -1,
                    category, 0, "FontRankListFragmentPresenter"
                            + this.toString(), request);
        } else {

            // The merge runs on the main looper, where the subscribers also run. For example, with
            // currentPage 1 and page 2 preloaded, currentPage becomes 2, page 2 joins the list and
            // page 3 is preloaded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentPage++;
                            for (Integer themeId : preloadedFonts.keySet()) {
                                loadedFonts.put(themeId, preloadedFonts.get(themeId));
                            }
                            preloadedFonts.clear();
                            ArrayList<FontRankGroup> rankGroups = new ArrayList<>();
                            FontRankGroup groupItem = new FontRankGroup();
                            fontList.clear();
                            for (Integer themeId : loadedFonts.keySet()) {
                                fontList.add(loadedFonts.get(themeId));
                            }
                            groupItem.fonts = fontList;
                            rankGroups.add(groupItem);
                            view.onLoadComplete();
                            view.setItems(rankGroups);

                            WebFontCollection.getFontRankList(
                                    "FontRankListFragmentPresenter_PRELOAD_MORE_FONT_LIST"
                                            + FontRankListPresenter.this.toString(), currentPage
                                            + 1, 12, -1, category, 0,
                                    "FontRankListFragmentPresenter"
                                            + FontRankListPresenter.this.toString(), request);
                        }
                    });
                }
            }).start();
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontRankListFragmentPresenter_GET_DOWNLOADED_FONTS", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadedOnlineFonts(LocalFontCollection fontCollection) {
        // An empty result clears the ids, so fonts deleted since the last query lose their mark.
        if (fontCollection == null || fontCollection.getDataCollection() == null) {
            return;
        }
        downloadedIds.clear();
        for (LocalFont font : fontCollection.getDataCollection()) {
            if (font == null) {
                continue;
            }
            downloadedIds.add(font.getFontId());
        }
        view.setSelectedIds(downloadedIds);
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontRankListFragmentPresenter_LOAD_FONT_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetRankListData(WebFontCollection webFontCollection) {
        handleRankList(webFontCollection);
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontRankListFragmentPresenter_LOAD_FONT_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetRankListDataError(ResultCode code) {
        view.showEmpty();
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontRankListFragmentPresenter_GET_ISUSING_FONT", mode = ThreadMode.MAIN, singlePost = true)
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
    @Subscriber(tag = "FontRankListFragmentPresenter_LOAD_MORE_FONT_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onLoadMoreRankList(WebFontCollection webFontCollection) {

        boolean hasNewItems = false;
        boolean isCollectionValid = (webFontCollection != null
                && webFontCollection.getDataCollection() != null && webFontCollection
                .getDataCollection().size() > 0);

        // Merges a directly fetched page with the same skip and new-item rules as handleRankList.
        if (isCollectionValid) {
            ArrayList<FontModel> fontCollection = (ArrayList<FontModel>) webFontCollection.getDataCollection();
            LinkedHashMap<Integer, FontModel> tmpMap = new LinkedHashMap<>();
            tmpMap.putAll(loadedFonts);

            for (FontModel font : fontCollection) {
                if (font == null) {
                    continue;
                }
                if (font.getFontInfo() == null || font.getFontInfo().getVersion() == null) {
                    continue;
                } else {
                    int fontId = font.getFontInfo().getFontId();
                    if (!hasNewItems && tmpMap.get(fontId) == null) {
                        hasNewItems = true;
                    }
                    loadedFonts.put(fontId, font);
                }
            }
            view.onLoadComplete();
            if (hasNewItems) {
                ArrayList<FontRankGroup> rankGroups = new ArrayList<>();
                FontRankGroup groupItem = new FontRankGroup();

                fontList.clear();
                for (Integer fontId : loadedFonts.keySet()) {
                    fontList.add(loadedFonts.get(fontId));
                }
                groupItem.fonts = fontList;
                rankGroups.add(groupItem);
                view.setItems(rankGroups);
            }

            // currentPage only advances when this reply answers a loadMoreRankList call.
            if (loadingMore) {
                loadingMore = false;
                currentPage++;
            }
            // After a direct load the following page is preloaded, so the next scroll can use the
            // fast path.
            WebFontCollection
                    .getFontRankList("FontRankListFragmentPresenter_PRELOAD_MORE_FONT_LIST"
                            + this.toString(), currentPage + 1, 12,
                            -1, category, 0, "FontRankListFragmentPresenter"
                                    + this.toString(), request);
        } else {
            // An empty page ends paging: no preload is started and the view's selection is
            // cleared.
            if (loadingMore) {
                loadingMore = false;
            }
            view.clearSelection();
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontRankListFragmentPresenter_LOAD_MORE_FONT_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onLoadMoreRankListError(ResultCode code) {
        ThemeLog.infoAlways("FontRankListFragmentPresenter", "Load More WebFont Error "
                + code.getValue());
        if (loadingMore) {
            loadingMore = false;
        }
        // The view gets the error whether or not loadingMore was set.
        view.onLoadMoreError();
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "FontRankListFragmentPresenter_PRELOAD_MORE_FONT_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onPreLoadFontRankList(WebFontCollection webFontCollection) {
        // An empty or missing preload is ignored, leaving preloadedFonts empty so the next
        // loadMoreRankList fetches directly.
        boolean isCollectionValid = !(webFontCollection == null
                || webFontCollection.getDataCollection() == null || webFontCollection
                .getDataCollection().size() < 1);
        if (!isCollectionValid) {
            return;
        }
        ThemeLog.debug("FontRankListFragmentPresenter", "onPreLoadFontRankList  Success");
        for (FontModel font : webFontCollection.getDataCollection()) {
            if (font == null) {
                continue;
            }
            if (font.getFontInfo() == null || font.getFontInfo().getVersion() == null) {
                continue;
            } else {
                // Keyed by font id, so a repeated id keeps only its last item.
                preloadedFonts.put(font.getFontInfo().getFontId(), font);
            }
        }
    }

    /**
     * Re-queries the downloaded fonts on every provider change, including changes made through
     * this app's own resolver, since deliverSelfNotifications returns true.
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
            LocalFontCollection.queryFontList("FontRankListFragmentPresenter_GET_DOWNLOADED_FONTS"
                    + FontRankListPresenter.this.toString());
        }
    }

}
