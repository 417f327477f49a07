/*
 * Parses hot search words from the "App" and "Game" arrays of a JSON object into a HotWordHolder.
 * parseTags turns every entry of an array into a HotWord.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.HotWord;
import cn.dradaria.wear.model.HotWordHolder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftTagParser extends BaseParser {

    private HotWordHolder tags;

    /**
     * Builds one HotWord per element, in array order. getJSONObject throws for an element that is
     * not an object, which stops the parse.
     */
    private List<HotWord> parseTags(JSONArray data) throws JSONException {
        List<HotWord> list = new LinkedList<HotWord>();
        JSONObject item;
        boolean isHighLight;
        for (int i = 0, count = data.length(); i < count; ++i) {
            item = data.getJSONObject(i);
            // Missing numbers default to -1 and missing strings to "", not to the library defaults
            // of 0 and "".
            int softId = item.optInt("SoftId", -1);
            int softItemId = item.optInt("SoftItemId", -1);
            String keyword = item.optString("Keyword", "");
            // PackageName is passed as the appIcon argument and DeveloperId as the openType
            // argument.
            String appIcon = item.optString("PackageName", "");
            int openType = item.optInt("DeveloperId", -1);
            // Only a value of exactly 1 turns highlighting on; 0, 2 or a missing key give false.
            boolean highLight = item.optInt("IsHighLight", 0) == 1;
            isHighLight = highLight ? true : false;
            list.add(new HotWord(softId, softItemId, keyword, isHighLight, appIcon, openType));
        }
        return list;
    }

    @Override
    public Object getResult() {
        return tags;
    }

    @Override
    protected void parseObject(JSONObject result) throws JSONException {
        if(result != null) {
            tags = new HotWordHolder();
            JSONArray data = result.optJSONArray("App");
            // When an array is missing, that word list is left unset on the holder.
            if(data != null) {
                tags.setAppWords(parseTags(data));
            }
            data = result.optJSONArray("Game");
            if(data != null) {
                tags.setGameWords(parseTags(data));
            }
        }
        return;
    }

}
