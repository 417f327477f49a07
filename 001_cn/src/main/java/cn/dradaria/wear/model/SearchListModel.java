/*
 * A paged search model on top of GroupModel. loadData picks one of two request calls by the source
 * string and sends the keyword, current page, size and the group's request listener. It then
 * records the keyword in the history provider on a background thread. noMoreData also stops one
 * source at a page limit from ModelDelegate. generateGroupHeritedProperty adds the source, keyword
 * and parent type to the JSON object passed in, and searchWithCallback runs a separate suggestion
 * lookup that reports to the caller's callback.
 */
package cn.dradaria.wear.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.thread.BackgroundThread;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListModel extends GroupModel {
    private String keyword;
    private String searchSource;
    private String title;
    /**
     * When true, generateGroupHeritedProperty writes an empty appParentType instead of "Search".
     */
    private boolean parentSearch;

    public SearchListModel() {
    }

    public SearchListModel(String keyword) {
        this.keyword = keyword;
    }

    public SearchListModel(String title, String keyword) {
        this.title = title;
        this.keyword = keyword;
    }

    /**
     * Each call inserts a new row stamped with the current time, so repeated keywords appear more
     * than once. The provider write runs off the calling thread.
     */
    private void recordHistory(final String name) {
        new BackgroundThread(new Runnable() {

            @Override
            public void run() {
                ContentResolver resolver = AppContext.getApplication().getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("_time", System.currentTimeMillis());
                cv.put("_name", name);
                resolver.insert(Uri.parse("content://cn.dradaria.wear/history"),cv);
            }
        }).start();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Results go to the given callback rather than the group's request listener, and no page
     * number is sent.
     */
    public void searchWithCallback(ApiCallback loadCallback) {
        RequestProxy.getInstance().requestAssociationSearch(keyword, loadCallback);
        ABTestUtil.trackSearch();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setParentSearch(boolean parentSearch) {
        this.parentSearch = parentSearch;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSource() {
        return searchSource;
    }

    public void setSource(String source) {
        searchSource = source;
    }

    @Override
    protected JSONObject generateGroupHeritedProperty(JSONObject object) {
        try {
            object.put("searchSource", searchSource);
            object.put("search_key", keyword);
            object.put("appParentType", parentSearch ? "" : "Search");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void loadData(int size) {
        super.loadData(size);
        // A source matching neither string sends no request, but the keyword is still recorded
        // below.
        if (TextUtils.equals(searchSource, "wandoujia_source")) {
            RequestProxy.getInstance().requestSearchMoreApp(keyword, getCurrentPage(), size, getRequestListener());
        } else if (TextUtils.equals(searchSource, "nubiaStore")) {
            RequestProxy.getInstance().searchApps(keyword, getCurrentPage(), size, getRequestListener());
            ABTestUtil.trackSearch();
        }
        // Runs on every page load, so paging through one search records the keyword once per page.
        recordHistory(keyword);
    }

    @Override
    public boolean noMoreData() {
        // For nubiaStore, the page limit comes from ModelDelegate.getMaxSearchPage().
        boolean noSearchData = TextUtils.equals(searchSource, "nubiaStore") && getCurrentPage() >= ModelDelegate.getInstance().getMaxSearchPage();
        // Example: with a limit of 5, page 5 reports no more data even if the base check would
        // allow more.
        return super.noMoreData() || noSearchData;
    }
}
