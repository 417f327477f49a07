/*
 * Turns store UI and download events into analytics records for the ReYun SDK. Public report
 * methods build a key/value map and enrich it from a JSON properties string through the merge
 * helpers and putPageInfo, which set the "where" placement label and often "dataType". They then
 * route the map to a fixed event name. reportCount posts the map to a single background
 * HandlerThread, where isTrackingAllowed gates the send and device info is added. When the JSON
 * carries naturalAdFlag 1 and the scene is not an ad source, matching AdReporter callbacks also
 * fire. whereCodes turns where labels into numeric codes for getWhereCode.
 */
package cn.dradaria.wear;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.parser.ResponseParser;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.DeviceInfoCollector;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.ad.AdReporter;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.view.CtaDialog;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static utility: its only state is the worker handler and the label-to-code table, both built
 * once in the static initializer.
 */
public class BigDataReporter {
    /**
     * Serves both as the worker thread's name and as the log tag for every debug line.
     */
    private static final String TAG = "BigDataEvent";
    /**
     * Set once in the static block. Runnables posted here run one at a time, in post order, on one
     * thread, so reports queued from a single caller reach the SDK in the order they were made.
     */
    private static Handler handler;
    /**
     * Filled only in the static block and read only by getWhereCode. Keys must match exactly the
     * strings written into "where" by putPageInfo, putSource and addRankDataType.
     */
    private static final Map<String, Integer> whereCodes;
    static {
        // The thread is started before its Looper is read, because HandlerThread.getLooper returns
        // null for a thread that has not been started. Background priority keeps reporting work
        // off the caller's thread and below normal scheduling priority.
        HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        whereCodes = new HashMap<String, Integer>();
        // Codes are not contiguous: 28–30, 39–40, 59–60 and 81–90 are unused, so a code cannot be
        // inferred from a label's position in this list.
        whereCodes.put("分类（标签）列表", 1);
        whereCodes.put("推荐页", 2);
        whereCodes.put("应用页", 3);
        whereCodes.put("游戏页", 4);
        whereCodes.put("推荐页轮播banner", 5);
        whereCodes.put("推荐页普通banner", 6);
        whereCodes.put("应用页轮播banner", 7);
        whereCodes.put("应用页普通banner", 8);
        whereCodes.put("游戏页轮播banner", 9);
        whereCodes.put("游戏页普通banner", 10);
        whereCodes.put("排行榜", 11);
        whereCodes.put("畅销榜", 12);
        whereCodes.put("应用畅销榜", 13);
        whereCodes.put("综合畅销榜", 14);
        whereCodes.put("综合流行榜", 15);
        whereCodes.put("应用流行榜", 16);
        whereCodes.put("游戏流行榜", 17);
        whereCodes.put("综合飙升榜", 18);
        whereCodes.put("应用飙升榜", 19);
        whereCodes.put("游戏飙升榜", 20);
        whereCodes.put("综合好评榜", 21);
        whereCodes.put("应用好评榜", 22);
        whereCodes.put("游戏好评榜", 23);
        whereCodes.put("综合热搜榜", 24);
        whereCodes.put("应用热搜榜", 25);
        whereCodes.put("游戏热搜榜", 26);
        whereCodes.put("游戏新品榜", 27);
        whereCodes.put("福利页", 31);
        whereCodes.put("推荐页相关推荐", 32);
        whereCodes.put("应用页相关推荐", 33);
        whereCodes.put("游戏页相关推荐", 34);
        whereCodes.put("推荐页小浮标", 35);
        whereCodes.put("应用页小浮标", 36);
        whereCodes.put("游戏页小浮标", 37);
        whereCodes.put("私人定制", 38);
        whereCodes.put("普通banner", 41);
        whereCodes.put("引导页_标签", 42);
        whereCodes.put("引导页_星空", 43);
        whereCodes.put("历史列表", 44);
        whereCodes.put("收藏列表", 45);
        whereCodes.put("首发列表", 46);
        whereCodes.put("普通专题列表", 47);
        whereCodes.put("闪屏页", 48);
        whereCodes.put("礼包列表", 49);
        whereCodes.put("我的礼包", 50);
        whereCodes.put("礼包详情", 51);
        whereCodes.put("新机必备", 52);
        whereCodes.put("更新列表", 53);
        whereCodes.put("相关推荐", 54);
        whereCodes.put("活动详情", 55);
        whereCodes.put("装机必备", 56);
        whereCodes.put("同开发者", 57);
        whereCodes.put("其他", 58);
        whereCodes.put("搜索轮播", 61);
        whereCodes.put("搜索词推荐", 62);
        whereCodes.put("搜索推荐", 63);
        whereCodes.put("热门搜索推荐", 64);
        whereCodes.put("搜索联想", 65);
        whereCodes.put("nubia搜索结果页", 66);
        whereCodes.put("豌豆夹搜索结果页", 67);
        whereCodes.put("搜索热词", 68);
        whereCodes.put("优品列表", 69);
        whereCodes.put("活动列表", 70);
        whereCodes.put("应用收藏", 71);
        whereCodes.put("预约列表", 72);
        whereCodes.put("预约列表页面", 73);
        whereCodes.put("预约详情页面", 74);
        whereCodes.put("礼包中心列表", 75);
        whereCodes.put("猜你喜欢", 76);
        whereCodes.put("装了又装", 77);
        whereCodes.put("下载管理_猜你喜欢", 78);
        whereCodes.put("下载管理推荐", 79);
        whereCodes.put("更新列表推荐", 80);
        whereCodes.put("应用详情", 91);
        whereCodes.put("专题详情", 92);
        whereCodes.put("优品详情", 93);
        whereCodes.put("进入专题详情", 94);
        whereCodes.put("首页分类", 95);

        whereCodes.put("tab应用分类", 96);
        whereCodes.put("推送消息", 97);
        whereCodes.put("主页_查看更多专题", 98);
        whereCodes.put("积分下载任务", 99);
        whereCodes.put("签到推荐", 100);
        whereCodes.put("标签页", 101);
        whereCodes.put("搜索结果页相关推荐", 102);

    }


    /**
     * 用户画像
     */
    public static void reportProfile() {
        // The tracking check runs inside the posted task, so the state at send time decides
        // whether the profile goes out, not the state at call time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTrackingAllowed()) return;

                // relate_id is put first and the device map is merged after it, so a relate_id key
                // in the device map would replace it.
                Map<String, Object> map = new HashMap<>();
                map.put("relate_id", CommonUtils.getDeviceInfo());
                map.putAll(DeviceInfoCollector.buildDeviceInfoMap());
                Context context = AppContext.getApplication();
                // The stored user id wins, with -1 as the not-found default. The account manager
                // is asked next; if both give -1, the profile is sent with a null user id.
                int userId = PreferenceUtils.getUserInt(context, "user_id", -1);
                if (userId == -1) {
                    userId = AccountManager.getInstance().getUserId();
                }
                ReYunSDK.getInstance().trackProfile(userId != -1 ? String.valueOf(userId) : null, map);

                NeoStoreLog.debugWithTag(TAG, "onEventProfile-userId：%s -extra: %s", userId, map);
            }
        });
    }
    /**
     * Reports the settings choice as an e_EventClick event, with where fixed to the settings label
     * and downloadThreadMode holding the chosen count.
     */
    public static void reportSettingsDownloadThreads(int threads) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("where", "设置页_同时下载应用数");
        map.put("downloadThreadMode", threads);
        reportClick(map);

    }

    /**
     * Fills map in place: where is always "排行榜", and dataType is looked up from rankType and
     * rankId. Example: GAME with rankId 6 gives dataType "畅销榜". An unmatched pair, such as ALL
     * with rankId 8, leaves dataType as the empty string. Only ids 1, 3, 4, 6 and 7 are
     * recognized, plus 8 for GAME.
     */
    public static void addRankDataType(int rankType, int rankId, Map<String, Object> map) {
        String type = "";
        if (rankType == AppType.ALL.getType()) {
            if (rankId == 4) {
                type = "综合飙升榜";
            } else if (rankId == 1) {
                type = "综合流行榜";
            } else if (rankId == 7) {
                type = "综合好评榜";
            } else if (rankId == 3) {
                type = "综合热搜榜";
            } else if (rankId == 6) {
                type = "综合畅销榜";
            }

        } else if (rankType == AppType.APP.getType()) {
            if (rankId == 1) {
                type = "应用流行榜";
            } else if (rankId == 4) {
                type = "应用飙升榜";
            } else if (rankId == 7) {
                type = "应用好评榜";
            } else if (rankId == 3) {
                type = "应用热搜榜";
            } else if (rankId == 6) {
                type = "应用畅销榜";
            }

        } else if (rankType == AppType.GAME.getType()) {
            if (rankId == 1) {
                type = "游戏流行榜";
            } else if (rankId == 4) {
                type = "游戏飙升榜";
            } else if (rankId == 7) {
                type = "游戏好评榜";
            } else if (rankId == 3) {
                type = "游戏热搜榜";
            } else if (rankId == 6) {
                type = "畅销榜";
            } else if (rankId == 8) {
                type = "游戏新品榜";
            }
        }
        // This overwrites any earlier where, so the Rank branch of putPageInfo always ends with
        // this label.
        map.put("where", "排行榜");
        map.put("dataType", type);
    }

    /**
     * A null loginInfo sends trackProfile with a null id and a null map. Otherwise only the
     * nickname is sent, under userName, and a userId of -1 becomes a null id.
     */
    public static void reportUserProfile(final LoginInfo loginInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTrackingAllowed()) return;

                if (loginInfo == null) {
                    ReYunSDK.getInstance().trackProfile(null, null);
                    return;
                }

                Map<String, Object> kv = new HashMap<String, Object>();
                kv.put("userName", loginInfo.getNickname());

                int userId = loginInfo.getUserId();
                ReYunSDK.getInstance().trackProfile(userId != -1 ? String.valueOf(userId) : null, kv);
            }
        });

    }

    /**
     * Session start and end go through the same worker, so a start queued before an end is
     * delivered first.
     */
    public static void startSession(final String sessionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTrackingAllowed()) return;
                ReYunSDK.getInstance().trackSessionStart(sessionId);
            }
        });
    }

    /**
     * packageName is parsed as a JSON object of download properties, not as a bare package name. A
     * non-empty string that is not valid JSON throws JSONException, which is caught, so nothing is
     * reported. A type of 0 is treated as an update; any other value is a fresh download.
     */
    public static void reportDownloadAction(String packageName, int type, String scene) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        boolean isUpdate = type == 0;
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("downloadType", type);
            JSONObject jsonObject = new JSONObject(packageName);
            String appParentType = jsonObject.optString("appParentType");
            // JSON fields are copied first so that the where and action values set afterwards
            // override same-named keys coming from the JSON.
            mergeJsonExtras(map, jsonObject);
            // Search sources skip putPageInfo and set where themselves. Example: appParentType
            // "Search" with searchSource "nubiaStore" and type 5 reports
            // e_SearchResultAppDownload. Any other searchSource goes to the "more" search events.
            if (TextUtils.equals(appParentType, "AssociationWord")) {
                putAction(map, jsonObject);
                map.put("where", "搜索联想");
                reportSearchAssociation(map, isUpdate);
            } else if (TextUtils.equals(appParentType, "Search")) {
                putAction(map, jsonObject);
                String searchSource = jsonObject.optString("searchSource");
                if (TextUtils.equals(searchSource, "nubiaStore")) {
                    map.put("where", "nubia搜索结果页");
                    reportSearchResult(map, isUpdate);
                } else {
                    map.put("where", "豌豆夹搜索结果页");
                    reportMoreSearchResult(map, isUpdate);
                }
            } else {
                // Other sources take where from the JSON via putPageInfo. pageType "AppDetail"
                // selects the detail events; every other value selects the direct events.
                putPageInfo(packageName, map);
                String pageType = jsonObject.optString("pageType");
                if (TextUtils.equals("AppDetail", pageType)) {
                    reportDetailAction(map, isUpdate);
                } else {
                    reportDirectAction(map, isUpdate);
                }
            }

            // optInt returns 0 when the key is missing, so the ad callbacks fire only for an
            // explicit flag of 1 and a scene that AdManagerProxy does not treat as an ad source.
            // tWhere is the label chosen above.
            final int naturalAdFlag = jsonObject.optInt("naturalAdFlag");
            NeoStoreLog.debugWithTag(TAG, "onEventDownloadAction report natural ad %s %s", naturalAdFlag, scene);
            if (1 == naturalAdFlag && !AdManagerProxy.isAdSource(scene)) {
                final String tPkg = jsonObject.optString("packageName");
                final String tWhere = (String)map.get("where");
                final String tKeyword = jsonObject.optString("keyword");
                AdReporter.reportAdClick(tPkg, tKeyword, tWhere);
                AdReporter.reportAppStartDownload(tPkg, tKeyword, tWhere);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportDownloadStatus(String props, int type, boolean finished) {
    }

    /**
     * This is the common sink for nearly every event. paramMap is used as is, not copied: the
     * Runnable later adds relate_id and the SDK version to the caller's map on the worker thread,
     * so callers should not change the map after passing it. A null map is replaced with a new
     * one.
     */
    static void reportCount(final String eventType, String eventValue, final Map<String, Object> paramMap) {
        final Map<String, Object> kv = paramMap != null ? paramMap : new HashMap<String, Object>();
        final String id = eventValue;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTrackingAllowed()) return;

                // These keys are added at send time, so they overwrite any same-named keys
                // supplied by the caller.
                kv.put("relate_id", CommonUtils.getDeviceInfo());
                kv.put("wearStoreSDKVersion", "1.0.0");

                // Whether softId is present only changes what is logged; the event is sent either
                // way.
                boolean isExsit = kv.containsKey("softId");
                if (!isExsit) {
                    NeoStoreLog.debugWithTag(TAG, "onEventCount-KEY_SOFT_ID IS NO containsKey");
                } else {
                    Object softId = kv.get("softId");
                    if (softId != null) {
                        NeoStoreLog.debugWithTag(TAG, "onEventCount-KEY_SOFT_ID IS %s", softId);
                    } else {
                        NeoStoreLog.debugWithTag(TAG, "onount-KEY_SOFT_ID IS NULL");
                    }
                }

                // A null or empty eventValue is sent as "1". Every caller in this class passes
                // null, so the value sent from here is always "1".
                ReYunSDK.getInstance().trackCustomEvent(eventType, "count", TextUtils.isEmpty(id) ? "1" : id, kv);
            }
        });

    }

    /**
     * Same as reportCount with no event value; extra may be null.
     */
    public static void reportEvent(String eventType, Map<String, Object> extra) {
        reportCount(eventType, null, extra);
    }

    /**
     * Adds the current search key source to the caller's map before queuing.
     */
    public static void reportSearchNoDownload(HashMap<String, Object> map) {
        map.put("search_key_source", SearchStatUtils.type);
        reportCount("e_SearchNoDownload", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSearchNoDownloadCount-extra:%s", map);

    }
    /**
     * 下载成功事件
     */
    public static void reportDownloadSuccess(HashMap<String, Object> map, String downloadProperty) {
        // source doubles as the scene for the ad-source checks. Ad-sourced downloads skip both
        // page info and the natural ad callback.
        final String scene = (String)map.get("source");
        if (!TextUtils.isEmpty(downloadProperty) && !AdManagerProxy.isAdSource(scene)) {
            // Page info is added before queuing so the sent event carries where, and so the ad
            // callback below can read it from the same map.
            putPageInfo(downloadProperty, map);
        }
        reportCount("e_DownloadSuccess", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDownloadSuccess-extra:%s", map);

        try {
            NeoStoreLog.debugWithTag(TAG, "onDownloadSuccess-downloadProperty:%s", downloadProperty);
            // Parsing failures of downloadProperty are caught by the broad catch and only printed;
            // by then the success count is already queued.
            if (!TextUtils.isEmpty(downloadProperty) && !AdManagerProxy.isAdSource(scene)) {
                JSONObject jsonObject = new JSONObject(downloadProperty);
                int naturalAdFlag = jsonObject.optInt("naturalAdFlag");
                NeoStoreLog.debugWithTag(TAG, "onDownloadSuccess report natural ad %s %s", naturalAdFlag, scene);
                if (1 == naturalAdFlag && !AdManagerProxy.isAdSource(scene)) {
                    // packageName and where come from the map, with where filled by putPageInfo,
                    // while keyword comes from the JSON.
                    final String tPackage = (String)map.get("packageName");
                    final String tWhere = (String)map.get("where");
                    final String tKeyword = jsonObject.optString("keyword");
                    AdReporter.reportAppDownloadComplete(tPackage, tKeyword, tWhere);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Unlike reportSearchNoDownload, no search key source is added here; the caller's map is sent
     * as is.
     */
    public static void reportSearchKey(Map<String, Object>map) {
        reportCount("e_searchKey", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSearchKeyEventCount-extra: %s", map);

    }
    /**
     * The whole job runs on the worker. Its reportCount posts a second Runnable, so the exposure
     * event is sent after this Runnable finishes. The A/B tracking and ad callbacks run first,
     * within this one.
     */
    public static void reportAppExposure(final Map<String, Object> map, final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The merge comes before putPageInfo so that the derived where overrides any where
                // carried in the JSON.
                BigDataReporter.mergeJsonString(map, json);
                BigDataReporter.putPageInfo(json, map);
                BigDataReporter.reportCount("e_AppExposure", null, map);

                ABTestUtil.trackResourceShow(getSourceKey(map), map);
                NeoStoreLog.debugWithTag(TAG, "onAppExposureCount-extra: %s", map);

                try {
                    NeoStoreLog.debugWithTag(TAG, "onAppExposureCount-extraInfo %s", json);
                    final String scene = (String)map.get("source");
                    // Invalid JSON throws here and is caught, which skips only the ad callbacks;
                    // the exposure count is already queued.
                    JSONObject reportData = new JSONObject(json);
                    final int naturalAdFlag = reportData.optInt("naturalAdFlag");
                    NeoStoreLog.debugWithTag(TAG, "onAppExposureCount report natural ad %s %s", naturalAdFlag, scene);
                    if (1 == naturalAdFlag && !AdManagerProxy.isAdSource(scene)) {
                        final String tPackage = (String)map.get("packageName");
                        final String tWhere = (String)map.get("where");
                        String keyWord = reportData.optString("keyword");
                        String type = reportData.optString("pageType");
                        // Exposures on a detail page go to the detail-show callback; all others go
                        // to the plain show callback.
                        if (TextUtils.equals("AppDetail", type)) {
                            AdReporter.reportAdDetailShow(tPackage, keyWord, tWhere);
                        } else {
                            AdReporter.reportAdShow(tPackage, keyWord, tWhere);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when either argument is null or the parser returns null. Otherwise every parsed
     * entry overwrites a same-named key in source.
     */
    public static void mergeJsonExtras(Map<String, Object> source, JSONObject extras) {
        if (source != null && extras != null) {
            HashMap<String, Object> m = ResponseParser.jsonToMap(extras);
            if (m != null) {
                source.putAll(m);
            }
        }
    }

    /**
     * isUpdate picks the update event or the download event. A/B tracking gets a source key
     * derived from where, which is null unless where is one of the five labels getSourceKey knows.
     */
    public static void reportDirectAction(Map<String, Object> map, boolean isUpdate) {
        if (isUpdate) {
            reportDirectUpdate(map);
        } else {
            reportDirectDownload(map);
        }

        ABTestUtil.trackInstallDirect(getSourceKey(map), map);
    }

    /**
     * A missing HOOK_FROM gives "" from optString, which matches no branch in putSource, so the
     * map is left unchanged.
     */
    private static void putHookSource(JSONObject jsonObject, Map<String, Object> map) {
        String hookFrom = jsonObject.optString("HOOK_FROM");
        putSource(hookFrom, map);
    }

    /**
     * Runs on the calling thread, without the worker or the tracking check, and forwards the flag
     * to the SDK at once.
     */
    public static void setPrivacyEnabled(boolean enable) {
        NeoStoreLog.debugWithTag(TAG, "setPrivacy()-isOpen: %s", enable);
        ReYunSDK.getInstance().setPrivacy(enable);
    }

    /**
     * 安装列表
     */
    public static void reportInstalledList() {
        // Sends the device's info item map as a single "appinstalllist" count event, built and
        // sent on the worker and skipped when tracking is not allowed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTrackingAllowed()) return;
                Map<String, Object> map = new HashMap<>();
                map.put("relate_id", CommonUtils.getDeviceInfo());
                map.putAll(DeviceInfoCollector.buildInfoItemMap());
                ReYunSDK.getInstance().trackCustomEvent("appinstalllist", "count", "1", map);

                NeoStoreLog.debugWithTag(TAG, "onEventInstalledList-extra: %s", map);
            }
        });
    }

    public static void endSession(final String sessionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isTrackingAllowed()) return;
                ReYunSDK.getInstance().trackSessionEnd(sessionId);
            }
        });
    }

    /**
     * The JSON is merged first and then used to derive where. userAction is recorded as
     * isActionPause.
     */
    public static void reportDownloadPause(String jsonProp, int downloadType, boolean userAction) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("downloadType", downloadType);
        map.put("isActionPause", userAction);
        mergeJsonString(map, jsonProp);
        putPageInfo(jsonProp, map);
        reportPauseCount(map);
    }

    /**
     * Tags the caller's map with isStatistic set to false, then sends it under the caller's event
     * name.
     */
    public static void reportOldEvents(String eventType, Map<String, Object> map) {
        map.put("isStatistic", false);
        reportCount(eventType, null, map);
        NeoStoreLog.debugWithTag(TAG, "onOldEventsCount-eventType:%s   extra:%s", eventType, map);

    }

    /**
     * 下载取消事件
     */
    public static void reportDownloadCancel(HashMap<String, Object> map) {
        reportCount("e_DownloadCancel", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDownloadCancel-extra:%s", map);

    }

    /**
     * 安装成功事件
     */
    public static void reportInstallSuccess(HashMap<String, Object> extras, String jsonString) {
        // Unlike reportDownloadSuccess, page info is added even for ad sources. An empty
        // jsonString adds no where here.
        BigDataReporter.putPageInfo(jsonString, extras);
        BigDataReporter.reportCount("e_InstallSuccess", null, extras);
        NeoStoreLog.debugWithTag(TAG, "onInstallSuccess-extra:%s", extras);

        final String scene = (String)extras.get("source");
        // extras must hold an Integer under naturalAdFlag, because the cast unboxes it.
        final int naturalAdFlag = (Integer)extras.get("naturalAdFlag");
        NeoStoreLog.debugWithTag(TAG, "onInstallSuccess report natural ad %s %s", naturalAdFlag, scene);
        if (1 == naturalAdFlag && !AdManagerProxy.isAdSource(scene)) {
            final String tPackage = (String)extras.get("packageName");
            final String tWhere = (String)extras.get("where");
            // Here keyword comes from extras, not from the JSON.
            final String tKeyword = (String)extras.get("keyword");
            AdReporter.reportAppInstallComplete(tPackage, tKeyword, tWhere);
        }
    }


    /**
     * The "more" counterpart of reportSearchKey, under its own event name, with the map forwarded
     * unchanged.
     */
    public static void reportSearchKeyMore(Map<String, Object> map) {
        reportCount("e_searchKey_more", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSearchKeyEventCountMore-extra: %s", map);
    }

    /**
     * Works like mergeJsonExtras but parses a string. A null or empty json leaves source
     * untouched.
     */
    public static void mergeJsonString(Map<String, Object> source, String json) {
        if (source != null && !TextUtils.isEmpty(json)) {
            HashMap<String, Object> m = ResponseParser.toMap(json);
            if (m != null) {
                source.putAll(m);
            }
        }
    }

    /**
     * Example: pageType "AppDetail" gives action "详情下载"; any other or missing value gives "直接下载".
     */
    public static void putAction(Map<String, Object> map, JSONObject jsonObject) {
        String pageType = jsonObject.optString("pageType");
        map.put("action", TextUtils.equals("AppDetail", pageType) ? "详情下载" : "直接下载");
    }

    /**
     * Association downloads carry the current search key source. A type of 0 upstream selects the
     * update event.
     */
    private static void reportSearchAssociation(Map<String, Object> map, boolean isUpdate) {
        map.put("search_key_source", SearchStatUtils.type);
        if (isUpdate) {
            reportSearchAssociationUpdate(map);
        } else {
            reportSearchAssociationDownload(map);
        }
    }

    /**
     * Queued with a null map, so reportCount creates one holding only relate_id and the SDK
     * version.
     */
    public static void reportAllUpdate() {
        reportCount("e_AllUpdate", null, null);
        NeoStoreLog.debugWithTag(TAG, "onAllUpdate");

    }

    /**
     * Derives where, and sometimes dataType or source, from the JSON. Empty or unparsable input
     * returns without touching the map. An exhibitionHallType key takes priority over
     * appParentType. After the branches, pageType "DailySign" overrides any where, and "其他" is set
     * only when the map still has no where, so a where already in the map survives unmatched
     * cases.
     */
    public static void putPageInfo(String json, Map<String, Object> map) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }

        String where;
        String appParentType = jsonObject.optString("appParentType");
        // has() is used instead of optInt so that a hall type of 0 still takes this branch, while
        // an absent key does not.
        if (jsonObject.has("exhibitionHallType")) {
            int exhibitionType = jsonObject.optInt("exhibitionHallType");
            if (exhibitionType == ExhibitionHallType.SPLASH.getType()) {
                map.put("where", "闪屏页");
            } else {
                // Only the BANNER and TOPIC position types set anything; any other position type
                // leaves where to the final fallback.
                int exhibitionPositionType = jsonObject.optInt("exhibitionPositionType");
                if (exhibitionPositionType == ExhibitionPositionType.BANNER.getType()) {
                    where = "普通banner";
                    if (exhibitionType == ExhibitionHallType.APP__BANNER.getType()) {
                        where = "应用页轮播banner";
                    } else if (exhibitionType == ExhibitionHallType.FIND_RECOMMEND_BANNER.getType()) {
                        where = "推荐页轮播banner";
                    } else if (exhibitionType == ExhibitionHallType.GAME_BANNER.getType()) {
                        where = "游戏页轮播banner";
                    } else if (exhibitionType == ExhibitionHallType.FIND_RECOMMEND_LIST.getType()) {
                        where = "推荐页普通banner";
                    }else if (exhibitionType == ExhibitionHallType.APP_RECOMMEND_LIST.getType()) {
                        where = "应用页普通banner";
                    }else if (exhibitionType == ExhibitionHallType.GAME_RECOMMEND_LIST.getType()) {
                        where = "游戏页普通banner";
                    }else if (ExhibitionHallType.RECOMMEND_FLOAT_POINT.getType() == exhibitionType) {
                        where = "推荐页小浮标";
                    } else if (ExhibitionHallType.APP_FLOAT_POINT.getType() == exhibitionType) {
                        where = "应用页小浮标";
                    } else if (ExhibitionHallType.GAME_FLOAT_POINT.getType() == exhibitionType) {
                        where = "游戏页小浮标";
                    }

                    map.put("where", where);
                    int bannerUiType = jsonObject.optInt("bannerUiType");
                    where = "";
                    if (bannerUiType == 4) {
                        where = "一拖多";
                    } else if (bannerUiType == 3) {
                        where = "一拖四";
                    } else if (bannerUiType == 2) {
                        where = "一拖一";
                    }

                    if (!TextUtils.isEmpty(where)) {
                        map.put("dataType", where);
                    }
                } else if (exhibitionPositionType == ExhibitionPositionType.TOPIC.getType()) {
                    // A hall type outside the six listed leaves topicWhere empty. Only an error is
                    // logged, and the final fallback then sets "其他".
                    String topicWhere = "";
                    if (exhibitionType == ExhibitionHallType.APP__BANNER.getType()) {
                        topicWhere = "应用页";
                    }else if (exhibitionType == ExhibitionHallType.GAME_BANNER.getType()) {
                        topicWhere = "游戏页";
                    }else if (exhibitionType == ExhibitionHallType.FIND_RECOMMEND_BANNER.getType()) {
                        topicWhere = "推荐页";
                    }else if (exhibitionType == ExhibitionHallType.FIND_RECOMMEND_LIST.getType()) {
                        topicWhere = "推荐页";
                    }else if (exhibitionType == ExhibitionHallType.APP_RECOMMEND_LIST.getType()) {
                        topicWhere = "应用页";
                    }else if (exhibitionType == ExhibitionHallType.GAME_RECOMMEND_LIST.getType()) {
                        topicWhere = "游戏页";
                    }

                    if ( !TextUtils.isEmpty(topicWhere)) {
                        map.put("where", topicWhere);
                        map.put("dataType", "普通专题");
                    } else {
                        NeoStoreLog.errorWithTag(TAG, "topicWhere==NULL");
                    }
                }
            }
        } else if (TextUtils.equals(appParentType, "SearchRecommend")) {
            map.put("where", "搜索推荐");
        } else if (TextUtils.equals(appParentType, "AssociationWord")) {
            map.put("where", "搜索联想");
        } else if (TextUtils.equals(appParentType, "Search")) {
            String searchSource = jsonObject.optString("searchSource");
            if (TextUtils.equals(searchSource, "nubiaStore")) {
                map.put("where", "nubia搜索结果页");
            } else {
                map.put("where", "豌豆夹搜索结果页");
            }
        } else if (TextUtils.equals(appParentType, "Topic")) {
            // A topic type not listed below leaves the map unchanged in this branch.
            int topicType = jsonObject.optInt("topicType");
            if (topicType == TopicType.NEWS.getType()) {
                map.put("where", "首发列表");
            } else if (topicType == TopicType.INSTALL_NECESSARY.getType()) {
                map.put("where", "装机必备");
            } else if (topicType == TopicType.NEWS_PHONE_NECESSARY.getType()) {
                map.put("where", "新机必备");
            } else if (topicType == TopicType.GUIDE_PAGE.getType()) {
                map.put("where", "引导页_星空");
            } else if (topicType == TopicType.FIND_HOT_RECOMMEND.getType()) {
                map.put("where", "推荐页");
                map.put("dataType", "热门专题");
            } else if (topicType == TopicType.APP_HOT_RECOMMEND.getType()) {
                map.put("where", "应用页");
                map.put("dataType", "热门专题");
            }else if (topicType == TopicType.GAME_HOT_RECOMMEND.getType()) {
                map.put("where", "游戏页");
                map.put("dataType", "热门专题");
            }else if (topicType == TopicType.WEAR_CATEGORY_TOPIC.getType()) {
                // "分类" and "首页" are not keys in whereCodes, so getWhereCode returns "" for these
                // labels.
                map.put("where", "分类");
                map.put("dataType", "普通专题");
            }else if (topicType == TopicType.WEAR_HOME_APP_TOPIC1.getType() ||
                    topicType == TopicType.WEAR_HOME_APP_TOPIC2.getType()) {
                map.put("where", "首页");
                map.put("dataType", "热门专题");
            }

        } else if (TextUtils.equals(appParentType, "Campaign")) {
            map.put("where", "活动详情");
            // Campaigns may also set source from HOOK_FROM. campaignType 1 or 2 gives "普通活动"; any
            // other value, including a missing one read as 0, gives "H5活动".
            putHookSource(jsonObject, map);
            int campaignType = jsonObject.optInt("campaignType");
            map.put("dataType", campaignType != 2 && campaignType != 1 ? "H5活动" : "普通活动");
        } else if (TextUtils.equals(appParentType, "History")) {
            map.put("where", "历史列表");
        } else if (TextUtils.equals(appParentType, "Collect")) {
            map.put("where", "收藏列表");
        } else if (TextUtils.equals(appParentType, "Gift")) {
            where = jsonObject.optString("pageType");
            if (TextUtils.equals("GiftDetail", where)) {
                map.put("where", "礼包详情");
            } else {
                map.put("where", "礼包列表");
            }
        } else if (TextUtils.equals(appParentType, "SameDeveloper")) {
            map.put("where", "同开发者");
        } else if (TextUtils.equals(appParentType, "RelevantRecommend")) {
            map.put("where", "相关推荐");
        } else if (TextUtils.equals(appParentType, "InstallAgain")) {
            map.put("where", "装了又装");
        } else if (TextUtils.equals(appParentType, "GuessYouLike")) {
            map.put("where", "猜你喜欢");
        } else if (TextUtils.equals(appParentType, "GuessYouLikeDownloadMgr")) {
            map.put("where", "下载管理_猜你喜欢");
        } else if (TextUtils.equals(appParentType, "Category")) {
            map.put("where", "分类（标签）列表");
        } else if (TextUtils.equals(appParentType, "UpdateList")) {
            map.put("where", "更新列表");
        } else if (TextUtils.equals(appParentType, "PUSH")) {
            map.put("where", "推送消息");
        } else if (TextUtils.equals(appParentType, "Rank")) {
            // addRankDataType puts both where and dataType itself.
            addRankDataType(jsonObject.optInt("rankType"), jsonObject.optInt("rankId"), map);
        } else if (TextUtils.equals(appParentType, "HotSearchRecommend")) {
            map.put("where", "热门搜索推荐");
        } else if (TextUtils.equals(appParentType, "Beauty")) {
            where = jsonObject.optString("pageType");
            if (TextUtils.equals("BeautyDetail", where)) {
                map.put("where", "优品详情");
            } else {
                map.put("where", "优品列表");
            }

            putHookSource(jsonObject, map);
        } else if (TextUtils.equals(appParentType, "Score")) {
            map.put("where", "积分下载任务");
        } else if (TextUtils.equals(appParentType, "UserRecommend")) {
            map.put("where", "私人定制");
        }

        // This runs after all branches, so a DailySign page overrides any where chosen above,
        // including the splash label.
        if (TextUtils.equals(jsonObject.optString("pageType"), "DailySign")) {
            map.put("where", "签到推荐");
        }

        // containsKey is true even for a where mapped to null, so such an entry is kept.
        if (!map.containsKey("where")) {
            map.put("where", "其他");
        }

    }
    public static void reportDownloadFail(HashMap<String, Object> map) {
        reportCount("e_DownloadFail", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDownloadFail-extra:%s", map);

    }

    /**
     * 页面位置曝光
     */
    public static void reportPositionExposure(Map<String, Object> map) {
        reportCount("e_EventPositionExposure", null, map);
        NeoStoreLog.debugWithTag(TAG, "onPositionExposureCount-extra: %s", map);

    }

    private static void reportSearchResult(Map<String, Object> map, boolean isUpdate) {
        map.put("search_key_source", SearchStatUtils.type);
        if (isUpdate) {
            reportSearchResultUpdate(map);
        } else {
            reportSearchResultDownload(map);
        }
    }

    /**
     * True only for these three exact labels; "豌豆夹搜索结果页" is not counted.
     */
    public static boolean isSearchPage(String where) {
        return "nubia搜索结果页".equals(where) || "搜索推荐".equals(where) || "搜索联想".equals(where);
    }

    /**
     * Exact-match lookup: "排行榜" gives "11" and "游戏新品榜" gives "27". An unknown or null label gives
     * "" instead of throwing.
     */
    public static String getWhereCode(String where) {
        Integer n = whereCodes.get(where);
        if(n == null){
            return "";
        }
        return String.valueOf(n);
    }
    public static void reportAutoUpdate() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The two booleans are sent as the ints 1 and 0. The keys are used as spelled.
        int autoUpdateOnScreenOff = ModelDelegate.getInstance().isAutoUpdateOnScreenOff()? 1:0;
        int autoUpdateLowTemperature = ModelDelegate.getInstance().isAutoUpdateOnLowTemperature()? 1 : 0;
        map.put("isAutoUpdateOnScreenOff", autoUpdateOnScreenOff);
        map.put("isAutoUpdateOnLowTemperture", autoUpdateLowTemperature);
        reportCount("e_AutoUpdate", null, map);
        NeoStoreLog.debugWithTag(TAG, "onAutoUpdate-extra %s", map);

    }
    /**
     * Maps a source id to where and source. The push, splash and three float-point ids set both to
     * the same label. The three carousel banner labels and BANNER_COMMON set only source, to the
     * raw id. CAMPAIGN_LIST sets source to "活动列表" and leaves where alone. Anything else, including
     * null or "", changes nothing.
     */
    public static void putSource(String sourceId, Map<String, Object> map) {
        String value = "";
        // Ids are compared with enum constant names, so sourceId must match the exact constant
        // name; this is the same ExhibitionType as the import.
        if (cn.dradaria.wear.utils.stat.ExhibitionType.PUSH.name().equals(sourceId)) {
            map.put("where", "推送消息");
            value = "推送消息";
        } else if (ExhibitionType.SPLASH.name().equals(sourceId)) {
            map.put("where", "闪屏页");
            value = "闪屏页";
        } else if (ExhibitionHallType.RECOMMEND_FLOAT_POINT.name().equals(sourceId)) {
            map.put("where", "推荐页小浮标");
            value = "推荐页小浮标";
        } else if (ExhibitionHallType.APP_FLOAT_POINT.name().equals(sourceId)) {
            map.put("where", "应用页小浮标");
            value = "应用页小浮标";
        } else if (ExhibitionHallType.GAME_FLOAT_POINT.name().equals(sourceId)) {
            map.put("where", "游戏页小浮标");
            value = "游戏页小浮标";
        } else if (TextUtils.equals(sourceId, "推荐页轮播banner") ||
                TextUtils.equals(sourceId, "应用页轮播banner") ||
                TextUtils.equals(sourceId, "游戏页轮播banner") ||
                TextUtils.equals(sourceId, ExhibitionType.BANNER_COMMON.name())) {
            map.put("source", sourceId);
            return;
        } else if (TextUtils.equals(sourceId, ExhibitionType.CAMPAIGN_LIST.name())) {
            value = "活动列表";
        } else {
            return;
        }
        map.put("source", value);
    }

    /**
     * Goes through reportEvent, which is reportCount with a null value.
     */
    public static void reportRecommendVote(HashMap<String, Object> map) {
        reportEvent("e_Recommend_Vote", map);
        NeoStoreLog.debugWithTag(TAG, "UserRecommendActivity-dataStatics-eventName:%s -extra:%s", "e_Recommend_Vote", map);
    }

    /**
     * Position clicks and exposures pass no page info through, so the caller must supply where
     * itself.
     */
    public static void reportPositionClick(Map<String, Object> map) {
        reportCount("e_EventPositionClick", null, map);

        NeoStoreLog.debugWithTag(TAG, "onPositionClickCount-extra:%s", map);

    }

    private static void reportMoreSearchResult(Map<String, Object> map, boolean isUpdate) {
        map.put("search_key_source", SearchStatUtils.type);
        if (isUpdate) {
            reportMoreSearchResultUpdate(map);
        } else {
            reportMoreSearchResultDownload(map);
        }
    }

    public static void reportAppoint(Map<String, Object> map) {
        reportCount("e_appoint", null, map);
        NeoStoreLog.debugWithTag(TAG, "onAppointCount-extra:%s", map);

    }

    /**
     * Detail A/B tracking receives only the source key, not the map.
     */
    private static void reportDetailAction(Map<String, Object> map, boolean isUpdate) {
        if (isUpdate) {
            reportDetailUpdate(map);
        } else {
            reportDetailDownload(map);
        }

        ABTestUtil.trackInstallDetail(getSourceKey(map));
    }


    public static void reportSign(Map<String, Object> map) {
        reportCount("e_sign", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSignCount-extra:%s", map);
    }
    /**
     * Returns false when the system reports a monkey test run or when the CTA dialog is still
     * required. Each posted task calls it at send time.
     */
    private static boolean isTrackingAllowed() {
        if (ActivityManager.isUserAMonkey() ||
                CtaDialog.isCtaRequired(AppContext.getApplication())) {
            return false;
        }
        return true;

    }
    /**
     * Shared click event, also used by reportSettingsDownloadThreads.
     */
    public static void reportClick(Map<String, Object> map) {
        reportCount("e_EventClick", null, map);
        NeoStoreLog.debugWithTag(TAG, "onClickCount-extra: %s", map);

    }
    /**
     * The private leaves from here down each queue one fixed event name through reportCount and
     * log the map.
     */
    private static void reportSearchAssociationDownload(Map<String, Object> map) {
        reportCount("e_SearchAssociationAppDownload", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSearchAssociationAppDownloadCount-extra: %s", map);

    }

    private static void reportSearchAssociationUpdate(Map<String, Object> map) {
        reportCount("e_SearchAssociationAppUpdate", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSearchAssociationAppUpdateCount-extra:%s", map);

    }

    /**
     * The "nubiaStore" search results use this event and its update twin.
     */
    private static void reportSearchResultDownload(Map<String, Object> map) {
        reportCount("e_SearchResultAppDownload", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSearchResultAppDownloadCount-extra:%s", map);

    }
    private static void reportSearchResultUpdate(Map<String, Object> map) {
        reportCount("e_SearchResultAppUpdate", null, map);
        NeoStoreLog.debugWithTag(TAG, "onSearchResultAppUpdateCount-extra:%s", map);

    }

    /**
     * The "more" variants are chosen for search results whose searchSource is not "nubiaStore".
     */
    private static void reportMoreSearchResultDownload(Map<String, Object> map) {
        reportCount("e_SearchMoreResultAppDownload", null, map);
        NeoStoreLog.debugWithTag(TAG, "onMoreSearchResultDownloadCount-extra:%s", map);

    }

    private static void reportMoreSearchResultUpdate(Map<String, Object> map) {
        reportCount("e_SearchMoreResultAppUpdate", null, map);
        NeoStoreLog.debugWithTag(TAG, "onMoreSearchResultUpdateCount-extra:%s", map);

    }

    /**
     * The direct events are chosen when pageType is not "AppDetail".
     */
    private static void reportDirectDownload(Map<String, Object> map) {
        reportCount("e_EventDirectDownload", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDirectDownloadCount-extra:%s", map);

    }

    private static void reportDirectUpdate(Map<String, Object> map) {
        reportCount("e_EventDirectUpdate", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDirectUpdateCount-extra:%s", map);

    }

    /**
     * Translates where into an A/B source key. A null map, a missing where or any other label
     * gives null; for example, "推荐页" gives "auto_mixed_arrangement".
     */
    private static String getSourceKey(Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        // The cast expects a String. putPageInfo, putSource and addRankDataType store only Strings
        // under where.
        String where = (String)map.get("where");
        if (TextUtils.equals(where, "猜你喜欢")) {
            return "guess_you_like";
        } else if (TextUtils.equals(where, "装了又装")) {
            return "install_again";
        } else if (TextUtils.equals(where, "相关推荐")) {
            return "related";
        } else if (TextUtils.equals(where, "私人定制")) {
            return "user_recommend";
        } else if (TextUtils.equals(where, "推荐页")) {
            return "auto_mixed_arrangement";
        }

        return null;
    }

    /**
     * The detail events are chosen when pageType is "AppDetail".
     */
    private static void reportDetailDownload(Map<String, Object> map) {
        reportCount("e_EventDetailDownload", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDetailDownloadCount-extra:%s", map);

    }

    private static void reportDetailUpdate(Map<String, Object> map) {
        reportCount("e_EventDetailUpdate", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDetailUpdateCount-extra:%s", map);

    }

    /**
     * The map passed in belongs to the caller and is mutated at send time.
     */
    private static void reportPauseCount(Map<String, Object> map) {
        reportCount("e_DownloadPause", null, map);
        NeoStoreLog.debugWithTag(TAG, "onDownloadPauseCount-extra:%s", map);
    }
}
