/*
 * Runs a resource search on the server and holds its parsed result: a total count and a list of
 * typed entries. search builds a callback and passes it to ServerRequest. The result that reaches
 * onSuccess is cast to this class and posted on the default EventBus under the caller's tag.
 * Failures post a ResultCode under the same tag. parse fills the object from the response text, so
 * subscribers for that tag must accept either a SearchResultModel or a ResultCode.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class SearchResultModel implements JsonParsable {
  /**
   * Taken from the response's "total" key through optInt, which yields 0 when the key is missing
   * or not a number.
   */
  private int mTotal;
  private List<TypedData> results;

  /**
   * 搜索资源
   *
   * @param keyword 关键词
   * @param type    资源类型
   * @param tag     注册EventBus的标签
   */
  public static void search(String keyword, ResourceType type, final String tag, String path,
                            int start, int limit) {
    // The callback captures tag, so each search reports only to subscribers registered under the
    // tag given for that call.
    ResultCallback callback = new ResultCallback() {
      @Override
      public void onError(ResultCode errorCode, String msg) {
        // A null code is replaced here, so subscribers never receive null as the event.
        if (errorCode == null) {
          errorCode = ResultCode.UNKNOWN_ERROR;
        }
        ThemeLog.infoAlways("SearchResultModel", "onError: errorCode = " + errorCode);
        ThemeLog.infoAlways("SearchResultModel", "onError: tag = " + tag);
        EventBus.getDefault().post(errorCode, tag);
      }

      @Override
      public void onSuccess(Object object) {
        ThemeLog.infoAlways("SearchResultModel", "onSuccess: getSearchResult success");
        // The cast assumes the request layer delivers a SearchResultModel; any other type throws
        // ClassCastException at this point.
        SearchResultModel searchResultModel = (SearchResultModel) object;
        EventBus.getDefault().post(searchResultModel, tag);
      }
    };
    ServerRequest.getInstance().searchResources(keyword, type, path, start, limit, callback);
  }

  public int getTotal() {
    return mTotal;
  }

  public void setTotal(int mTotal) {
    this.mTotal = mTotal;
  }

  public void setResults(List<TypedData> results) {
    this.results = results;
  }

  public List<TypedData> getResults() {
    return results;
  }

  @Override
  public void parse(String json) throws ThemeException {
    // Empty or null input fails with NULL_OBJECT. Malformed JSON below is logged and reported to
    // the caller as JSON_FORMAT_ERROR.
    if (TextUtils.isEmpty(json)) {
      throw ThemeException
              .exception(ResultCode.NULL_OBJECT, "SearchResultModel parse json error: " + "null data");
    }
    try {
      JSONObject jsonObject = new JSONObject(json);
      setTotal(jsonObject.optInt("total"));
      // Only JSONException is mapped; a runtime exception raised while reading the list reaches
      // the caller unchanged.
      setResults(ParseUtil.parseDownloadList(jsonObject));
    } catch (JSONException e) {
      ThemeLog.warnAlways("SearchResultModel", "parse searchResult error: " + e.getMessage());
      throw ThemeException
              .exception(ResultCode.JSON_FORMAT_ERROR, "SearchResultModel parse json error: " + e.getMessage());
    }
  }
}
