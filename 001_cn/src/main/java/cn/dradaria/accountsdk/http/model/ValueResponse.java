/*
 * Parses a JSON reply whose "response" member is read as a single string. Empty input gives code
 * -1, malformed JSON gives code -2, and a well-formed object without "code" gives null. Otherwise
 * each present member is copied.
 */
package cn.dradaria.accountsdk.http.model;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueResponse extends BaseResponse {

    private String value;

    public ValueResponse(int code) {
        super(code);
    }

    public ValueResponse(int code, String message) {
        super(code, message);
    }

    /**
     * On a JSONException, members copied before the failing one stay set, and the rest keep their
     * defaults.
     */
    private ValueResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                setCode(jsonObject.getInt("code"));
            }
            if (jsonObject.has("message")) {
                setMessage(jsonObject.getString("message"));
            }
            if (jsonObject.has("response")) {
                // Android's getString coerces non-string values, so a numeric response 5 is stored
                // as "5".
                value = jsonObject.getString("response");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ValueResponse parse(String jsonString) {
        if (SDKLogUtils.debugEnabled) {
            SDKLogUtils.logInfo("http[json]:" + jsonString);
        }
        if (TextUtils.isEmpty(jsonString)) {
            return new ValueResponse(-1);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("code")) {
                return new ValueResponse(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ValueResponse(-2);
        }
        // Only reached for a well-formed object with no "code" key; callers must handle null.
        return null;
    }

    public String getValue() {
        return value;
    }
}
