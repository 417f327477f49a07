/*
 * Wraps the JSON envelope the API returns: an integer code, a message and a nested "response"
 * object whose fields getField reads. parse sorts failures three ways: empty text gives code -1,
 * text that is not JSON gives code -2, and JSON without a "code" key gives null. Callers must
 * therefore check for null before calling getCode.
 */
package cn.dradaria.oauthsdk.api;

import android.text.TextUtils;

import cn.dradaria.nbaccount.SDKLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetResponse {

    private int code;
    private String message;
    private JSONObject json;

    public NetResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Every key is optional, and a missing one leaves its field at 0 or null. A key of the wrong
     * type throws and stops reading, keeping only the fields set before it.
     */
    public NetResponse(JSONObject body) {
        try {
            if (body.has("code")) {
                setCode(body.getInt("code"));
            }
            if (body.has("message")) {
                setMessage(body.getString("message"));
            }
            if (body.has("response")) {
                setJson(body.getJSONObject("response"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: {"code":0,"message":"ok","response":{"id":5}} gives code 0, message "ok" and
     * getField("id") 5. Null or "" gives -1, "abc" gives -2, and {"x":1} gives null.
     */
    public static NetResponse parse(String response) {
        SDKLogUtils.log("NetResponse", response);

        NetResponse result = null;

        if (TextUtils.isEmpty(response)) {
            result = new NetResponse(-1, "ERROR_NETWORK_UNAVAILABLE");
        }
        else {
            try {
                JSONObject res = new JSONObject(response);
                if (res.has("code")) {
                    result = new NetResponse(res);
                } else {
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = new NetResponse(-2, "ERROR_DATA_FORMAT_INCORRECT");
            }
        }
        return result;

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns null when no response object was parsed or the key is absent; otherwise it returns
     * the value as org.json holds it, such as an Integer, a String or a JSONObject.
     */
    public Object getField(String name) {

        if (json == null) {
            return null;
        } else {
            try {
                if (json.has(name)) {
                    return json.get(name);
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getJson(){
        return json;
    }
}
