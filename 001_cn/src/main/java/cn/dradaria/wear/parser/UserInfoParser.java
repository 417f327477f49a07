/*
 * Converts the "Data" object into an IndexBean via ResponseParser.parseFeedback. The result stays
 * null unless Data was an object.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.IndexBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser {
    private IndexBean userInfo;

    @Override
    public Object getResult() {
        return userInfo;
    }

    @Override
    protected void parseObject(final JSONObject dataObject) throws JSONException {

        if (dataObject != null) {
            userInfo = ResponseParser.parseFeedback(dataObject);
        }
    }

}
