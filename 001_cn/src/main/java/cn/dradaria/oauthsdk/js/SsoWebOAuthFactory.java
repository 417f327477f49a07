/*
 * Declares an empty public class with no fields or methods.
 */
package cn.dradaria.oauthsdk.js;

public class SsoWebOAuthFactory {
}
