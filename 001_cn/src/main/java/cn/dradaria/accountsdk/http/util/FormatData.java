/*
 * Contract for rewriting request parameters in place with a key and IV, and for turning a reply
 * back into plain text.
 */
package cn.dradaria.accountsdk.http.util;

import java.util.Map;

interface FormatData {
    void encryptParams(Map<String, Object> params, String key, String iv);

    String decrypt(String result, String key, String iv);
}
