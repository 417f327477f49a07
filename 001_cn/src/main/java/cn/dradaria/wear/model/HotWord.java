/*
 * Represents one hot search word and acts on a tap. With no package name, the word becomes a
 * search request broadcast on the event bus and is recorded for analytics. Otherwise the tap opens
 * that package's detail page inside this same app. Id, type and position are kept from the
 * constructor but are not read here.
 */
package cn.dradaria.wear.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.simple.eventbus.EventBus;

import java.util.HashMap;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.utils.stat.SearchType;

public class HotWord {

    private static final String LOG_TAG = "bs";

    private int id;

    private String word;

    private boolean app;

    private int type;

    private String packageName;

    private int position;

    public HotWord(int id, int type, String word, boolean app, String packageName, int position) {
        this.id = id;
        this.type = type;
        this.word = word;
        this.app = app;
        this.packageName = packageName;
        this.position = position;
    }

    public String getWord() {
        return word;
    }

    public boolean isApp() {
        return app;
    }

    public void onClick(Context context) {
        NeoStoreLog.debugWithTag(LOG_TAG, "onClick:" + word, new Object[0]);
        // An empty or null package name means a plain keyword. Subscribers to the
        // "request_search_app" tag run the search, and the search type is set to hot word so later
        // search stats are attributed to it.
        if (TextUtils.isEmpty(packageName)) {
            EventBus.getDefault().post(word, "request_search_app");
            HashMap<String, String> events = new HashMap<>();
            events.put("search_hot", word);
            AnalyticsHelper.trackEventWithValues(context, "search", events);
            SearchStatUtils.setSearchType(context, SearchType.SEARCH_HOT_WORD);
        } else {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse("market://details?id=" + packageName));
            it.setPackage(AppContext.getApplication().getPackageName());
            it.putExtra("source", "搜索热词");
            CommonUtils.startActivitySafely(context, it);
        }
    }
}
