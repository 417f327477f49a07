/*
 * Turns a JSON object into an ad app item through ResponseParser.parseAdApp and returns it as the
 * result.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.data.AppAdItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAdParser extends BaseParser {

    private AppAdItem appItem;

    @Override
    public Object getResult() {
        return appItem;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        // A null object leaves appItem unset, so getResult returns null.
        if(data != null) {
            appItem = ResponseParser.parseAdApp(data);
        }
        return;
    }

}
