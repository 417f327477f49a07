package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;

public class IdentityLevelConfig implements JsonParsable{
    /**
     * Stays 1 until a parse succeeds.
     */
    private int identityLevel = 1;

	/**
	 * The callback receives the result of the startup config request.
	 */
	public static void fetchIdentityConfig(ResultCallback callback, String key) {
		ServerRequest.getInstance().getStartupConfig(callback, key);
	}

    public int getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(int identityLevel) {
        this.identityLevel = identityLevel;
    }
    
	@Override
	public void parse(String jsonData) throws ThemeException {
		if (TextUtils.isEmpty(jsonData)) {
			String errMsg = "Parse IdentityConfig json error: " + "null data";
			throw ThemeException.exception(ResultCode.NULL_OBJECT, errMsg);
		}
		try {
			JSONObject root = new JSONObject(jsonData);
            // ParseUtil builds a separate instance and only its level is copied, so a failed parse
            // leaves this object's level unchanged.
            IdentityLevelConfig data = ParseUtil.parseIdentityConfig(root);
            setIdentityLevel(data.getIdentityLevel());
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
