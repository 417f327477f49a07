/*
 * Forwards analytics calls to two trackers, MobclickAgent and ReYunTracker, and every call does
 * nothing while the static enabled flag is false. Custom events go to both trackers. The
 * ReYunTracker copy also carries relate_id (the device id) and version_code, each read once and
 * then cached in public static fields. Page start and end open and close a ReYunTracker session of
 * the same name, while resume, pause and duration tracking go to MobclickAgent only.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {

    private static final String TAG = "as";
    /**
     * Every public method checks this first, so setting it to false stops all reporting.
     */
    public static boolean enabled = true;
    /**
     * An empty string means not loaded yet; getVersionCode fills it on first use.
     */
    public static String versionCode = "";
    /**
     * An empty string means not loaded yet. getRelateId fills it from CommonUtil.getDeviceId and
     * tries again on each call while that comes back empty.
     */
    public static String relateId = "";

    private static String getRelateId() {
        if (!TextUtils.isEmpty(relateId)) {
            return relateId;
        }
        relateId = CommonUtil.getDeviceId();
        return relateId;
    }

    public static void startDurationTrack(Context context) {
        if (enabled) {
            // Called with false, so MobclickAgent's activity-level duration tracking is switched
            // off.
            MobclickAgent.openActivityDurationTrack(false);
        }
    }

    /**
     * 统计事件
     */
    public static void onEvent(Context context, String eventId) {
        if (enabled) {
            MobclickAgent.onEvent(context, eventId);
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("relate_id", getRelateId());
            values.put("version_code", getVersionCode(context));
            // Each event is counted as one occurrence, with action count and value 1.
            ReYunTracker.getInstance().trackCustomEvent(eventId, "count", "1", values);
            ThemeLog.debugFormat(TAG, "onEvent  eventId: %s", new Object[] {eventId});
        }
    }

    /**
     * 统计事件
     *
     * @param eventExtraParams 扩展参数
     */
    public static void onEventWithParams(Context context, String eventId,
            HashMap<String, String> eventExtraParams) {
        if (enabled) {
            // MobclickAgent gets the caller's map before the two extra keys are added. A null map
            // is passed to it as null and is only replaced afterwards.
            MobclickAgent.onEvent(context, eventId, eventExtraParams);
            if (eventExtraParams == null) {
                eventExtraParams = new HashMap<String, String>();
            }
            // The keys are put into the caller's own map, so that map holds relate_id and
            // version_code after the call.
            eventExtraParams.put("relate_id", getRelateId());
            eventExtraParams.put("version_code", getVersionCode(context));
            ReYunTracker.getInstance().trackCustomEvent(eventId, "count", "1", (Map) eventExtraParams);
            ThemeLog.debugFormat(TAG, "onEvent  eventId: %s eventExtraParams: %s", new Object[] {eventId,
                    eventExtraParams});
        }
    }

    public static void onEventWithValue(Context context, String eventId,
            HashMap<String, String> eventExtraParams, String value) {
        if (enabled) {
            MobclickAgent.onEvent(context, eventId, eventExtraParams);
            if (eventExtraParams == null) {
                eventExtraParams = new HashMap<String, String>();
            }
            eventExtraParams.put("relate_id", getRelateId());
            eventExtraParams.put("version_code", getVersionCode(context));
            // Unlike onEventWithParams, the caller's value replaces the fixed 1 as the count.
            ReYunTracker.getInstance().trackCustomEvent(eventId, "count", value, (Map) eventExtraParams);
            ThemeLog.debugFormat(TAG, "onEvent  eventId: %s eventExtraParams: %s", new Object[] {eventId,
                    eventExtraParams});
        }
    }

    /**
     * 统计页面（恢复）
     */
    public static void onResume(Context context) {
        if (enabled) {
            MobclickAgent.onResume(context);
        }
    }

    /**
     * 页面统计（开始）
     * 
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        if (enabled) {
            MobclickAgent.onPageStart(pageName);
            ReYunTracker.getInstance().startSession(pageName);
        }
    }

    /**
     * 页面统计（结束）
     * 
     * @param pageName 页面名称
     */
    public static void onPageEnd(String pageName) {
        if (enabled) {
            MobclickAgent.onPageEnd(pageName);
            ReYunTracker.getInstance().endSession(pageName);
        }
    }

    /**
     * 统计页面（暂停）
     */
    public static void onPause(Context context) {
        if (enabled) {
            MobclickAgent.onPause(context);
        }
    }

    private static String getVersionCode(Context context) {
        if (!TextUtils.isEmpty(versionCode)) {
            return versionCode;
        }
        // Appending an empty string turns the numeric version code into text, e.g. 120 becomes
        // "120".
        versionCode = CommonUtil.getSelfVersionCode(context) + "";
        return versionCode;
    }
}
