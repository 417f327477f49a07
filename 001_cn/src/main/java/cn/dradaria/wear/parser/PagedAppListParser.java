/*
 * Parses the "Data" array of apps into a PagedModel of AppItem. When ignoreFiltered is true,
 * installed apps are set aside. With a pageSize above 1, the visible list is rebuilt by
 * CommonUtils.padListToFactor using the set-aside apps. parseHeader replaces the base hook to
 * cache the ad response.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagedAppListParser extends ListParser<PagedModel<AppItem>> {

    private boolean ignoreFiltered = false;

    /**
     * The default of 1 turns off the padding step below.
     */
    private int pageSize = 1;

    private String keyword;

    public PagedAppListParser() {

    }

    public PagedAppListParser(String keyword) {
        this.keyword = keyword;
    }

    public PagedAppListParser(boolean ignoreFiltered) {
        this.ignoreFiltered = ignoreFiltered;
    }

    public PagedAppListParser(boolean ignoreFiltered, int pageSize) {
        this.ignoreFiltered = ignoreFiltered;
        this.pageSize = pageSize;
    }

    @Override
    public Object getResult() {
        return getApps();
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {

        if (dataArray != null) {
            items = new PagedModel<>();
            List<AppItem> filteredItems = new ArrayList<>();
            List<AppItem> filteredOutItems = new ArrayList<>();
            for (int i = 0, len = dataArray.length(); i < len; i++) {
                AppItem item = ResponseParser.parseSoft(dataArray.optJSONObject(i), keyword);
                // Apps are only set aside when ignoreFiltered is true. Otherwise every parsed app
                // stays in filteredItems.
                boolean shouldBeFilteredOut = ignoreFiltered && item.isInstalled();
                if (shouldBeFilteredOut) {
                    filteredOutItems.add(item);
                } else {
                    filteredItems.add(item);
                }
            }

            // The server "Total" is kept even when filtering shrinks the list.
            items.setTotalCount(total);

            // Example: ignoreFiltered true with pageSize 4 sends both lists and 4 to
            // padListToFactor, and its return value becomes the list. With pageSize 1, or
            // ignoreFiltered false, filteredItems is used unchanged.
            boolean makePageFactor = ignoreFiltered && pageSize > 1;
            filteredItems = makePageFactor ? CommonUtils.padListToFactor(filteredItems,
                    filteredOutItems, pageSize) : filteredItems;
            items.setList(filteredItems);
        }

    }

    public PagedModel<AppItem> getApps() {
        return (PagedModel<AppItem>) items;
    }

    /**
     * The base hook is empty, so skipping super loses nothing. This runs before Data is parsed.
     */
    @Override
    protected void parseHeader(final JSONObject pObject) throws JSONException {
        ResponseParser.cacheAdResponse(pObject);
    }

}
