/*
 * Parses the "Data" array into a plain list, wrapping each category from
 * ResponseParser.parseCategory in a new CategoryNode. It uses no paging and no total.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.CategoryNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WrappedListParser extends ListParser {
    private List<CategoryNode> wrappedList;

    @Override
    public Object getResult() {
        return wrappedList;
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {

        if (dataArray != null) {
            // Only created for array Data, so getResult returns null otherwise. Every element is
            // wrapped and added, with no null filtering.
            wrappedList = new ArrayList<>();
            for (int i = 0, len = dataArray.length(); i < len; i++) {
                CategoryNode item = new CategoryNode(ResponseParser.parseCategory(dataArray
                        .optJSONObject(i)));
                wrappedList.add(item);
            }
        }

    }

}
