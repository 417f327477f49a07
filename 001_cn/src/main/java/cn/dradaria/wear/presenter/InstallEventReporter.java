/*
 * Sends analytics for install button actions. reportInstallAction maps an install action plus the
 * hook's type and subtype to analytics events, and records or resets search state. Both install
 * paths also hand the download task to reportSearchInstall. That method parses the task's JSON
 * download property to report search or suggestion installs. reportInstallClick sends an exposure
 * report and then reportResourceShow, which reuses the same JSON keys for search resource events.
 */
package cn.dradaria.wear.presenter;

import android.text.TextUtils;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.SearchEventTracker;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.utils.stat.ExhibitionType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallEventReporter {

    public void reportInstallAction(
            AppDownloadTask downloadTask,
            UpdateItem item,
            Hook hook,
            InstallAction installAction,
            Object state) {
        // Both stay null without a hook; the isEmpty checks below then skip the type-specific
        // events.
        String type = null;
        String subtype = null;
        if (hook != null) {
            type = hook.getType();
            subtype = hook.getSubType();
        }

        HashMap<String, String> map;
        switch (installAction) {
            case UNINSTALL:
            case DOWNLOAD_IDL:
                // UNINSTALL and DOWNLOAD_IDL share this path. For type PUSH, three events are
                // sent: "message_install", "PUSH_INSTALL" and "install".
                if (!TextUtils.isEmpty(type)) {
                    if (ExhibitionType.PUSH.name().equals(type)) {
                        AnalyticsHelper.trackEvent(AppContext.getApplication(),
                                "message_install");
                    }
                    AnalyticsHelper.trackEvent(AppContext.getApplication(),
                            TextUtils.concat(type, "_INSTALL").toString());
                }
                AnalyticsHelper.trackEvent(AppContext.getApplication(), "install");
                map = new HashMap<>();
                // The two branches differ only in the map. With a subtype, "new_install" carries
                // it as "resource"; otherwise the map is empty.
                if (!TextUtils.isEmpty(subtype)) {
                    map.put("resource", subtype);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                            "new_install", map);
                    reportSearchInstall(downloadTask);
                } else {
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                            "new_install",
                            map);
                    reportSearchInstall(downloadTask);
                }
                break;

            // Same reporting as a fresh install, except that the first event is "update".
            case INSTALL_UPDATE:
                AnalyticsHelper.trackEvent(AppContext.getApplication(), "update");
                map = new HashMap<>();
                if (!TextUtils.isEmpty(subtype)) {
                    map.put("resource", subtype);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                            "new_install", map);
                    reportSearchInstall(downloadTask);
                } else {
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                            "new_install",
                            map);
                    reportSearchInstall(downloadTask);
                }
                break;

            case DOWNLOADING:
                map = new HashMap<>();
                map.put("install", AnalyticsHelper.installPauseLabel);
                AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                        "install", map);
                break;

        }

        // The state is kept only for hook types starting with SEARCH that came with an Integer
        // state. Every other call clears it.
        if (!TextUtils.isEmpty(type) && type.startsWith("SEARCH")
                && state != null && state instanceof Integer) {
            ReportHelper.setSearchState(type, (Integer) state);
        } else {
            ReportHelper.resetSearchState();
        }
    }

    // reports installs started from search results or search suggestions
    private void reportSearchInstall(AppDownloadTask downloadTask) {
        // No download property means no search context, so nothing is reported.
        String jsonStr = downloadTask.getDownloadProperty();
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        // -1 marks a missing softId; the check below aborts before any event is sent in that case.
        int id = -1;
        String keyword = null;
        String actionPoint = "列表页";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("softId")) {
                id = jsonObject.getInt("softId");
            }
            if (jsonObject.has("keyword")) {
                keyword = jsonObject.getString("keyword");
            }
            String pageType = jsonObject.optString("pageType");
            if (TextUtils.equals(pageType, "AppDetail")) {
                actionPoint = "详情页";
            }

            String installType = "";
            // Update type 0 is labelled as an update; any other value is labelled as a download.
            if (downloadTask.getUpdateType() == 0) {
                installType = "更新";
            } else {
                installType = "下载";
            }
            String from = jsonObject.optString("appParentType");
            if (id < 0) {
                NeoStoreLog.errorWithTag("InstallButtonStat", "搜索新埋点softId获取失败！不上报..");
                return;
            }
            // Suggestion installs always go on to the A/B install click. Search installs reach it
            // only from the list page, and other origins stop here.
            if (TextUtils.equals(from, "AssociationWord")) {
                SearchEventTracker.trackSuggestionInstall(id, keyword, installType, actionPoint);
            } else if (TextUtils.equals(from, "Search")) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("resourceId", id);
                dataMap.put("keyword", keyword);
                dataMap.put("installType", installType);
                dataMap.put("source", actionPoint);
                if (jsonObject.has("appIndex")) {
                    dataMap.put("position", jsonObject.getString("appIndex"));
                }
                if (jsonObject.has("searchPosition")) {
                    dataMap.put("searchPosition", jsonObject.getString("searchPosition"));
                }

                if (jsonObject.has("resultType")) {
                    dataMap.put("resultType", jsonObject.getString("resultType"));
                }
                SearchEventTracker.trackInstallClick(dataMap);
                if (!TextUtils.equals(actionPoint, "列表页")) {
                    return;
                }
            } else {
                return;
            }

            ABTestUtil.trackInstallClick();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both reports are built from the item's version bean and the task's download property; the
     * exposure report also carries the task source.
     */
    public void reportInstallClick(UpdateItem item, AppDownloadTask downloadTask) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("softItemId", item.getVersionBean().getId());
        dataMap.put("isAd", item.getVersionBean().isAd());
        dataMap.put("source", downloadTask.getSource());
        BigDataReporter.reportAppExposure(dataMap, downloadTask.getDownloadProperty());
        reportResourceShow(item, downloadTask);
    }

    private void reportResourceShow(UpdateItem item, AppDownloadTask downloadTask) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("softItemId", item.getVersionBean().getId());
        dataMap.put("isAd", item.getVersionBean().isAd());
        // The keys read below (appParentType, pageType, appIndex, softId) are looked up in this
        // map after the download property is merged in.
        BigDataReporter.mergeJsonString(dataMap, downloadTask.getDownloadProperty());
        if (dataMap.containsKey("appParentType")) {
            String parentType = (String) dataMap.get("appParentType");
            String source = "";

            // Search and suggestion both feed the A/B resource show under "search", except on the
            // detail page. They differ only in the source value sent to SearchEventTracker.
            if (TextUtils.equals(parentType, "Search")) {
                source = "search";
                String pageType = (String) dataMap.get("pageType");
                if (!TextUtils.equals(pageType, "AppDetail")) {
                    ABTestUtil.trackResourceShow("search", dataMap);
                }
            } else if (TextUtils.equals(parentType, "AssociationWord")) {
                source = "suggestion";
                String pageType = (String) dataMap.get("pageType");
                if (!TextUtils.equals(pageType, "AppDetail")) {
                    ABTestUtil.trackResourceShow("search", dataMap);
                }
            } else {
                return;
            }

            // Copies appIndex to position and softId to resourceId, keeping the originals, to
            // match the key names SearchEventTracker receives.
            if (dataMap.containsKey("appIndex")) {
                dataMap.put("position", dataMap.get("appIndex"));
            }
            if (dataMap.containsKey("softId")) {
                dataMap.put("resourceId", dataMap.get("softId"));
            }
            dataMap.put("source", source);
            SearchEventTracker.trackResourceShow(dataMap);
        }

    }
}
