/*
 * Records whether an account is identified and verified. queryIdentityResult hands the request to
 * ServerRequest, which reports back through the given callback. parse fills an instance from a
 * JSON response by having ParseUtil build a separate IdentityResult and then copying its two flags
 * across.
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

public class IdentityResult implements JsonParsable {
	/**
	 * Public and not final, so any code can reassign this key.
	 */
	public static String identityResultKey = "IdentityResult_queryIdentityResult";

    private boolean identified;
    private boolean verified;

    public static void queryIdentityResult(String eventId , ResultCallback callback, String key) {
		ServerRequest.getInstance().getAccountInfo(eventId, callback, key);
	}

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public boolean getIdentified() {
        return identified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean getVerified() {
        return verified;
    }

	@Override
	public void parse(String jsonData) throws ThemeException {
		// Null or empty input is reported as NULL_OBJECT before any parsing starts.
		if (TextUtils.isEmpty(jsonData)) {
			String errMsg = "Parse IdentityConfig json error: " + "null data";
			throw ThemeException.exception(ResultCode.NULL_OBJECT, errMsg);
		}
		try {
			JSONObject root = new JSONObject(jsonData);
            // ParseUtil returns a new object; only its identified and verified flags are copied
            // into this instance.
            IdentityResult data = ParseUtil.parseIdentityResult(root);
            setIdentified(data.getIdentified());
            setVerified(data.getVerified());
			return;
		} catch (JSONException e) {
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
					"Parse IdentityConfig json error: " + e.getMessage());
		} catch (ThemeException exp) {
			throw exp;
		} catch (Exception e) {
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
					"Parse IdentityConfig json error: " + e.getMessage());
		}
	}
}
