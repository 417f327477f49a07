/*
 * Converts the "Data" object into an AppStatInfo via ResponseParser.parseMessage. The result stays
 * null unless Data was a JSON object.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppStatInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser extends BaseParser {
    private AppStatInfo profile;

    @Override
    public Object getResult() {
        return profile;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            profile = ResponseParser.parseMessage(dataObject);
        }
    }

}
