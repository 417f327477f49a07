/*
 * Abstract OAuthCallBack that adds nothing; subclasses implement all three methods.
 */
package cn.dradaria.oauthsdk.response;

public abstract class OAuthUseInfoCallBack implements OAuthCallBack {
}
