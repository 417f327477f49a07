/*
 * Turns a user-info network response into a UserInfo or an OAuthError for an OAuthUseInfoCallBack,
 * reading the camel-case keys openId, nickname, avatar, email and mobile.
 */
package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.api.NetResponse;
import cn.dradaria.oauthsdk.api.NetResponseListener;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;

class UserInfoListener implements NetResponseListener<NetResponse> {

    /**
     * Must be assigned before onResult runs, since every path calls it.
     */
    OAuthUseInfoCallBack callback;

    @Override
    public void onResult(NetResponse result) {
        // A null result is reported as network_error.
        if (result == null) {
            OAuthError error = new OAuthError("network_error",
                    "network_error");
            callback.onError(error);
            return;
        }
        int code = result.getCode();
        // Only code 0 is success, and a field that is not a String makes the cast throw, reported
        // as a json exception; any other code, such as 500, becomes OAuthError("500", message).
        if (result.getCode() == 0) {
            try {
                UserInfo info = new UserInfo();
                info.setOpenId((String) result.getField("openId"));
                info.setNickname((String) result.getField("nickname"));
                info.setAvatar((String) result.getField("avatar"));
                info.setEmail((String) result.getField("email"));
                info.setMobile((String) result.getField("mobile"));
                callback.onUserInfo(info);
            } catch (Exception e) {
                e.printStackTrace();
                OAuthError error = new OAuthError("json exception", "json exception");
                callback.onError(error);
            }
        } else {
            String message = result.getMessage();
            OAuthError error = new OAuthError(String.valueOf(code), message);
            callback.onError(error);
        }
    }
}
