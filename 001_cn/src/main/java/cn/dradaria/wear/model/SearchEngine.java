/*
 * Starts the search screen's server requests and reads the local search history. Three requests
 * share one callback that routes the payload by tag, wrapping the hot-app list in a recommend
 * list. Null data and errors are posted as exceptions under the same tag. The hot-app query and
 * the related-word query hand their result straight to the caller's callback. History is read from
 * a content provider on a background thread and posted on the event bus.
 */
package cn.dradaria.wear.model;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.BackgroundThread;

public class SearchEngine {

    /**
     * Copied into each hot-app list result as its from-hot-search flag.
     */
    private boolean hotSoftFlag = false;

    private ApiCallback listener = new ApiCallback() {

        @Override
        public void onSuccess(Object data, String extraData) {
            if (data != null) {
                // A tag other than the three handled here posts nothing.
                if (extraData.equals("request_hot_word_v4")) {
                    EventBus.getDefault().post(data, extraData);
                } else if (extraData.equals("request_default_word")) {
                    EventBus.getDefault().post((ArrayList<String>) data, extraData);
                } else if (extraData.equals("request_get_hot_soft_list")) {
                    PagedModel temp = (PagedModel) data;
                    SearchRecommendList hotSearchList = new SearchRecommendList();
                    hotSearchList.setFromHotSearch(hotSoftFlag);
                    hotSearchList.setData(temp);
                    EventBus.getDefault().post(hotSearchList, extraData);
                }

            } else {
                // Subscribers get an operation exception with code -1 instead of data, so each tag
                // can carry either type.
                EventBus.getDefault().post(AppException.appOperate(-1), extraData);
                NeoStoreLog.debugWithTag("SearchEngine", "onSuccess but data is null" + extraData, new Object[0]);
            }
        }

        @Override
        public void onError(AppException e, String extraData) {
            NeoStoreLog.debugWithTag("SearchEngine", "onError:" + extraData, new Object[0]);
            EventBus.getDefault().post(e, extraData);

        }
    };

    /** Hot words; the result is posted under "request_hot_word_v4". */
    public void register() {
        RequestProxy.getInstance().requestHotWords(listener);
    }


    public void searchHot(String useId, ApiCallback callback) {
        // Passes the caller's id and the current token; the result goes only to the given
        // callback.
        RequestProxy.getInstance().requestSearchAppoint(useId, AccountManager.getInstance().getToken(), callback);
    }


    public void searchRelatedWord(int count, String keyword, ApiCallback callback) {
        NeoStoreLog.debugWithTag("SearchEngine", "searchRelatedWord with size:%d ,keyword:%s", new Object[]{count, keyword});
        RequestProxy.getInstance().requestRelatedWords(count, keyword, callback);
    }

    /** Hot apps (cached); the result is posted under "request_get_hot_soft_list". */
    public void registerPersistent() {
        RequestProxy.getInstance().requestHotSoftList(listener, true);
    }

    /** Default search words; the result is posted under "request_default_word". */
    public void requestDefaultWords() {
        RequestProxy.getInstance().requestDefaultWord(listener);
    }

    public void loadSearchHistory() {

        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Rows are read newest first by the _time column.
                Cursor cursor = AppContext.getApplication().getContentResolver().
                        query(Uri.parse("content://cn.dradaria.wear/history"), null, null, null, "_time" + " DESC ");
                Object data;

                // A null cursor and an empty table both post the -1 exception, so subscribers
                // never receive an empty history list.
                if (cursor != null && cursor.moveToFirst()) {
                    ArrayList<SearchListModel> list = new ArrayList();
                    String text;
                    do {
                        text = cursor.getString(cursor.getColumnIndex("_name"));
                        // Each row's _name column becomes one history entry, in the query's order.
                        list.add(new SearchListModel(text));
                    } while (cursor.moveToNext());

                    HistoryList models = new HistoryList();
                    models.setItems(list);

                    data = models;
                    EventBus.getDefault().post(data, "request_history_word");
                } else {
                    data = AppException.appOperate(-1);
                    EventBus.getDefault().post(data, "request_history_word");
                }

                // Closed after posting; a null cursor has nothing to close.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        ).

                start();
    }
}
