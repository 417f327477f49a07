/*
 * Asks the server for one resource's license and delivers the outcome over EventBus under a tag
 * chosen by the caller. requestAuthInfo hands a callback to ServerRequest. That callback expects
 * an AuthInfoCollection as its success object, writes the requested resource id into its bean and
 * posts the whole collection. On failure it posts the ResultCode instead, so subscribers need to
 * listen for both types on the same tag. parse fills the bean from the reply JSON through
 * ParseUtil.parseTrialInfo.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class AuthInfoCollection implements JsonParsable{
    private AuthInfoBean authInfoBean = null;

    public AuthInfoBean getAuthInfoBean() {
        // Never returns null: with no bean stored, a fresh empty one is returned but not kept, so
        // changes made to it are lost.
        return authInfoBean != null ? authInfoBean : new AuthInfoBean();
    }

    public void setAuthInfoBean(AuthInfoBean authInfoBean) {
        this.authInfoBean = authInfoBean;
    }

    @Override
    public void parse(String jsonValue) throws ThemeException {
        // the json carries the decryption key and iv, so only its length is logged
        ThemeLog.info(TAG, "parse json length = " + (jsonValue != null ? jsonValue.length() : 0));
        try {
            JSONObject json = new JSONObject(jsonValue);
            setAuthInfoBean(ParseUtil.parseTrialInfo(json));
        } catch (JSONException e) {
            // Any JSONException, from building the object or from the parse helper, is turned into
            // a JSON_FORMAT_ERROR ThemeException.
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse AuthInfo json error: " + e.getMessage());
        }
    }

    private static final String TAG = "AuthInfoCollection";

    public static void requestAuthInfo(final String tag, final String token, final int resId,
                                       final int authState, final ThemeDataTypes.ResourceType resourceType) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                ThemeLog.info(TAG, "onSuccess");
                AuthInfoCollection authInfoCollection = (AuthInfoCollection) o;
                AuthInfoBean authInfoBean = authInfoCollection.getAuthInfoBean();
                // The id comes from the request, not the reply, so subscribers always see the id
                // they asked for.
                authInfoBean.setResId(resId);
                EventBus.getDefault().post(authInfoCollection, tag);
            }

            @Override
            public void onError(ResultCode errorCode, String msg) {
                ThemeLog.infoAlways(TAG, "onError errorCode = " + errorCode + ", msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };
        // This method returns nothing; results reach callers only through the callback's EventBus
        // posts under tag.
        ServerRequest.getInstance().getResourceLicense(token, resId, authState, resourceType, callback);
    }
}
