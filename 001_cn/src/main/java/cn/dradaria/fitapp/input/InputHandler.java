/*
 * Handles the "input" command. The "type" field inside "data" is itself a JSON string and is
 * parsed a second time. For module "wifi" it only logs whether "wifiData" is present, and any
 * parse failure returns false.
 */
package cn.dradaria.fitapp.input;

import android.text.TextUtils;

import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONObject;

public class InputHandler extends CommandListener {
    public InputHandler() {
        initialize();
    }

    public void initialize() {
    }

    @Override
    public boolean handle(String body) {
        try {
            JSONObject json = new JSONObject(body).getJSONObject("data");
            // getString throws when "type" is missing, which makes handle return false.
            body = json.getString("type");
            json = new JSONObject(body);
            String module = json.optString("module");
            if ("wifi".equals(module)) {
                String info = json.optString("wifiData");
                LogUtils.warn("input", !TextUtils.isEmpty(info) ? "go to WifiActivity" : "parse: null wif data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String getCommand() {
        return "input";
    }
}
