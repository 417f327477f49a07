/*
 * Converts a JSON array into an ArrayList of RatedItem through ResponseParser.parseScore. The
 * object handler is empty, so only array input produces a result.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.RatedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListParser extends ListParser {

    /**
     * Stays null until parseArray receives a non-null array.
     */
    private ArrayList<RatedItem> itemList;

    @Override
    public Object getResult() {
        return itemList;
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        if (data != null) {
            itemList = new ArrayList<RatedItem>();
            JSONObject item;
            RatedItem ratedItem;
            for (int i = 0, count = data.length(); i < count; ++i) {
                // An element that is not an object becomes null here and is passed to parseScore
                // unchanged.
                item = data.optJSONObject(i);
                ratedItem = ResponseParser.parseScore(item);
                itemList.add(ratedItem);
            }
        }
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {

    }
}
