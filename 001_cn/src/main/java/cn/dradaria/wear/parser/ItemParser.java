/*
 * Turns the "Data" object into a ScanRank via ResponseParser.parseSignResult. The result stays
 * null unless Data was an object.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.stats.ScanRank;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser extends BaseParser {
    private ScanRank item;

    @Override
    public Object getResult() {
        return item;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            item = ResponseParser.parseSignResult(dataObject);
        }
    }

}
