/*
 * Declares an empty class that has no members.
 */
package cn.dradaria.oauthsdk.utils;

public class TokenTypeConfig {
}
