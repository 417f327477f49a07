/*
 * Converts a JSON object into a PageInfo through ResponseParser.parseIdentity and returns it. A
 * null object leaves the result null.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftInfoParser extends BaseParser {

    private PageInfo softInfo;

    @Override
    public Object getResult() {
        return softInfo;
    }

    @Override
    protected void parseObject(JSONObject result) throws JSONException {
        if(result != null) {
            softInfo = ResponseParser.parseIdentity(result);
        }
        return;
    }

}
