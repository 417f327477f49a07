/*
 * Requests a page of a dial subject list and parses the JSON reply into a list model with a total
 * count. querySubjectDialList posts either the raw success data or the ResultCode to EventBus
 * under the given tag. parse reads the total and hands the JSON root to ParseUtil.parseDialList.
 */
package cn.dradaria.thememanager.model.data;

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

public class DialCollectionModel extends ListDataModel<DialInfo, DialInfo> implements JsonParsable {

    /**
     * 请求专题表盘列表，结果或错误码通过EventBus以tag发送
     */
    public static void querySubjectDialList(int containerId,final int current, final String tag,String url) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode errorCode, String msg) {
                ThemeLog.error("DialCollection", "querySubjectDialList onError errorCode: "
                    + errorCode + ", msg: " + msg);
                // The code is posted as received, with no substitution for null.
                EventBus.getDefault().post(errorCode, tag);
            }

            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("DialCollection", "querySubjectDialList onSuccess");
                // Data is posted uncast, whatever type ServerRequest delivered.
                EventBus.getDefault().post(data, tag);
            }
        };

        ServerRequest.getInstance().getNewsPage(containerId,current,callback,url);
    }

    @Override
    public void parse(String json) throws ThemeException {
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse web dial collection json error: " + "null data");
        }
        try {
            JSONObject jRoot = new JSONObject(json);
            // A missing total becomes 0. The total is set before the list is parsed, so if
            // parseDialList then throws, the new total is kept while the list is not replaced.
            setTotal(jRoot.optInt("total", 0));
            setDataCollection(ParseUtil.parseDialList(jRoot));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse web dial collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse web dial collection json error: " + e.getMessage());
        }
    }

    @Override
    public void setDataCollection(List<DialInfo> list) {
        // Null leaves existing items untouched; otherwise init() runs and the dials are appended
        // in order.
        if (list != null) {
            init();
            for (DialInfo dial : list) {
                mList.add(dial);
            }
        }
    }
}
