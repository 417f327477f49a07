/*
 * Requests the mixed module configuration from the server and parses its JSON into a list of
 * ThemeModuleInfo. queryMixModuleList gives ServerRequest.getConfigInfo a callback that posts
 * either a ResultCode or the parsed ThemeMixModuleData to EventBus under the caller's tag. parse
 * throws a ThemeException for empty input or bad JSON, and otherwise replaces the stored module
 * list.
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

public class ThemeMixModuleData implements JsonParsable {
    private List<ThemeModuleInfo> moduleList;

    public static void queryMixModuleList(int requestType, final String tag, String object) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode errorCode, String msg) {
                // A null code is swapped for UNKNOWN_ERROR, so subscribers of the tag always
                // receive a non-null ResultCode.
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("IWebDataModel", "queryThemeMixModuleList onError code = " + errorCode + ", msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "queryThemeMixModuleList onSuccess");
                // The cast throws ClassCastException if the request layer hands back any other
                // type.
                EventBus.getDefault().post((ThemeMixModuleData) result, tag);
            }
        };
        ServerRequest.getInstance().getConfigInfo(callback, requestType, object);
    }

    public List<ThemeModuleInfo> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<ThemeModuleInfo> moduleList) {
        this.moduleList = moduleList;
    }

    @Override
    public void parse(String jsonData) throws ThemeException {
        // The full raw JSON is written to the debug log before any check is made.
        ThemeLog.debug("IWebDataModel", "queryThemeMixModuleList jsonData: " + jsonData);
        if (TextUtils.isEmpty(jsonData)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse web " + "ThemeMixModule collection json error: " + "null data");
        }
        try {
            JSONObject object = new JSONObject(jsonData);
            List<ThemeModuleInfo> moduleList = ParseUtil.parseModuleList(object);
            // The list reference is stored as returned and replaces any earlier one; if ParseUtil
            // returns null, that null is stored.
            setModuleList(moduleList);
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse web " + "ThemeMixModule collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse web " + "ThemeMixModule collection json error: " + e.getMessage());
        }
    }
}
