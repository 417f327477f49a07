/*
 * Parses a JSON reply whose "response" member is an array into a code, a message and that array.
 * Empty input gives code -1, malformed JSON gives code -2, and a well-formed object without "code"
 * gives null. Otherwise the private constructor copies each of the three members that is present.
 */
package cn.dradaria.accountsdk.http.model;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayResponse extends BaseResponse {

    /**
     * Null unless the reply carried a "response" member that is an array.
     */
    private JSONArray array;

    public ArrayResponse(int code) {
        super(code);
    }

    public ArrayResponse(int code, String message) {
        super(code, message);
    }

    /**
     * A type mismatch stops copying at that member: for example, a non-integer "code" leaves code
     * at 0 and skips the message and array, while a bad "response" keeps the code and message
     * already set.
     */
    private ArrayResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                setCode(jsonObject.getInt("code"));
            }
            if (jsonObject.has("message")) {
                setMessage(jsonObject.getString("message"));
            }
            if (jsonObject.has("response")) {
                array = jsonObject.getJSONArray("response");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayResponse parse(String jsonString) {
        if (SDKLogUtils.debugEnabled) {
            SDKLogUtils.logInfo("http[json]:" + jsonString);
        }
        if (TextUtils.isEmpty(jsonString)) {
            return new ArrayResponse(-1);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("code")) {
                return new ArrayResponse(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayResponse(-2);
        }
        // Reached only for a well-formed object lacking "code", so callers must check for null.
        return null;
    }

    public JSONArray getArray() {
        return array;
    }
}
