/*
 * Turns a JSON string into a UserBean through ParseUtil and keeps the result for getUserBean.
 * Every failure surfaces as a ThemeException whose result code tells empty input, malformed JSON
 * and unexpected errors apart.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class UserDataParser implements JsonParsable {
    private String TAG = "User";

    private UserBean  userBean;

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    @Override
    public void parse(String json) throws ThemeException {
        // Null and empty strings both fail here with NULL_OBJECT before any JSON parsing is
        // attempted.
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse User json error: "
                    + " null data");
        }

        try {
            // The raw input is logged at debug level before it is parsed.
            ThemeLog.debug(TAG, "parse  data: " + json);
            JSONObject jsonObj = new JSONObject(json);
            // userBean changes only when parsing succeeds, so on any exception it keeps its
            // previous value.
            setUserBean(ParseUtil.parseUserInfo(jsonObj));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse User json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse User json error: " + e.getMessage());
        }
    }

}
