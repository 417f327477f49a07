/*
 * Parses the server's JSON reply to an order request into a result code and a map of payment
 * parameters. The constructor does all the work and throws for empty input, malformed JSON or a
 * code outside the accepted set. Parameters are filled only for code 0; the other accepted codes
 * give an empty map.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class   OrderData {

    /**
     * Server result code. It stays 0 when the reply has no "code" field, because optInt returns 0
     * then.
     */
    private int code = 0;
    private HashMap<String, Object> params = null;

    public OrderData(String jsonString)
            throws ThemeException, JSONException {
        // The map is created before any check, so a constructed instance has a non-null map unless
        // setParams replaces it.
        setParams(new HashMap<String, Object>());
        ThemeLog.debug("Order", "json  = " + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            ThemeLog.debug("Order", "json isEmpty");
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "parse Order error null data");
        } else {
            JSONObject o = new JSONObject(jsonString);
            code = o.optInt("code");
            ThemeLog.debug("Order", "json is not Empty code = " + code);
            // Only 0, 5002, 5003 and 5004 produce an object; any other code throws a
            // ThemeException with that code and the reply's "message".
            if (code == 0 || 5002 == code || 5004 == code||5003==code) {
                ThemeLog.debug("Order", "json mCode = " + code);
                // Only code 0 reads the "data" object; the other accepted codes leave the map
                // empty.
                if (0 == code) {
                    JSONObject data = o.optJSONObject("data");

                    // token_id comes from the current account's user name, not from the reply. The
                    // rest are copied from "data" with optString, so a missing field becomes "".
                    params.put("token_id", AccountManager
                            .getInstance().getUserName());
                    params.put("uid",
                            data.optString("uid"));
                    params.put("app_id",
                            data.optString("app_id"));
                    params.put("app_key",
                            data.optString("app_key"));
                    params.put("amount",
                            data.optString("amount"));
                    params.put("number",
                            data.optString("number"));
                    // The reply's "product_price" is stored under the key "price"; the other
                    // fields keep their JSON names.
                    params.put("price",
                            data.optString("product_price"));
                    params.put("product_name",
                            data.optString("product_name"));
                    params.put("product_des",
                            data.optString("product_des"));
                    params.put("product_id",
                            data.optString("product_id"));
                    params.put("cp_order_id",
                            data.optString("cp_order_id"));
                    params.put("data_timestamp",
                            data.optString("data_timestamp"));
                    params.put("cp_order_sign",
                            data.optString("cp_order_sign"));

                    params.put("nubia_channel",
                            data.optString("nubia_channel"));
                }

            } else {
                throw ThemeException.exception(code,
                        o.optString("message"));
            }
        }
    }

    public int getCode() {
        return code;
    }
    public void setParams( HashMap<String, Object> params) {
        this.params = params;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

}
