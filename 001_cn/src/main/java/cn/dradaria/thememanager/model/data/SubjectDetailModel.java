/*
 * Loads the detail of one topic and holds the parsed Subject. fetchSubjectDetail asks
 * ServerRequest for the topic's items and relays the outcome on the default EventBus under the
 * caller's tag: the success object as received, or a non-null ResultCode on failure. parse builds
 * a Subject through ParseUtil.parseSubjectDetail and passes it subjectId, which only the String
 * constructor sets. The Subject constructor wraps a topic that has already been parsed, as
 * SubjectListModel does for each list entry.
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

/**
 * 专题详情数据Model
 */
public class SubjectDetailModel implements JsonParsable {

  private Subject subject;
  /**
   * Null unless the String constructor was used; parse hands it to the parser as it stands.
   */
  private String subjectId;

  public SubjectDetailModel() {
  }

  public SubjectDetailModel(String id) {
    this.subjectId = id;
  }

  public SubjectDetailModel(Subject subject) {
    setSubject(subject);
  }

  public static void fetchSubjectDetail(final String tag, int id, String path, String extra) {
    ResultCallback callback = new ResultCallback() {
      @Override
      public void onError(ResultCode errorCode, String msg) {
        // Null codes become UNKNOWN_ERROR, so subscribers never get a null event.
        if (errorCode == null) {
          errorCode = ResultCode.UNKNOWN_ERROR;
        }
        ThemeLog.infoAlways("IWebDataModel", "getSubjectDetailById fail, code = " + errorCode.toString()
                + "; msg = " + msg);
        EventBus.getDefault().post(errorCode, tag);
      }

      @Override
      public void onSuccess(Object object) {
        ThemeLog.debug("IWebDataModel", "getSubjectDetailById success");
        // The success object is posted without a cast, so subscribers receive whatever type the
        // request layer delivered.
        EventBus.getDefault().post(object, tag);
      }
    };
    ServerRequest.getInstance().getSubjectItems(id, callback, path, extra);
  }


  public Subject getSubject() {
    return subject;
  }

  public void setSubject(Subject subject) {
    this.subject = subject;
  }

  @Override
  public void parse(String json) throws ThemeException {
    //无数据时
    if (TextUtils.isEmpty(json)) {
      throw ThemeException
              .exception(ResultCode.NULL_OBJECT, "Parse Subject json error: " + "null data");
    }

    // JSON syntax errors map to JSON_FORMAT_ERROR and parser-raised ThemeExceptions pass through.
    // Any other exception, such as a runtime error inside the parser, becomes UNKNOWN_JSON_ERROR.
    try {
      JSONObject jsonObject = new JSONObject(json);
      Subject subject = ParseUtil.parseSubjectDetail(jsonObject, subjectId);
      setSubject(subject);
    } catch (JSONException e) {
      throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
              "Parse Subject json error: " + e.getMessage());
    } catch (ThemeException e) {
      throw e;
    } catch (Exception e) {
      throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
              "Parse Subject json error: " + e.getMessage());
    }

  }
}
