/*
 * Validates an operation response: it reads the numeric code and turns any non-zero value into a
 * ThemeException that carries the response's message.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class PurchaseHistoryOperateData implements JsonParsable {
    @Override
    public void parse(String data) throws ThemeException {
        if (TextUtils.isEmpty(data)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse  PurchaseHistoryOperate json error: " + "null data");
        }
        try {
            ThemeLog.debug("IWebDataModel", "data: " + data);
            JSONObject jsonObject = new JSONObject(data);
            // optInt yields 0 when code is missing or not numeric, so such a response passes; e.g.
            // {"code":5,"message":"x"} throws with 5 and "x".
            int errorCode = jsonObject.optInt("code");
            if (errorCode != 0) {
                throw ThemeException.exception(errorCode, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse  PurchaseHistoryOperate json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse  PurchaseHistoryOperate json error: " + e.getMessage());
        }
    }
}
