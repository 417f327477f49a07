/*
 * Turns a "Data" array from the response into a paged list of Coupon objects. BaseParser.parse
 * hands the array to parseArray, and getResult returns the model. The total count comes from the
 * envelope's "Total" field.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.Coupon;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AbilityListParser extends ListParser {
    private PagedModel<Coupon> abilities;

    @Override
    public Object getResult() {
        return abilities;
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {
        // The model is created before the null check, so a null argument still gives a model with
        // no list set. When Data is not an array, this method never runs and getResult returns
        // null.
        abilities = new PagedModel<>();
        if (dataArray != null) {
            List<Coupon> items = new ArrayList<>();

            for (int i = 0, len = dataArray.length(); i < len; i++) {
                Coupon item = ResponseParser.parseCoupon(dataArray.optJSONObject(i));
                items.add(item);
            }

            abilities.setTotalCount(total);
            abilities.setList(items);
        }

    }
}
