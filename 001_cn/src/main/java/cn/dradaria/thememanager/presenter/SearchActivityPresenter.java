/*
 * Fetches the search screen's default words and stores searched keywords in the local history.
 * requestDefaultWords asks with argument 2. If that answer has no words or the request fails, the
 * handlers ask again with argument 1 under the FROM_CACHE tag, whose result goes to
 * onGetSearchDefaultWordsFromCache and straight to the view. register and unregister pair the bus
 * registration, and unregister also cancels this instance's pending requests.
 */
package cn.dradaria.thememanager.presenter;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchHotWords;
import cn.dradaria.thememanager.ui.viewinterface.TagView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SearchActivityPresenter implements Presenter {

    private TagView view;

    public SearchActivityPresenter(TagView view) {
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * A null keyword is logged and skipped; any other value goes to the local database as given.
     */
    public void saveHistory(KeyWordBean jsonElement) {

        if (jsonElement == null) {
            ThemeLog.infoAlways("SearchActivityPresenter", "saveHistory: search str is null");
            return;
        }

        LocalDatabaseManager.getInstance().insertSearchKeyword(jsonElement);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest("SearchActivityPresenter" + this.toString());
    }

    public void requestDefaultWords() {
        SearchHotWords.fetchDefaultWords(
                "SearchActivityPresenter_GET_SEARCH_DEFAULT_WORDS" + this.toString(),
                "SearchActivityPresenter" + this.toString(),
                2);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchActivityPresenter_GET_SEARCH_DEFAULT_WORDS")
    public void onGetSearchDefaultWords(SearchHotWords jsonElement) {
        List<String> result = jsonElement.getLinkWords();
        // The fallback uses a different tag, so its answer lands in
        // onGetSearchDefaultWordsFromCache and is not retried again, even if it is empty.
        if (result == null || result.isEmpty()) {
            // no words received, fall back to the cached ones
            SearchHotWords.fetchDefaultWords(
                    "SearchActivityPresenter_GET_SEARCH_DEFAULT_WORDS_FROM_CACHE "
                            + this.toString(),
                    "SearchActivityPresenter" + this.toString(), 1);
        } else {
            view.showDefaultWords(result);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchActivityPresenter_GET_SEARCH_DEFAULT_WORDS")
    public void onGetSearchDefaultWordsError(ResultCode errorCode) {
        // request failed, fall back to the cached words
        SearchHotWords.fetchDefaultWords("SearchActivityPresenter_GET_SEARCH_DEFAULT_WORDS_FROM_CACHE "
                        + this.toString(),
                "SearchActivityPresenter" + this.toString(), 1);
    }

    /**
     * The tag ends in a space, matching the tag strings of the fallback requests.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchActivityPresenter_GET_SEARCH_DEFAULT_WORDS_FROM_CACHE ")
    public void onGetSearchDefaultWordsFromCache(SearchHotWords jsonElement) {
        List<String> result = jsonElement.getLinkWords();
        // Nothing is checked here: a null or empty list goes to the view as received.
        view.showDefaultWords(result);
    }

}
