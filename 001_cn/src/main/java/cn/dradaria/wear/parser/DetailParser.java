/*
 * Maps a JSON object to a LoginInfo through ResponseParser.parseUser and returns it. A null object
 * leaves the result null.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailParser extends BaseParser {

    private LoginInfo detail;

    @Override
    public Object getResult() {
        return detail;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        if (data != null) {
            detail = ResponseParser.parseUser(data);
        }
    }

}
