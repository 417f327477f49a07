/*
 * Fetches one dial's details for the account's user name and delivers them over EventBus under the
 * caller's tag. It also serves as the JsonParsable that turns the server's JSON into a DialInfo.
 * The request callback receives the parsed DialDetailModel, unwraps its DialInfo and posts either
 * that or a ResultCode.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class DialDetailModel implements JsonParsable {

    /**
     * Null until parse or setDialInfo runs; getDialInfo hides that null from callers.
     */
    private DialInfo dialInfo;

    /**
     * Posts a DialInfo on success or a ResultCode on failure. A missing dial is also reported as
     * NOT_FOUND.
     */
    public static void queryDialDetail(final int dialId, final String eventTag, final String key) {

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(final ResultCode errorCode, final String msg) {

                // Failures are logged and posted under the same tag as successes, so one
                // subscriber tag sees both outcomes.
                ThemeLog.infoAlways("Dial","queryDialLastDetail onError errorCode: "+errorCode+", msg: "+msg);
                EventBus.getDefault().post(errorCode,eventTag);
            }

            @Override
            public void onSuccess(final Object result) {
                ThemeLog.debug("Dial","queryDialLastDetail onSuccess");
                // getDialInfo never returns null, so the next line reads it without a null check
                // even when parse left it unset.
                DialDetailModel dialDetailModel = (DialDetailModel) result;
                DialInfo dialInfo = dialDetailModel.getDialInfo();
                // An id of 0 or below means no real dial: e.g. id 0 posts NOT_FOUND, and the
                // DialInfo itself is never posted.
                if (dialInfo.getDialId() <= 0) {

                    ThemeLog.infoAlways("Dial","queryDialLastDetail onSuccess errorCode: "+ResultCode.NOT_FOUND);
                    EventBus.getDefault().post(ResultCode.NOT_FOUND,eventTag);
                    return;
                }

                EventBus.getDefault().post(dialInfo,eventTag);
            }
        };
        String imei =  AccountManager.getInstance().getUserName();
        ServerRequest.getInstance().getDialInfo(imei, dialId, callback,key);
    }

    /**
     * Returns this so a caller can set and use the model in one expression.
     */
    public DialDetailModel setDialInfo(DialInfo dialInfo) {
        this.dialInfo = dialInfo;
        return this;
    }

    /**
     * When nothing is set, each call returns a new empty DialInfo, so changes made to it are not
     * kept.
     */
    public DialInfo getDialInfo() {
        if (dialInfo != null) {
            return dialInfo;
        }
        return new DialInfo();
    }

    @Override
    public void parse(String json) throws ThemeException {

        // Null or empty input fails with NULL_OBJECT before a JSONObject is built.
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse web dial json error: " + "null data");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            setDialInfo(ParseUtil.parseDialDetail(jsonObject));

        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse web dial json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse web dial json error: " + e.getMessage());
        }
    }

}
