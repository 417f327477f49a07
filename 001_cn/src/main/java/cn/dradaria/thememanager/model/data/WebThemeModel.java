/*
 * Fetches the detail of one online theme, holds the parsed ThemeBean and also serves as a download
 * callback. queryLatestThemeVersion asks ServerRequest for the theme detail and posts either the
 * resulting WebThemeModel or a ResultCode on the default EventBus under the caller's tag. As a
 * DownloadCallback, it turns progress reports into DownloadProgress events under
 * "GET_DOWNLOAD_PROGRESS" and errors into DownloadStatusEvent events under "GET_DOWNLOAD_STATUS",
 * keeping each report's key. parse fills themeVersion through ParseUtil.parseThemeDetail.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.download.model.DownloadStatusEvent;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

/**
 * 在线主题数据对象
 */
public class WebThemeModel implements DownloadCallback, JsonParsable {
  /**
   * Set by parse or by the ThemeBean constructor; after the no-argument constructor it stays null
   * until parse succeeds.
   */
  private ThemeBean themeVersion;

  public WebThemeModel() {
  }

  public WebThemeModel(ThemeBean info) {
    themeVersion = info;
  }

  public ThemeBean getThemeVersion() {
    return themeVersion;
  }

  public void setThemeVersion(ThemeBean themeVersion) {
    this.themeVersion = themeVersion;
  }

  /**
   * 查询某个主题的最新版本
   *
   * @param themeId id
   * @param tag     标签,设置监听时使用
   */
  public static void queryLatestThemeVersion(String themeId, final String tag, int archWhere, String extra) {
    ResultCallback callback = new ResultCallback() {
      @Override
      public void onError(ResultCode errorCode, String msg) {
        // Null codes become UNKNOWN_ERROR, so subscribers never get a null event.
        if (errorCode == null) {
          errorCode = ResultCode.UNKNOWN_ERROR;
        }
        ThemeLog.infoAlways("IWebDataModel", "getLatestThemeVersion fail, code = " + errorCode.toString() + "; msg = " + msg);
        EventBus.getDefault().post(errorCode, tag);
      }

      @Override
      public void onSuccess(Object object) {
        ThemeLog.debug("IWebDataModel", "getLatestThemeVersion success");
        // The cast assumes the request layer delivers a WebThemeModel; any other type throws
        // ClassCastException here.
        WebThemeModel model = (WebThemeModel) object;
        EventBus.getDefault().post(model, tag);
      }
    };

    ServerRequest.getInstance().getThemeDetail(themeId, archWhere, callback, extra);
  }

  @Override
  public void onProgress(String key, float progress, float total, long delay) {
    // The long casts drop the fractional part, so a progress of 1536.9 is reported as 1536.
    EventBus.getDefault().post(new DownloadProgress((long) progress, (long) total, delay, key), "GET_DOWNLOAD_PROGRESS");
  }

  @Override
  public void onError(String key, int errorCode) {
    // The integer error code is posted as received, with no mapping to a ResultCode.
    EventBus.getDefault().post(new DownloadStatusEvent(key, errorCode), "GET_DOWNLOAD_STATUS");
  }

  @Override
  public void parse(String json) throws ThemeException {
    //无数据时
    if (TextUtils.isEmpty(json)) {
      throw ThemeException
              .exception(ResultCode.NULL_OBJECT, "Parse web theme json error: " + "null data");
    }
    try {
      // JSON syntax errors map to JSON_FORMAT_ERROR and parser ThemeExceptions pass through. Any
      // other exception becomes UNKNOWN_JSON_ERROR.
      JSONObject jsonObject = new JSONObject(json);
      setThemeVersion(ParseUtil.parseThemeDetail(jsonObject));
    } catch (JSONException e) {
      throw ThemeException
              .exception(ResultCode.JSON_FORMAT_ERROR, "Parse web theme json error: " + e.getMessage());
    } catch (ThemeException e) {
      throw e;
    } catch (Exception e) {
      throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse web theme json error: "
              + e.getMessage());
    }

  }
}
