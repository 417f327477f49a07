/*
 * Callback contract for three OAuth outcomes: an error, a token, or user info.
 */
package cn.dradaria.oauthsdk.response;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;

public interface OAuthCallBack {
	public void onError(OAuthError error);

	public void onToken(OAuthToken token);
	
	public void onUserInfo(UserInfo info);
}
