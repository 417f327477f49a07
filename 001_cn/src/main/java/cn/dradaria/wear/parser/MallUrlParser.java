/*
 * Extracts the MallUrl string from a JSON object. A missing key or a null object leaves the result
 * null.
 */
package cn.dradaria.wear.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class MallUrlParser extends BaseParser {

    private String mallUrl;

    @Override
    public Object getResult() {
        return mallUrl;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        // A JSONException from getString is logged and swallowed, so it does not reach the caller.
        try {
            if (data != null && data.has("MallUrl")) {
                mallUrl = data.getString("MallUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
