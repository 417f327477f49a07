/*
 * Fetches a paged list of AOD items from the server and turns the JSON reply into this list model.
 * querySubjectAodList gives ServerRequest a callback that posts either the error code or the
 * result to EventBus under the caller's tag, so subscribers of that tag receive the outcome. parse
 * reads the total count, lets ParseUtil build the item list, and stores it through
 * setDataCollection, turning each failure into a ThemeException.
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

public class AodCollection extends ListDataModel<AodBean, AodBean> implements JsonParsable {

    public static void querySubjectAodList(int requestType, int requestId, final String tag,
            String object) {
        ResultCallback callBack = new ResultCallback() {

            @Override
            public void onError(ResultCode errorCode, String msg) {
                ThemeLog.infoAlways("AodCollection",
                        "querySubjectAodList onError errorCode: " + errorCode + ", msg: " + msg);
                // Subscribers receive only the ResultCode; msg goes to the log and nowhere else.
                EventBus.getDefault().post(errorCode, tag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("AodCollection", "querySubjectAodList onSuccess");
                EventBus.getDefault().post(result, tag);
            }
        };
        ServerRequest.getInstance().getPagedList(requestType, requestId, callBack, object);
    }

    @Override
    public void parse(String jsonData) throws ThemeException {
        if (TextUtils.isEmpty(jsonData)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse web " + "aod collection json error: " + "null data");
        }
        try {
            JSONObject orginObject = new JSONObject(jsonData);

            // The total is stored before the list is parsed, so a later parse failure still leaves
            // it updated; optInt gives 0 when "total" is absent, while {"total":3} gives 3.
            setTotal(orginObject.optInt("total"));
            List<AodBean> list = ParseUtil.parseAodList(orginObject);

            setDataCollection(list);

        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse web " + "aod collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse web " + "aod collection json error: " + e.getMessage());
        }
    }

    @Override
    public void setDataCollection(List<AodBean> list) {
        // A null list leaves the current contents untouched; otherwise init() runs first and then
        // each item is appended in order.
        if (list != null) {
            init();
            for (AodBean item : list) {
                mList.add(item);
            }
        }
    }
}
