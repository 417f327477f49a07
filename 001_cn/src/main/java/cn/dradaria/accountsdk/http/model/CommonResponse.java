/*
 * Parses a JSON reply whose "response" member is an object, then looks up single values in it by
 * name. Empty input gives code -1, malformed JSON gives code -2, and a well-formed object without
 * "code" gives null rather than a response. Otherwise the private constructor copies code, message
 * and the object when each is present.
 */
package cn.dradaria.accountsdk.http.model;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponse extends BaseResponse {

    /**
     * Null when the reply had no "response" member or when reading it failed.
     */
    private JSONObject data;

    public CommonResponse(int code) {
        super(code);
    }

    public CommonResponse(int code, String message) {
        super(code, message);
    }

    /**
     * A JSONException stops copying at the failing member: a "response" that is not an object
     * keeps the code and message already set but leaves data null.
     */
    private CommonResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                setCode(jsonObject.getInt("code"));
            }
            if (jsonObject.has("message")) {
                setMessage(jsonObject.getString("message"));
            }
            if (jsonObject.has("response")) {
                data = jsonObject.getJSONObject("response");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static CommonResponse parse(String jsonString) {
        if (SDKLogUtils.debugEnabled) {
            SDKLogUtils.logInfo("http[json]:" + jsonString);
        }
        if (TextUtils.isEmpty(jsonString)) {
            return new CommonResponse(-1);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("code")) {
                return new CommonResponse(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new CommonResponse(-2);
        }
        // Only a well-formed object without a "code" key reaches here, so callers must check for
        // null.
        return null;
    }

    /**
     * Returns the raw JSON value, such as a String, Integer, JSONObject, JSONArray or
     * JSONObject.NULL, which the caller must cast. It returns null when there is no data object or
     * no member of that name.
     */
    public Object getValue(String name) {
        Object value = null;
        if (data == null) {
            return value;
        }
        try {
            if (data.has(name)) {
                value = data.get(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
