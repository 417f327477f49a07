/*
 * Feeds a search screen with hot search words and the recent search history. loadHotWords requests
 * the list with argument 2; an empty result or an error falls back to a request with argument 1
 * under the cache tag, and only a failure of that second request shows no hot words. Results come
 * back over the event bus on the main thread, so register must precede loading. Search history is
 * read from the local database through a callback rather than the bus, and clearHistory empties
 * it.
 */
package cn.dradaria.thememanager.presenter;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchHotWords;
import cn.dradaria.thememanager.model.data.StringListBean;
import cn.dradaria.thememanager.ui.viewinterface.SearchResultView;
import cn.dradaria.thememanager.util.ThemeLog;

public class HotWordFragmentPresenter implements Presenter {

    private static final String TAG = "HotWordFragmentPresenter";
    private SearchResultView view;

    public HotWordFragmentPresenter(SearchResultView view) {
        super();
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Uses the same key every hot-word request passes, so pending fetches stop once the
        // presenter is detached.
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    public void loadHotWords() {
        ThemeLog.info(TAG, "getHotWordList");
        SearchHotWords.fetchHotWords(
                "HotWordFragmentPresenter_GET_HOT_WORD_LIST" + toString(),
                TAG + toString(), 2);
    }

    public void loadHotWordsFromCache() {
        SearchHotWords.fetchHotWords(
                "HotWordFragmentPresenter_GET_HOT_WORD_LIST_FROM_CACHE" + toString(),
                TAG + toString(), 1);
    }

    public void loadHistory() {
        ThemeLog.info(TAG, "getHistoryList");
        LocalDatabaseManager.getInstance().queryRecentSearches(
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        // Any payload other than a StringListBean leaves keywords null, and the
                        // view receives null rather than an empty list.
                        List keywords = null;
                        if (data != null && data instanceof StringListBean) {
                            keywords = ((StringListBean) data).getItems();
                        }
                        // The view is null-checked, so a presenter built with a null view still
                        // completes the callback.
                        if (view != null) {
                            view.showSearchHistory(keywords);
                        }
                    }

                    @Override
                    public void onError(ResultCode errorCode, String errDesc) {
                        // On a database error the view gets null, the same as a missing result.
                        if (view != null) {
                            view.showSearchHistory(null);
                        }
                    }
                });
    }

    public void clearHistory() {
        LocalDatabaseManager.getInstance().clearSearchHistory();
    }

    @Subscriber(tag = "HotWordFragmentPresenter_GET_HOT_WORD_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetHotWordList(SearchHotWords searchHotWords) {
        List<KeyWordBean> keywords = searchHotWords.getHotWords();
        // A null or empty list falls back to the cache request instead of showing nothing.
        if (keywords == null || keywords.isEmpty()) {
            loadHotWordsFromCache();
        } else {
            if (view != null) {
                view.showHotWords(keywords);
            }
        }
    }

    @Subscriber(tag = "HotWordFragmentPresenter_GET_HOT_WORD_LIST_FROM_CACHE", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetHotWordListFromCache(SearchHotWords searchHotWords) {
        List<KeyWordBean> keywords = searchHotWords.getHotWords();
        // The cached list is passed on even when null or empty, since this is the last source
        // tried.
        if (view != null) {
            view.showHotWords(keywords);
        }
    }

    @Subscriber(tag = "HotWordFragmentPresenter_GET_HOT_WORD_LIST", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetHotWordError(ResultCode errorCode) {
        ThemeLog.info(TAG, "onGetHotWordError errorCode = " + errorCode);
        // Same request as loadHotWordsFromCache, so a network error also falls back to the cache.
        SearchHotWords.fetchHotWords(
                "HotWordFragmentPresenter_GET_HOT_WORD_LIST_FROM_CACHE" + toString(),
                TAG + toString(), 1);
    }

    @Subscriber(tag = "HotWordFragmentPresenter_GET_HOT_WORD_LIST_FROM_CACHE", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetHotWordErrorFromCache(ResultCode errorCode) {
        ThemeLog.info(TAG, "onGetHotWordErrorFromCache errorCode = "
                + errorCode);
        if (view != null) {
            // With both sources failed, null tells the view there are no hot words to show.
            view.showHotWords(null);
        }
    }
}
