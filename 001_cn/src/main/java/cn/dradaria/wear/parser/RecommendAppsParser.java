/*
 * Groups recommended apps by list title, read from the softList array. Every app is tagged with
 * its parent type and the program name before layout is requested. When filtering is on, installed
 * apps are moved behind the rest. Each title's list is then cut to showCount entries. The map is
 * filled in place, so a second parse adds titles or overwrites existing ones.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppsParser extends BaseParser {

    /**
     * When true, installed apps go to the back of their title's list.
     */
    private boolean filterInstalled = false;

    /**
     * Apps keyed by list title
     */
    private Map<String, List<AppItem>> appsByTitle = new HashMap<String, List<AppItem>>();

    public RecommendAppsParser(boolean filterInstalled) {
        this.filterInstalled = filterInstalled;
    }

    @Override
    public Object getResult() {
        return appsByTitle;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        NeoStoreLog.debugWithTag("jdoe", "RecommendUserAppsParser.parseData():" + data);
        try {
            // A missing showCount gives 0, which makes every stored list empty after subList.
            int showCount = data.optInt("showCount");
            JSONArray softListArr = data.optJSONArray("softList");
            if (softListArr != null) {
                for (int i = 0; i < softListArr.length(); i++) {
                    List<AppItem> allApps = new ArrayList<AppItem>();
                    List<AppItem> installedApps = new ArrayList<AppItem>();
                    JSONObject tagObj = softListArr.getJSONObject(i);
                    String title = tagObj.optString("title");
                    // getJSONArray throws when "data" is missing or not an array. The catch below
                    // rethrows that as a JSONException.
                    JSONArray dataArr = tagObj.getJSONArray("data");
                    if (dataArr != null) {
                        int count = dataArr.length();
                        for (int j = 0; j < count; ++j) {
                            AppItem appItem = ResponseParser.parseSoft(dataArr.optJSONObject(j), "");
                            appItem.appendProperty("appParentType", "UserRecommend");
                            appItem.appendProperty("programName", title);
                            appItem.requestLayout();
                            if(filterInstalled && appItem.isInstalled()) {
                                installedApps.add(appItem);
                            } else {
                                allApps.add(appItem);
                            }
                        }
                        // Ordering example: with filtering on and apps A (installed), B and C, the
                        // list becomes B, C, A.
                        allApps.addAll(installedApps);
                        int size = allApps.size();
                        // subList is a view backed by allApps. With showCount 2 and three apps,
                        // the first two are stored. A repeated title replaces the earlier list.
                        appsByTitle.put(title, allApps.subList(0, Math.min(showCount, size)));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null data object, is logged and rethrown as a JSONException
            // that keeps the original message.
            e.printStackTrace();
            throw new JSONException(e.getMessage());
        }
    }
}
