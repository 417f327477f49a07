/*
 * Fetches and parses the details of one AOD item. queryLastDetail passes a callback, the account
 * user name, the id and the type to ServerRequest.getAodInfo. It reports the outcome on the
 * EventBus under pageTag: a ResultCode on failure or when no valid id comes back, otherwise the
 * AodBean. The callback reads that bean from the AodDetailParser it receives as its result. That
 * parser's parse method turns the response JSON into the bean through ParseUtil and maps each
 * failure to a ThemeException.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class AodDetailParser implements JsonParsable {

    private AodBean aodDetail;

    public static void queryLastDetail(final int aodId, final String pageTag,
            final String type) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String errorMessage) {
                ThemeLog.infoAlways("Aod", "queryAodLastDetail onError"
                        + " errorCode: " + code
                        + ", msg: " + errorMessage);
                // Only subscribers registered for pageTag get the code; the error message reaches
                // the log only.
                EventBus.getDefault().post(code, pageTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("Aod", "queryAodLastDetail onSuccess");
                // The success result must be an AodDetailParser; any other type makes this cast
                // throw ClassCastException.
                AodBean detail = ((AodDetailParser)result).getAodDetail();
                // A bean with an id of zero or less, for example 0, counts as not found, so
                // subscribers get NOT_FOUND instead of the bean.
                if (detail.getAodId() <= 0) {
                    ThemeLog.infoAlways("Aod", "queryAodLastDetail onSuccess"
                            + " errorCode: " + ResultCode.NOT_FOUND);
                    EventBus.getDefault().post(ResultCode.NOT_FOUND, pageTag);
                    return;
                }
                EventBus.getDefault().post(detail, pageTag);
            }
        };
        String deviceId = AccountManager.getInstance().getUserName();
        ServerRequest.getInstance().getAodInfo(deviceId, aodId, callback,
                type);
    }

    public AodDetailParser() {}

    public AodDetailParser(AodBean detail) {
        aodDetail = detail;
    }

    public AodDetailParser setAodDetail(AodBean detail) {
        aodDetail = detail;
        return this;
    }

    /**
     * Never returns null: with no bean set it returns a new empty AodBean on each call, so changes
     * made to that bean are not kept.
     */
    public AodBean getAodDetail() {
        if (aodDetail != null) {
            return aodDetail;
        }
        return new AodBean();
    }

    @Override
    public void parse(String json) throws ThemeException {
        // Null or empty input fails at once with NULL_OBJECT, before any JSON work.
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse web aod json error: " + "null data");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            setAodDetail(ParseUtil.parseAodDetail(jsonObject));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse web aod json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse web aod json error: " + e.getMessage());
        }
    }
}
