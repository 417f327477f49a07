/*
 * Checks an event upload reply: it returns normally only when the JSON field code is 0, and
 * otherwise throws a ThemeException.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.util.ThemeException;

public class EventUploadResult implements JsonParsable {
    private int code;

    @Override
    public void parse(String json) throws ThemeException {
        String errorMsg = "Parse EventUpload Result Json Error: ";
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,errorMsg + "null data");
        }
        try {
            JSONObject jRoot = new JSONObject(json);
            // getInt throws when code is missing or not numeric, which becomes JSON_FORMAT_ERROR
            // below.
            code = jRoot.getInt("code");
            if (code != 0) {
                String errMsg = jRoot.optString("message");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "unknown error";
                }
                // The server's own code is used as the error code. The message is the server's
                // own, or "unknown error" when message is absent or empty.
                throw ThemeException.exception(code, errMsg);
            }
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, errorMsg + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, errorMsg + e.getMessage());
        }
    }
}
