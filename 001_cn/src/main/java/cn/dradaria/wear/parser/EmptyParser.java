/*
 * Ignores the response body and returns null as its result every time.
 */
package cn.dradaria.wear.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyParser extends BaseParser {

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    protected void parseObject(JSONObject result) throws JSONException {
        
    }

}
