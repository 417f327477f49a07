/*
 * Collects two optional fields of the "Data" object into a Bundle: a boolean "status" and a string
 * "url".
 */
package cn.dradaria.wear.parser;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusUrlParser extends BaseParser {
    /**
     * Created with the parser, so getResult never returns null. Keys are simply absent when their
     * fields are missing.
     */
    private Bundle statusBundle = new Bundle();

    @Override
    public Object getResult() {
        return statusBundle;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null && dataObject.has("Status")) {
            // Example: Status 2 gives true, while 1, 0 or a non-numeric value gives false.
            boolean status = dataObject.optInt("Status") == 2;
            statusBundle.putBoolean("status", status);
        }

        if (dataObject != null && dataObject.has("Url")) {
            String url = dataObject.optString("Url");
            statusBundle.putString("url", url);
        }
    }
}
