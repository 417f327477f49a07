/*
 * Reads server-side configuration switches and holds one integer parsed from the response.
 * queryAbTestSwitch and queryIsMoreSwitch each ask ServerRequest.uploadConfiguration for a named
 * key and use the caller's callback. queryRecommendOption builds on queryIsMoreSwitch: it saves
 * the returned value to SystemConfigPrefs and falls back to 0 on failure or on an unexpected
 * result type. It also posts true under the "queryRecommendOption" tag when both the local and the
 * server value are 1.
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
import cn.dradaria.thememanager.util.SystemConfigPrefs;
import cn.dradaria.thememanager.util.ThemeException;

/**
 * 独立配置信息
 */
public class SystemConfig implements JsonParsable{

  /**
   * Filled by ParseUtil.parseIntResult; it stays 0 until parse succeeds.
   */
  private int recommendOption;

  public static void queryAbTestSwitch(ResultCallback callback, String extra) {
    ServerRequest.getInstance().uploadConfiguration("related_recommend_abtest_switch", callback, extra);
  }

  /**
   * 查询最新的推荐样式
   *
   */
  public static void queryRecommendOption(String extra, final int recommendOption) {
    // Nothing is returned to the caller; the outcome is written to SystemConfigPrefs as the isMore
    // switch and may trigger one event.
    queryIsMoreSwitch(new ResultCallback() {
      @Override
      public void onError(ResultCode errorCode, String msg) {
        //失败时重置为0
        SystemConfigPrefs.getInstance().setIsMoreSwitch(0);
      }

      @Override
      public void onSuccess(Object object) {
        // Guards the cast: a null result or any other type takes the else branch and resets the
        // switch to 0.
        if(object instanceof SystemConfig) {
          SystemConfig systemConfig = (SystemConfig) object;
          SystemConfigPrefs.getInstance().setIsMoreSwitch(systemConfig.getRecommendOption());
          //本地与服务端样式均为1时通知刷新
          if (recommendOption == 1 &&
                  systemConfig.getRecommendOption() == 1){
            // For example, local 1 and server 1 post true; local 1 and server 2 store 2 and post
            // nothing.
            EventBus.getDefault().post(true, "queryRecommendOption");
          }
        }else{
          SystemConfigPrefs.getInstance().setIsMoreSwitch(0);
        }
      }
    }, extra) ;
  }

  public static void queryIsMoreSwitch(ResultCallback callback, String extra) {
    ServerRequest.getInstance().uploadConfiguration("related_recommend_ismore_switch", callback, extra);
  }

  public int getRecommendOption() {
    return recommendOption;
  }

  public void setRecommendOption(int recommendOption) {
    this.recommendOption = recommendOption;
  }

  @Override
  public void parse(String json) throws ThemeException {
    try {
      // The empty check sits inside the try, so its ThemeException is rethrown unchanged by the
      // second catch rather than wrapped.
      if (TextUtils.isEmpty(json)) {
        throw ThemeException.exception(ResultCode.NULL_OBJECT,
          "Parse SystemConfig json error: " + "null data");
      }
      JSONObject jsonObject = new JSONObject(json);
      int recommendOption = ParseUtil.parseIntResult(jsonObject);
      setRecommendOption(recommendOption);
    } catch (JSONException e) {
      throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
        "Parse SystemConfig json error: " + e.getMessage());
    } catch (ThemeException e) {
      throw e;
    } catch (Exception e) {
      throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
        "Parse SystemConfig json error: " + e.getMessage());
    }
  }

}
