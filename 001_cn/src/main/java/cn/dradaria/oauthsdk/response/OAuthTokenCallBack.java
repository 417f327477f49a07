/*
 * Callback base that leaves onUserInfo empty, for callers needing only token results.
 */
package cn.dradaria.oauthsdk.response;

import cn.dradaria.oauthsdk.UserInfo;

public abstract class OAuthTokenCallBack implements OAuthCallBack {

	@Override
	public void onUserInfo(UserInfo info) {
	}
}
