/*
 * Builds one flat app list from several named sections of the "Data" object and merges them
 * round-robin. The section keys come from the comma-separated topicSections string. Each entry is
 * parsed with ResponseParser.parseSoft, and installed apps are dropped when ignoreFiltered is
 * true. parseHeader runs first and caches the ad response. The model's total count is the merged
 * list size, not the envelope's "Total".
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMapParser extends BaseParser {
    private PagedModel<AppItem> appMap;

    private boolean ignoreFiltered = false;

    private String keyword;
    private String topicSections;

    public AppMapParser() {

    }

    public AppMapParser(String topicSections) {
        this.topicSections = topicSections;
    }

    @Override
    public Object getResult() {
        return appMap;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            NeoStoreLog.debugWithTag("AppMapParser", "app map json: %s", dataObject.toString());
            appMap = new PagedModel<>();
            // Length of the longest section after filtering. It bounds the outer interleave loop.
            int maxSize = 0;
            // Reads topicSections, a comma-separated list of Data keys; when unset, no section is
            // read. Only the String constructor sets it.
            String[] array = topicSections != null ? topicSections.split(",") : new String[0];
            List<List<AppItem>> topicAppItems = new ArrayList<List<AppItem>>();
            for (String topicSection : array) {
                NeoStoreLog.debugWithTag("AppMapParser", "topicSection: %s", topicSection);
                // A key that is absent, or that does not hold an array, gives null and is skipped,
                // so it adds no section to the merge.
                JSONArray dataArray = dataObject.optJSONArray(topicSection);
                if (dataArray != null) {
                    List<AppItem> items = new ArrayList<AppItem>();
                    for (int i = 0, len = dataArray.length(); i < len; i++) {
                        AppItem item = ResponseParser.parseSoft(dataArray.optJSONObject(i), keyword);
                        NeoStoreLog.debugWithTag("AppMapParser", "app name: %s", item.getAppInfo().getName());
                        boolean shouldBeFilteredOut = ignoreFiltered && item.isInstalled();
                        if (!shouldBeFilteredOut) {
                            items.add(item);
                        }
                    }

                    // Lists are compared only after filtering, so dropped installed apps do not
                    // lengthen the loop.
                    if (items.size() > maxSize) {
                        maxSize = items.size();
                    }
                    topicAppItems.add(items);
                }

            }

            // Interleave the sections: the i-th app of every section, then the next index
            List<AppItem> filteredItems = new ArrayList<AppItem>();
            // Example: sections A=[a1,a2,a3] and B=[b1] give maxSize 3 and the result a1,b1,a2,a3.
            // The size check skips B once its index runs out.
            if (topicAppItems.size() > 1) {
                for (int i = 0; i < maxSize; i++) {
                    for (int j = 0; j < topicAppItems.size(); j++) {
                        if (topicAppItems.get(j).size() > i) {
                            filteredItems.add(topicAppItems.get(j).get(i));
                        }
                    }
                }
            } else if (topicAppItems.size() == 1) {
                filteredItems.addAll(topicAppItems.get(0));
            }

            NeoStoreLog.debugWithTag("AppMapParser", "app number: %d", filteredItems.size());
            // This overrides the server "Total", so the count always matches the list that is
            // returned.
            appMap.setTotalCount(filteredItems.size());
            appMap.setList(filteredItems);
        }

    }

    @Override
    protected void parseHeader(final JSONObject pObject) throws JSONException {
        // parse calls this before Data is dispatched, so the ad response is cached even when the
        // response has no Data.
        super.parseHeader(pObject);
        ResponseParser.cacheAdResponse(pObject);
    }
}
