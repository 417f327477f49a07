/*
 * Holds one on/off flag taken from a common-config server response and provides the call that
 * requests that response. dispatch sends the request through the shared ServerRequest with the
 * caller's callback; parse then turns the returned JSON text into the enabled flag.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;

public class IdentityConfig implements JsonParsable {

    private boolean enabled;

    public static void dispatch(ResultCallback callback, String params) {
        ServerRequest.getInstance().getCommonConfig(callback, params);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Null or empty input fails with NULL_OBJECT, malformed JSON with JSON_FORMAT_ERROR, and any
     * other error with UNKNOWN_JSON_ERROR; a ThemeException from ParseUtil is rethrown unchanged,
     * so its own code survives instead of falling into the generic branch.
     */
    @Override
    public void parse(String json) throws ThemeException {
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse IdentityConfig json error: " + "null data");
        }
        try {
            JSONObject object = new JSONObject(json);
            setEnabled(ParseUtil.parseFeatureConfig(object).getEnabled());
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse IdentityConfig json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse IdentityConfig json error: " + e.getMessage());
        }
    }
}
