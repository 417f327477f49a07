/*
 * Parses the "Data" array into a PagedModel of BeautyNode entries via
 * ResponseParser.parseEvaluate, skipping entries that come back null.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SectionListParser extends ListParser {
    private PagedModel<BeautyNode> sections;

    @Override
    public Object getResult() {
        return sections;
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {

        if (dataArray != null) {
            // Created only for array Data, so getResult returns null otherwise.
            sections = new PagedModel<>();
            List<BeautyNode> items = new ArrayList<>();
            for (int i = 0, len = dataArray.length(); i < len; i++) {
                BeautyNode item = ResponseParser.parseEvaluate(dataArray.optJSONObject(i));
                // Null entries are dropped, while the count still comes from "Total", so the two
                // can differ.
                if (item != null) {
                    items.add(item);
                }
            }

            sections.setTotalCount(total);
            sections.setList(items);
        }

    }

}
