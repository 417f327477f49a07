/*
 * Loads and holds category lists. A static helper sends a category request through the server
 * singleton and posts the outcome on the default EventBus under the caller's tag. Subscribers for
 * that tag get either a CategoryCollection on success or a ResultCode on failure, so they must
 * handle both types. parse turns the server's JSON into Category objects and stores them in the
 * inherited list, passing mFrom through to the parser.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CategoryCollection extends ListDataModel<Category, Category> implements JsonParsable, Serializable {
    /**
     * Fixed at construction and handed unchanged to ParseUtil.parseCategoryResponse on every
     * parse.
     */
    private final String mFrom;

    public CategoryCollection(String from) {
        this.mFrom = from;
    }

    /**
     * Returns at once; the result arrives only through EventBus under tag. The third argument to
     * getVarietyCategory is always 0 here.
     */
    public static void getFirstCategoryList(final String tag, ThemeDataTypes.ResourceType varietyType, String eventInvoker, String extraInfo) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("IWebDataModel", "getFirstCategoryList success");
                EventBus.getDefault().post((CategoryCollection) data, tag);
            }

            @Override
            public void onError(ResultCode code, String msg) {
                // A null code is replaced by UNKNOWN_ERROR, so the log line and the posted event
                // never carry null.
                code = code != null ? code : ResultCode.UNKNOWN_ERROR;
                ThemeLog.infoAlways("IWebDataModel", "getFirstCategoryList fail, code = " + code.toString() + "; msg = " + msg);
                EventBus.getDefault().post(code, tag);
            }
        };

        ServerRequest.getInstance().getVarietyCategory(varietyType, callback, 0, eventInvoker, extraInfo);
    }

    @Override
    public void parse(String json) throws ThemeException {
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse category collection json error: null data");
        }
        try {
            JSONObject jsonResponse = new JSONObject(json);
            List<Category> categories = ParseUtil.parseCategoryResponse(jsonResponse, mFrom);
            setDataCollection(categories);
        } catch (JSONException e) {
            // Malformed JSON maps to JSON_FORMAT_ERROR. A ThemeException from the parser is
            // rethrown as it is, and any other failure becomes UNKNOWN_JSON_ERROR.
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse category collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse category collection json error: " + e.getMessage());
        }
    }

    @Override
    public void setDataCollection(List<Category> list) {
        // A null list leaves the current contents untouched. Otherwise init() is called before the
        // categories are appended to mList in their given order.
        if (list != null) {
            init();
            for (Category category : list) {
                mList.add(category);
            }
        }
    }
}
