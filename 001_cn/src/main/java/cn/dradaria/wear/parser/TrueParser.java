/*
 * Ignores the response body and returns true as its result whatever it receives.
 */
package cn.dradaria.wear.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class TrueParser extends BaseParser {
    @Override
    public Object getResult() {
        return true;
    }

    @Override
    protected void parseObject(JSONObject result) throws JSONException {
        
    }
}
