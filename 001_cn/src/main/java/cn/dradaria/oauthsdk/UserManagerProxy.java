/*
 * Implements IUserInfoManager with an empty body, adding no members.
 */
package cn.dradaria.oauthsdk;

public class UserManagerProxy implements IUserInfoManager {

}
