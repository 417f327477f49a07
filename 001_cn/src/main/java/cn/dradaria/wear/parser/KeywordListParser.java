/*
 * Parses the "Data" array into a plain ArrayList of SearchListModel keywords. It has no paging,
 * and the envelope's "Total" is not used.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.SearchListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordListParser extends ListParser {
    private ArrayList<SearchListModel> keywords;

    @Override
    public Object getResult() {
        return keywords;
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {

        if (dataArray != null) {
            // A new list per call. Without array Data, getResult returns null.
            keywords = new ArrayList<>();
            for (int i = 0, len = dataArray.length(); i < len; i++) {

                SearchListModel searchModel = ResponseParser.parseSearchWord(dataArray.optJSONObject(i));
                keywords.add(searchModel);
            }
        }

    }

    /**
     * Kept empty, so an object Data yields no keywords and getResult stays null.
     */
    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {

    }
}
