/*
 * Turns a user-info network response into a UserInfo or an OAuthError, reading the snake-case
 * open_id together with nickname, avatar, gender, location and birthday.
 */
package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.api.NetResponse;
import cn.dradaria.oauthsdk.api.NetResponseListener;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;

class UserInfoSnakeListener implements NetResponseListener<NetResponse> {

    /**
     * Must be assigned before onResult runs, since every path calls it.
     */
    OAuthUseInfoCallBack callback;

    @Override
    public void onResult(NetResponse result) {
        // A null result becomes network_error, and on code 0 a non-String field fails its cast and
        // is reported as a json exception. Other codes, such as 404, give OAuthError("404",
        // message).
        if (result == null) {
            OAuthError error = new OAuthError("network_error",
                    "network_error");
            callback.onError(error);
            return;
        }
        int code = result.getCode();
        if (result.getCode() == 0) {
            try {
                UserInfo info = new UserInfo();
                info.setOpenId((String) result.getField("open_id"));
                info.setNickname((String) result.getField("nickname"));
                info.setAvatar((String) result.getField("avatar"));
                info.setGender((String) result.getField("gender"));
                info.setLocation((String) result.getField("location"));
                info.setBirthday((String) result.getField("birthday"));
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
