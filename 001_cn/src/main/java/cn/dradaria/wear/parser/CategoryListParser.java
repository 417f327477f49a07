/*
 * Parses the "Data" array into a PagedModel of DetailItem entries, stored in the inherited items
 * field. Each element goes through ResponseParser.parseRpk. getResult and getCategories return the
 * same object.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.detail.DetailItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryListParser extends ListParser<PagedModel<DetailItem>> {

    @Override
    public Object getResult() {
        return getCategories();
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {

        if (dataArray != null) {
            // items is only assigned here, so without array Data getCategories returns null.
            items = new PagedModel<>();
            List<DetailItem> list = new ArrayList<>();
            for (int i = 0, len = dataArray.length(); i < len; i++) {
                DetailItem item = ResponseParser.parseRpk(dataArray.optJSONObject(i));
                // Null results from parseRpk are skipped. The list can therefore be shorter than
                // the array, while the count still comes from "Total".
                if (item != null) {
                    list.add(item);
                }
            }

            ((PagedModel) items).setList(list);
            items.setTotalCount(total);
        }

    }

    public PagedModel<DetailItem> getCategories() {
        return (PagedModel<DetailItem>) items;
    }

}
