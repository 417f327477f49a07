/*
 * Reads the InstallDrainage flag from a JSON object; the result stays true only when that value is
 * 1.
 */
package cn.dradaria.wear.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallDrainageParser extends BaseParser {
    private boolean drainage = true;

    @Override
    public Object getResult() {
        return drainage;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        super.parseObject(data);
        // data must be non-null here. A missing key gives 0 from optInt, which turns the result
        // false.
        int result = data.optInt("InstallDrainage");
        if(result != 1) {
            drainage = false;
        }
    }

}
