/*
 * Handles the "phone" command. sendValues wraps a ContentValues into a JSON command with a
 * timestamp and data object, then sends it through SyncManager's shared instance. handle parses
 * incoming "phone" messages, and getCommand reports the command name.
 */
package cn.dradaria.fitapp.phone;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONObject;

public class PhoneSync extends CommandListener {

    private static final String TAG = "PhoneMgr";

    /**
     * Example: values with contact_name "Home" and phone_state 1 become
     * {"command":"phone","timestamp":<current ms>,"data":{"contact_name":"Home","phone_state":1}}.
     * Any JSONException, or an exception thrown by send, is only printed.
     */
    public static void sendValues(ContentValues values) {
        try {
            JSONObject data = new JSONObject();
            for (String k : values.keySet()) {
                data.put(k, values.get(k));
            }
            JSONObject command = new JSONObject();
            command.put("command", "phone");
            command.put("timestamp", System.currentTimeMillis());
            command.put("data", data);
            String jsonStr = command.toString();
            LogUtils.debug(TAG, "jsonStr:" + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                SyncManager.getInstance().send(jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handle(String cmd) {
        try {
            LogUtils.debug(TAG, "parse json:" + cmd);
            final JSONObject json = new JSONObject(cmd);
            final JSONObject data = json.getJSONObject("data");
            data.optBoolean("phone_sync_result");
            data.optInt("phone_state");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getCommand() {
        return "phone";
    }

}
