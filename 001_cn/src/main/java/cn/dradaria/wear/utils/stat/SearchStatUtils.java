package cn.dradaria.wear.utils.stat;

import android.content.Context;

import cn.dradaria.wear.AnalyticsHelper;

/**
 * Keeps the source of the current search keyword for the search reports.
 */
public class SearchStatUtils {

    public static SearchType currentSearchType;

    /** The name of currentSearchType, as the reports send it. */
    public static String type;

    public static void setSearchType(Context context, SearchType searchType) {
        currentSearchType = searchType;
        type = searchType == null ? null : searchType.name();
        if (searchType != null) {
            AnalyticsHelper.trackEvent(context, searchType.name());
        }
    }
}
