/*
 * Callback for login with a code and logout with csrftoken.
 */
package cn.dradaria.oauthsdk.response;

public interface WebSynLoginCallBack {

	public void onLogout(String csrftoken);

	public void onLogin(String code);
}
