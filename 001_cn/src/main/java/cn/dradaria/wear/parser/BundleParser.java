/*
 * Converts a JSON object into a ScanDetail through ResponseParser.parseUserRank and returns it as
 * the result. A null object leaves the result null.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.stats.ScanDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleParser extends BaseParser {

    private ScanDetail bundle;

    @Override
    public Object getResult() {
        return bundle;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        if(data != null) {
            bundle = ResponseParser.parseUserRank(data);
        }
        return;
    }

}
