/*
 * Requests a font's details from the server and wraps the parsed FontInfo. getFontLatestVersion
 * sends the request through ServerRequest with a callback. That callback posts the parsed
 * FontModel, or a ResultCode on failure, to the EventBus under thisTag. parse hands the whole
 * reply to ParseUtil.parseFontDetail and stores the result, replacing any previous FontInfo.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class FontModel implements JsonParsable{

	public FontModel() {
	}
	/**
	 * Wraps an already parsed FontInfo without going through parse.
	 */
	public FontModel(FontInfo item) {
		mFontInfo = item;
	}
	public static void getFontLatestVersion(String fontId, final String thisTag, int from, String extra)
	{
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object result) {				
				ThemeLog.debug("Font", "getFontLatestVersion  success");
				// The cast requires the request layer to deliver a FontModel; subscribers tell
				// success from failure by the type of the posted object.
				EventBus.getDefault().post((FontModel)result, thisTag);
			}
			
			@Override
			public void onError(ResultCode errorCode, String msg) {
				// A null code becomes UNKNOWN_ERROR, so the toString call below cannot hit null.
				errorCode = ((errorCode == null) ? ResultCode.UNKNOWN_ERROR : errorCode);
				ThemeLog.infoAlways("Font", "getFontLatestVersion fail, " + "code = " + errorCode.toString() + "; msg = " + msg);
				EventBus.getDefault().post(errorCode , thisTag);
			}
		};
		ServerRequest.getInstance().getFontInfo(fontId, from, callback, extra);			
	}
	
	public FontInfo getFontInfo() {
		return mFontInfo;
	}

	public void setFontInfo(FontInfo aFontInfo) {
		this.mFontInfo = aFontInfo;
	}
	
	/**
	 * Null until it is set through the constructor, setFontInfo or a successful parse.
	 */
	private FontInfo mFontInfo;
	
	@Override
	public void parse(String dataSrc) throws ThemeException {
		if (TextUtils.isEmpty(dataSrc)) {
			throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse web Font json error: " + "null data");
		}
		try {			
			ThemeLog.debug("Font", dataSrc);
			
			JSONObject jFileData = new JSONObject(dataSrc);
			setFontInfo(ParseUtil.parseFontDetail(jFileData));
		} catch (JSONException e) {
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse web Font json error: " + e.getMessage());
		} catch (ThemeException e) {
			// Passes ThemeExceptions from parseFontDetail through with their own code.
			throw e;
		} catch (Exception e) {
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse web Font json error: " + e.getMessage());
		}		
	}

}
