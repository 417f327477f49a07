/*
 * Fills the search landing page on a HistoryView with hot apps, hot words and search history, all
 * received through event-bus tags. With a network, loadDefault shows progress and registers the
 * search engine. The hot-app and hot-word handlers set their loaded flag on success and on error
 * alike. Only when both flags are set does checkLoaded ask for search history. The history success
 * or error then calls displayWord, which draws whichever of the three sets has data. Otherwise it
 * draws an empty or cleared state. The flags are never reset, so after the first round either hot
 * response alone triggers loadSearchHistory.
 */
package cn.dradaria.wear.search;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.HistoryList;
import cn.dradaria.wear.model.HotWordHolder;
import cn.dradaria.wear.model.SearchEngine;
import cn.dradaria.wear.model.SearchRecommendList;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.HistoryView;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SearchPresenter extends BasePresenter implements SearchContract {
    private SearchEngine repository;
    private HistoryView view;
    /**
     * Both flags stay true once set; checkLoaded needs both of them.
     */
    private boolean hotWordLoaded = false;
    private boolean hotAppLoaded = false;
    private HistoryList historyWords;
    private HotWordHolder wordList;
    private SearchRecommendList appList;

    /**
     * The success and error handlers share a tag and are told apart by their parameter type:
     * HistoryList or AppException.
     */
    @Subscriber(tag = "request_history_word", mode = ThreadMode.MAIN)
    private void getHistoryWord(HistoryList data) {
        NeoStoreLog.verbose("getHistoryWord SUCCESS");
        historyWords = data;
        displayWord();
    }

    @Subscriber(tag = "request_history_word", mode = ThreadMode.MAIN)
    private void getHistoryWordError(AppException e) {
        NeoStoreLog.verbose("getHistoryWord:" + e.getDescription());
        // Dropping stale history on error means displayWord falls back to the hot data alone.
        historyWords = null;
        displayWord();
    }

    @Subscriber(tag = "request_get_hot_soft_list", mode = ThreadMode.MAIN)
    private void getHotApp(SearchRecommendList data) {
        appList = data;
        hotAppLoaded = true;
        checkLoaded();
    }

    @Subscriber(tag = "request_get_hot_soft_list", mode = ThreadMode.MAIN)
    private void getHotAppError(AppException e) {
        appList = null;
        // The flag is set on error too, so a failed hot-app request does not block the history
        // load for good.
        hotAppLoaded = true;
        checkLoaded();
        NeoStoreLog.verbose("getHotAppError:" + e.getDescription());
    }

    @Subscriber(tag = "request_hot_word_v4", mode = ThreadMode.MAIN)
    private void getHotWord(HotWordHolder data) {
        wordList = data;
        hotWordLoaded = true;
        checkLoaded();
    }

    @Subscriber(tag = "request_hot_word_v4", mode = ThreadMode.MAIN)
    private void getHotWordError(AppException e) {
        wordList = null;
        hotWordLoaded = true;
        checkLoaded();
        NeoStoreLog.verbose("getHotWordError:" + e.getDescription());
    }

    /**
     * Acts as a gate: history is loaded once both hot requests have answered, whatever the order
     * they arrive in.
     */
    private void checkLoaded() {
        NeoStoreLog.debug("getAllLocalWord mHasLoadHotApp:" + hotAppLoaded + ",mHasLoadHotWord:" + hotWordLoaded);
        if (hotAppLoaded && hotWordLoaded) {
            repository.loadSearchHistory();
        }
    }

    public SearchPresenter(HistoryView view) {
        this.view = view;
        repository = AppStoreModel.getInstance().getSearchEngine();
    }

    private void displayWord() {
        NeoStoreLog.debug("displayWord");
        // Hides the progress shown by loadDefault, whatever the outcome.
        view.hideProgress();
        // The page shows sections if any one of the three sets has data. With none, it shows
        // showHistoryEmpty when offline and clearHistory when online.
        if ((historyWords != null && historyWords.hasItems()) ||
                (wordList != null && wordList.hasWords()) ||
                (appList != null && !appList.noData())) {
            //热门应用和历史记录，热门关键词
            if (appList != null && !appList.noData()) {
                view.showHistoryApps(appList.getList());
            }
            if (wordList != null && wordList.hasWords()) {
                view.showHistoryMap(wordList.currentWords());
            }
            if (historyWords != null && historyWords.hasItems()) {
                view.showHistoryKeywords(historyWords.getNames());
            }
        } else {
            if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
                view.showHistoryEmpty();
            } else {
                view.clearHistory();
            }
        }
    }

    public void loadDefault() {
        if (CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            view.showProgress();
            repository.register();
            repository.registerPersistent();
        } else {
            // Offline, the hot requests are skipped and history is loaded at once. No progress is
            // shown here, and displayWord hides it anyway.
            repository.loadSearchHistory();
        }
    }

    public void clearHistory() {
        if (historyWords != null) {
            // The stored history is cleared and then dropped, so the displayWord call below no
            // longer shows it.
            historyWords.clearHistory();
            historyWords = null;
        }
        displayWord();
    }

    @Override
    public void refresh(String path) {
        super.refresh(path);
        loadDefault();
    }
}
