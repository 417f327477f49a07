/*
 * Reports search-related analytics events through BigDataReporter and logs each payload.
 * trackSearch marks a search as pending and stores its time. The next list click and the next
 * install click each report the milliseconds since that search and clear their own flag.
 * addCommonParams adds the version, time, channel and search-version fields to every event.
 */
package cn.dradaria.wear;

import android.text.TextUtils;

import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchEventTracker {

    /**
     * Both flags are set together by trackSearch but cleared separately, so one search can time
     * one list click and one install click.
     */
    private static boolean searchPending = false; // search之后真正的点击
    private static boolean installPending = false; // search之后真正的点击

    // 建议列表上报
    public static void trackSuggestionClick(int resourceId, String keyword, String associationWord) {
        Map<String, Object> extra = new HashMap<>();
        // Optional fields are added only when present: a resourceId above 0 and a non-empty
        // associationWord. keyword is always sent, even when it is null.
        if (resourceId > 0) {
            extra.put("resourceId", resourceId);
        }
        if (!TextUtils.isEmpty(associationWord)) {
            extra.put("associationWord", associationWord);
        }
        extra.put("keyword", keyword);
        addCommonParams(extra);
        BigDataReporter.reportCount("suggestionClick", null, extra);
        NeoStoreLog.debugWithTag("BigDataEventForSearch", "onEventSuggestionClick-extra: %s", extra);
    }

    public static void trackSuggestionInstall(int resourceId, String keyword, String installType, String source) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("resourceId", resourceId);
        extra.put("keyword", keyword);
        extra.put("installType", installType); // 安装类型
        extra.put("source", source);
        addCommonParams(extra);
        BigDataReporter.reportCount("suggestionInstall", null, extra);
        NeoStoreLog.debugWithTag("BigDataEventForSearch", "onEventSuggestionInstall-extra: %s", extra);
    }

    public static void trackSearch(String keyword) {
        searchPending = true;
        installPending = true;
        PreferenceUtils.setSearchTime(System.currentTimeMillis());

        Map<String, Object> extra = new HashMap<>();
        extra.put("keyword", keyword);
        addCommonParams(extra);
        BigDataReporter.reportCount("search", null, extra);
        NeoStoreLog.debugWithTag("BigDataEventForSearch", "onEventSearch-extra: %s", extra);
    }

    //List
    public static void trackSearchClick(Map<String, Object> extra) {
        long searchInterval = 0;
        // Example: a search stored at 1000 ms and a click at 4500 ms give intervalTime 3500, and a
        // second click before another search reports 0. If no time was stored, the error is
        // logged, 0 is sent, and the flag is still cleared.
        if (searchPending) {
            long searchTime = PreferenceUtils.getSearchTime(-1);
            if (searchTime != -1) {
                searchInterval = (System.currentTimeMillis() - searchTime);
            } else {
                NeoStoreLog.errorWithTag("BigDataEventForSearch", "readSearchTime-ERROR");
            }
            searchPending = false;
        }
        // The caller's map is changed in place and then sent.
        extra.put("intervalTime", searchInterval);
        extra.put("clickType", "列表页点击");
        addCommonParams(extra);
        BigDataReporter.reportCount("searchClick", null, extra);
        NeoStoreLog.debugWithTag("BigDataEventForSearch", "onEventSearchClick-extra: %s", extra);
    }

    public static void trackInstallClick(Map<String, Object> extra) {
        long searchInterval = 0;
        if (installPending) {
            long searchTime = PreferenceUtils.getSearchTime(-1);// 拿到上一次的搜索时间
            if (searchTime != -1) {
                searchInterval = (System.currentTimeMillis() - searchTime);
            } else {
                NeoStoreLog.errorWithTag("BigDataEventForSearch", "readSearchTime-ERROR");
            }
            installPending = false;
        }

        extra.put("intervalTime", searchInterval);
        addCommonParams(extra);
        BigDataReporter.reportCount("installClick", null, extra);
        NeoStoreLog.debugWithTag("BigDataEventForSearch", "onEventInstallClick-extra: %s", extra);
    }

    // 每次对外曝光一次就上报一次
    public static void trackResourceShow(Map<String, Object> extra) {
        addCommonParams(extra);
        BigDataReporter.reportCount("resourceShow", null, extra);
        NeoStoreLog.debugWithTag("BigDataEventForSearch", "onEventResourceShow-extra: %s", extra);
    }

    private static void addCommonParams(Map<String, Object> extra) {
        // A null map is ignored. The values here overwrite any caller entries with the same keys.
        if (extra == null) {
            return;
        }
        extra.put("appVersion", CommonUtils.getVersionCode());

        extra.put("eventTime", System.currentTimeMillis());
        extra.put("businessName", AppContext.getResources().getString(R.string.channel));
        extra.put("searchVersion", PreferenceUtils.getSearchVersion("v2.0"));
    }
}
