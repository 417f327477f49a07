/*
 * Checks the status code of a favorite operation's server reply, and carries a favorite entry's
 * id, types and payload, which parse leaves for other code to set.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class FavoriteModel implements JsonParsable{
	private int id;
	private int type;
	private ResourceType resType;
	/**
	 * Held as Object, so readers have to cast it to whatever was stored with setData.
	 */
	private Object data;

	public ResourceType getResType() {
		return resType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setResType(ResourceType resType) {
		this.resType = resType;
	}

	public void setData(Object mData) {
		this.data = mData;
	}

	public Object getData() {
		return data;
	}

	@Override
	public void parse(String dataSrc) throws ThemeException {
		if (TextUtils.isEmpty(dataSrc)) {
			throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse Favorite json error: " + "null data");
		}
		try {
			ThemeLog.debug("IWebDataModel", "data: " + dataSrc);
			JSONObject jObj = new JSONObject(dataSrc);
			//根据状态码判断是否请求成功
     		int retCode = jObj.optInt("code");
    		if (retCode != 0) {
    			throw ThemeException.exception(retCode, jObj.optString("message"));
    		}
		} catch (JSONException e) {
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse Favorite json error: " + e.getMessage());
		} catch (ThemeException e) {
			throw e;
		} catch (Exception e) {
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse Favorite json error: " + e.getMessage());
		}		
	}

}
