/*
 * Maps the "Data" object to a ScanCounter using ResponseParser.parseResultMessage. The result is
 * null when Data was absent or an array.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.stats.ScanCounter;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultMessageParser extends BaseParser {
    private ScanCounter detail;

    @Override
    public Object getResult() {
        return detail;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            detail = ResponseParser.parseResultMessage(dataObject);
        }
    }

}
