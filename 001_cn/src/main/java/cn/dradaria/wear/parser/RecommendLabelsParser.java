/*
 * Collects TagName values from the "soft" and "game" arrays of a JSON object into a map under
 * those same two keys. If an array is missing, its key is left out of the map.
 */
package cn.dradaria.wear.parser;

import android.util.ArrayMap;

import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLabelsParser extends BaseParser {

    /**
     * Tag names keyed by category ("soft" / "game")
     */
    private Map<String, List<String>> labels = new ArrayMap<String, List<String>>();

    @Override
    public Object getResult() {
        return labels;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        NeoStoreLog.debugWithTag("jdoe", "RecommendUserLabelsParser.parseData():" + data);
        try {
            JSONArray softArr = data.optJSONArray("soft");
            JSONArray gameArr = data.optJSONArray("game");
            // One variable is reused, but each category gets its own new list, so the two map
            // values are separate objects.
            List<String> list ;
            if (softArr != null) {
                int count = softArr.length();
                list = new ArrayList<String>();
                for (int i = 0; i < count; ++i) {
                    // getJSONObject throws for an element that is not an object. The catch then
                    // drops the rest of the parse, keeping any "soft" list already stored.
                    JSONObject item = softArr.getJSONObject(i);
                    // A missing TagName gives an empty string, so a finished list has one entry
                    // per array element.
                    list.add(item.optString("TagName"));
                }
                labels.put("soft",list);
            }
            if (gameArr != null) {
                int count = gameArr.length();
                list = new ArrayList<String>();
                for (int i = 0; i < count; ++i) {
                    JSONObject item = gameArr.getJSONObject(i);
                    list.add(item.optString("TagName"));
                }
                labels.put("game", list);
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller gets a partly filled map instead
            // of an exception.
            e.printStackTrace();
        }
    }
}
