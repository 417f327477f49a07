/*
 * Fetches the ad list that supplies splash screens and parses the response into a
 * SplashCollection. fetch passes the caller's callback straight to ServerRequest with a final
 * argument of 0. parse keeps the raw response text and stores the collection built by
 * ParseUtil.parseSplashResponse.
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

/**
 * 闪屏集合对Model
 */
public class SplashCollectionModel implements JsonParsable {

  private SplashCollection mCollection;
  /**
   * Raw response as last passed to parse; it is kept even when parsing then fails.
   */
  private String json;

  public static void fetch(ResultCallback callback, String extra) {
    ServerRequest.getInstance().getAdList(callback, extra, 0);
  }


  public SplashCollection getCollection() {
    return mCollection;
  }

  public void setCollection(SplashCollection collection) {
    this.mCollection = collection;
  }

  public void setJson(String json) {
    this.json = json;
  }

  public String getJson() {
    return json;
  }

  @Override
  public void parse(String json) throws ThemeException {
    // Stored before validation, so getJson returns the input even when it is empty or malformed.
    setJson(json);

    //无数据时
    if (TextUtils.isEmpty(json)) {
      throw ThemeException
              .exception(ResultCode.NULL_OBJECT, "Parse Splash collection json error: " + "null data");
    }
    try {
      JSONObject jsonObject = new JSONObject(json);
      SplashCollection collection = ParseUtil.parseSplashResponse(jsonObject);
      setCollection(collection);
    } catch (JSONException e) {
      // Malformed JSON becomes JSON_FORMAT_ERROR, while a ThemeException raised by the parser
      // passes through unchanged.
      throw ThemeException
              .exception(ResultCode.JSON_FORMAT_ERROR, "Parse Splash collection json error: " + e.getMessage());
    } catch (ThemeException e) {
      throw e;
    }

  }


}
