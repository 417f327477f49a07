package cn.dradaria.oauthsdk;

/**
 * User profile access of the OAuth SDK; it declares no calls yet.
 */
public interface IUserInfoManager {
}
