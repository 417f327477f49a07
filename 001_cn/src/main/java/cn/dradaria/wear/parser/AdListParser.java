/*
 * Builds a paged list of GiftItem entries from the array under "Data". Each element is converted
 * by ResponseParser.parseGift. The count is the "Total" value that BaseParser.parse read from the
 * envelope.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.GiftItem;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdListParser extends ListParser {
    private PagedModel<GiftItem> ads;

    @Override
    public Object getResult() {
        return ads;
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {
        // Replaced on every call, so a reused parser never mixes pages. Without array Data this is
        // never reached and ads stays null.
        ads = new PagedModel<>();
        if (dataArray != null) {
            List<GiftItem> items = new ArrayList<>();

            for (int i = 0, len = dataArray.length(); i < len; i++) {
                GiftItem item = ResponseParser.parseGift(dataArray.optJSONObject(i));
                items.add(item);
            }

            ads.setTotalCount(total);
            ads.setList(items);
        }

    }
}
