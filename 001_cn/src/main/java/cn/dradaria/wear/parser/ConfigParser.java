/*
 * Turns the "Data" object into a ModuleInfo using ResponseParser.parseSoftDetail. The result is
 * null until an object Data has been parsed.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.ModuleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser extends BaseParser {
    private ModuleInfo config = null;

    @Override
    public Object getResult() {
        return config;
    }

    @Override
    protected void parseObject(final JSONObject pObject) throws JSONException {
        config = ResponseParser.parseSoftDetail(pObject);
    }

}
