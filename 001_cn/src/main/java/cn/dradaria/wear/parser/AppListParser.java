/*
 * Builds a list of DownloadInfo from a JSON array by passing every element through
 * ResponseParser.parseTag. getResult and getApps both return that same list.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListParser extends ListParser<List<DownloadInfo>> {

    @Override
    public Object getResult() {
        return getApps();
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        // The list is created before the null check, so a null array yields an empty list instead
        // of null.
        items = new ArrayList<DownloadInfo>();
        if(data != null) {
            DownloadInfo model;
            JSONObject item;

            for (int i = 0; i < data.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null
                // goes to parseTag as it is.
                item = data.optJSONObject(i);
                model = ResponseParser.parseTag(item);
                items.add(model);
            }
        }
    }

    public List<DownloadInfo> getApps() {
        return items;
    }
}
