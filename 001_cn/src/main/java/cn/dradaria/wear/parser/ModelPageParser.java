/*
 * Parses a JSON array of apps into a PagedModel of AppItem through ResponseParser.parseSoft. The
 * header object is handed to ResponseParser.cacheAdResponse.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelPageParser extends ListParser<PagedModel<AppItem>> {

    @Override
    public Object getResult() {
        return getPage();
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        if(data == null) {
            return;
        }

        // Every non-null array replaces items with a new page.
        items = new PagedModel<AppItem>();
        AppItem appModel;
        JSONObject item;
        List<AppItem> appItems = new ArrayList<AppItem>();

        for (int i = 0, count = data.length(); i < count; ++i) {
            item = data.optJSONObject(i);
            appModel = ResponseParser.parseSoft(item);
            appItems.add(appModel);
        }
        // The count is the inherited total, not the size of appItems.
        items.setTotalCount(total);
        items.setList(appItems);
    }

    public PagedModel<AppItem> getPage() {
        return items;
    }

    @Override
    protected void parseHeader(JSONObject data) throws JSONException {
        // The override caches ad data from the header and does not call the parent's parseHeader.
        ResponseParser.cacheAdResponse(data);
    }
}
