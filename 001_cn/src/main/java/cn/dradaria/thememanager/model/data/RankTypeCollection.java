/*
 * Fetches and holds the list of rank types for one resource type. queryRankTypeList sends the
 * request through the ServerRequest singleton with the type's numeric code. It then posts either
 * the resulting collection or a ResultCode to the default EventBus under eventTag. parse turns the
 * response JSON into RankTypeInfo entries via ParseUtil.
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
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class RankTypeCollection implements JsonParsable {
    /**
     * Null until parse succeeds; getRankTypes returns it without a copy or a null check.
     */
    private List<RankTypeInfo> rankTypes;

    /**
     * eventTag selects the EventBus subscribers, while runningTag is only forwarded to the
     * request; varietyType must not be null, as getType is called on it before sending.
     */
    public static void queryRankTypeList(final ResourceType varietyType, final String eventTag, String runningTag) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                if (resultCode == null) {
                    resultCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("RankTypeCollection", "queryRankTypeList  fail, code = " + resultCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(resultCode, eventTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("RankTypeCollection", "queryRankTypeList  success");
                // The cast throws ClassCastException if the request layer delivers any other type,
                // so the callback relies on receiving a RankTypeCollection.
                EventBus.getDefault().post((RankTypeCollection) result, eventTag);
            }
        };
        ServerRequest.getInstance().getRankTypeList(varietyType.getType(), resultCallback, runningTag);
    }

    public List<RankTypeInfo> getRankTypes() {
        return this.rankTypes;
    }

    @Override
    public void parse(String json) throws ThemeException {
        ThemeLog.debug("RankTypeCollection", "RankTypeCollection parse: " + json);
        // Null or empty JSON is rejected with NULL_OBJECT; malformed JSON maps to
        // JSON_FORMAT_ERROR and other failures to UNKNOWN_JSON_ERROR.
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse web Ring collection json error: " + "null data");
        }
        try {
            this.rankTypes = ParseUtil.parseRankResponse(new JSONObject(json));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse web Ring collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse web Ring collection json error: " + e.getMessage());
        }
    }
}
