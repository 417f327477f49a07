/*
 * Drives a search box on a ShareView: it shows a default word, tracks the text being typed and
 * turns event-bus search requests into view updates. loadDefaultWord shows the word given to the
 * constructor if it has a title; otherwise it picks a random entry from the app-wide wear app
 * list. The four @Subscriber handlers each store the keyword, push result, link and empty states
 * to the view, and leave the actual query to the subclass through searchWithSource. Most paths
 * also copy the keyword into ReportHelper.keyword; the Wandoujia handler leaves that field as it
 * was.
 */
package cn.dradaria.wear.search;

import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.viewinterface.ShareView;

import java.util.ArrayList;
import java.util.Random;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class KeywordSearchPresenter extends BasePresenter {
    /**
     * Position of the randomly chosen default entry within results; only loadDefaultWord writes
     * it.
     */
    private int index = 0;
    /**
     * Snapshot of the app-wide wear app list. refresh reads its null or empty state to decide
     * whether the default word must be loaded again.
     */
    private ArrayList<SearchListModel> results;
    private SearchListModel currentWord;
    /**
     * Starts as an empty string rather than null, so the trim() call in searchByKeyword is safe
     * from the first call.
     */
    private String keyword = "";
    private ShareView view;

    public KeywordSearchPresenter(ShareView view, SearchListModel word) {
        this.view = view;
        this.currentWord = word;
    }

    public void loadDefaultWord() {
        // currentWord must be non-null here. A titled word passed in wins, and then results stays
        // null.
        if (!TextUtils.isEmpty(currentWord.getTitle())) {
            view.showShareInfo(currentWord);
        } else {
            results = AppContext.peekInstance().getWearAppList();
            if (results != null && results.size() > 0) {
                // nextInt(size) returns 0..size-1, for example 0 to 4 for five apps. The size > 0
                // check above matters because nextInt(0) throws.
                index = new Random().nextInt(results.size());
                NeoStoreLog.verbose("index:" + index + "," + results.get(index));
                currentWord = results.get(index);
                view.showShareInfo(currentWord);
            } else {
                // The view still receives a model, just an empty one, so it always gets a
                // showShareInfo call.
                view.showShareInfo(new SearchListModel());
                NeoStoreLog.verbose("getDefaultSearchWord null");
            }


        }
    }

    /**
     * Handles live text changes; newText must be non-null. Blank text shows loading only when the
     * previous keyword was not blank. For example, "ab" followed by "" shows loading once, but ""
     * followed by "" does nothing. Non-blank text goes to showShareError trimmed.
     */
    public void searchByKeyword(String newText) {
        NeoStoreLog.infoWithTag("realTimeSearchByKeyWord:%s ", newText);
        if (TextUtils.isEmpty(newText.trim())) {
            if (!TextUtils.isEmpty(this.keyword.trim())) {
                view.showShareLoading();
            }
        } else {
            view.showShareError(newText.trim());
        }
        // The untrimmed text is stored only after the comparison above, so the next call compares
        // against this one.
        this.keyword = newText;
        ReportHelper.keyword = this.keyword;
    }

    /**
     * Subclasses run the actual search. isWandoujia is true only when the call comes from
     * searchResultByKeyWordWandoujia.
     */
    protected abstract void searchWithSource(boolean isWandoujia, String name);

    @Override
    public void refresh(String path) {
        super.refresh(path);
        // Reloads the default word only when no list was loaded. When currentWord had a title,
        // results stays null, so every refresh shows that word again.
        if (results == null || results.size() == 0) {
            loadDefaultWord();
        }
    }

    /**
     * Runs on the main thread. This handler and the request_search_app and related-word handlers
     * do the same steps: the keyword is stored untrimmed, while the search and the link use the
     * trimmed text.
     */
    @Subscriber(tag = "request_get_search_appoint_list", mode = ThreadMode.MAIN)
    public void searchAppointResultByKeyWord(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            this.keyword = newText;
            view.showShareResult(newText, false);
            searchWithSource(false, newText.trim());
            view.showShareLink(newText.trim(), "nubiaStore");
            view.showShareEmpty();
            ReportHelper.keyword = this.keyword;
        }
    }

    @Subscriber(tag = "request_search_app", mode = ThreadMode.MAIN)
    public void searchResultByKeyWord(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            this.keyword = newText;
            view.showShareResult(newText, false);
            searchWithSource(false, newText.trim());
            view.showShareLink(newText.trim(), "nubiaStore");
            view.showShareEmpty();
            ReportHelper.keyword = this.keyword;
        }
    }

    /**
     * Differs from the other handlers in four ways: it trims the text for showShareResult, passes
     * true to searchWithSource, uses the "wandoujia_source" link, and does not update
     * ReportHelper.keyword.
     */
    @Subscriber(tag = "request_search_app_wandoujia", mode = ThreadMode.MAIN)
    public void searchResultByKeyWordWandoujia(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            this.keyword = newText;
            view.showShareResult(newText.trim(), false);
            searchWithSource(true, newText.trim());
            view.showShareLink(newText.trim(), "wandoujia_source");
            view.showShareEmpty();
        }
    }

    @Subscriber(tag = "request_search_app_related_word", mode = ThreadMode.MAIN)
    public void searchResultByRelatedWord(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            this.keyword = newText;
            view.showShareResult(newText, false);
            searchWithSource(false, newText.trim());
            view.showShareLink(newText.trim(), "nubiaStore");
            view.showShareEmpty();
            ReportHelper.keyword = this.keyword;
        }
    }
}
