/*
 * Loads a page of topics for one resource type and keeps them as a list of SubjectDetailModel
 * wrappers. getSubjectList requests the list from ServerRequest and posts either the resulting
 * SubjectListModel or a ResultCode on the default EventBus under the caller's tag. parse reads the
 * response through ParseUtil.parseSubjectResponse, using the type given at construction.
 * setDataCollection then wraps each Subject, so the list holds detail models rather than raw
 * subjects.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

import android.text.TextUtils;

import java.io.Serializable;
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

/**
 * 专题集合对
 */
public class SubjectListModel extends ListDataModel<SubjectDetailModel, Subject>
        implements JsonParsable, Serializable {

  //专题分类
  private ResourceType mVarietyType;

  /**
   * The type is fixed here and used by every later parse; there is no setter to change it.
   */
  public SubjectListModel(ResourceType type) {
    mVarietyType = type;
  }

  public static void getSubjectList(final String tag, ResourceType type,
                                    int page, int rows, String path) {
    ResultCallback callback = new ResultCallback() {
      @Override
      public void onError(ResultCode errorCode, String msg) {
        // Null codes become UNKNOWN_ERROR, so subscribers never get a null event.
        if (errorCode == null) {
          errorCode = ResultCode.UNKNOWN_ERROR;
        }
        ThemeLog.infoAlways("IWebDataModel", "getSubjectList fail, code = " + errorCode.toString()
                + "; msg = " + msg);
        EventBus.getDefault().post(errorCode, tag);
      }

      @Override
      public void onSuccess(Object object) {
        ThemeLog.debug("IWebDataModel", "getSubjectList success");
        // The cast assumes the request layer delivers a SubjectListModel; any other type throws
        // ClassCastException here.
        SubjectListModel subject = (SubjectListModel) object;
        EventBus.getDefault().post(subject, tag);
      }
    };
    ServerRequest.getInstance().getVarietyResourceList(type, page, rows, callback, 0, path);
  }

  @Override
  public void parse(String json) throws ThemeException {
    //无数据时
    if (TextUtils.isEmpty(json)) {
      throw ThemeException.exception(ResultCode.NULL_OBJECT,
              "Parse subject collection json error: " + "null data");
    }
    try {
      JSONObject jsonObject = new JSONObject(json);
      // The stored type goes to the parser as is, so a model built with null passes null.
      List<Subject> subjectList = ParseUtil.parseSubjectResponse(jsonObject, mVarietyType);
      setDataCollection(subjectList);
    } catch (JSONException e) {
      throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
              "Parse subject collection json error: " + e.getMessage());
    } catch (ThemeException e) {
      throw e;
    } catch (Exception e) {
      throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
              "Parse subject collection json error: " + e.getMessage());
    }

  }


  @Override
  public void setDataCollection(List<Subject> objs) {
    // A null list leaves the current contents untouched. Otherwise init runs first and then one
    // wrapper is appended per subject in order, so 3 subjects yield 3 SubjectDetailModel entries.
    if (objs != null) {
      init();
      for (Subject item : objs) {
        SubjectDetailModel subjectDetailModel = new SubjectDetailModel(item);
        mList.add(subjectDetailModel);
      }
    }
  }

}
