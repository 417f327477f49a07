/*
 * Implements FormatData by replacing a request's parameters with one AES-encrypted blob and by
 * decrypting replies. encryptParams adds a timestamp in seconds and serializes every entry into a
 * URL-encoded query string. It then clears the map, leaving only "format_data_result" with the hex
 * ciphertext and the original "auth_token_id". decrypt runs the cipher in reverse and drops the
 * first eight characters. Key and IV strings are cut or zero-padded to 16 characters before each
 * use.
 */
package cn.dradaria.accountsdk.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AesFormatDataImpl implements FormatData {

    private static class Aes128 {
        private static final AesCbc128 cipher = new AesCbc128();

        // Truncates or zero-pads the key to 16 characters.
        private static String padKey(String key) {
            int keyLen = key.length();
            if (keyLen > 16) {
                key = key.substring(0, 16);
            } else if (keyLen < 16) {
                int zeroNum = 16 - keyLen;
                // The format "%0<n>d" prints the number 0 as n zero digits.
                key += String.format("%0" + zeroNum + "d", 0);
            }
            return key;
        }

        static String encrypt(String text, String secretText, String textIv) {
            secretText = padKey(secretText);
            textIv = padKey(textIv);
            try {
                return cipher.encrypt(secretText, textIv, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any cipher failure is printed and turned into an empty string instead of an
            // exception.
            return "";
        }

        static String decrypt(String text, String secretText, String textIv) {
            secretText = padKey(secretText);
            textIv = padKey(textIv);
            try {
                return cipher.decrypt(secretText, textIv, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public void encryptParams(Map<String, Object> params, String key, String iv) {
        // These names are reserved because the method writes them itself; a map already holding
        // either is rejected with code 1.
        if (params.containsKey("format_data_timestamp")
                || params.containsKey("format_data_result")) {
            throw new SecureClientException(1);
        }

        // Added before serializing, so the timestamp ends up inside the encrypted text.
        params.put("format_data_timestamp", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        String sourceString = sourceString(params);
        // Read before clearing so the token survives; it also stays inside the encrypted string. A
        // non-String value makes this cast throw.
        String sign = (String) params.get("auth_token_id");

        // The caller's map is changed in place, and the caller then sends this reduced map.
        params.clear();
        params.put("format_data_result", Aes128.encrypt(sourceString, key, iv));
        params.put("auth_token_id", sign);
    }

    @Override
    public String decrypt(String text, String key, String iv) {
        String sourceString = Aes128.decrypt(text, key, iv);
        // A failed decryption returns "", which fails this check and throws code 2, as does any
        // plaintext under 8 characters.
        if (sourceString.length() < 8) {
            throw new SecureClientException(2);
        }
        return sourceString.substring(8);
    }

    /**
     * Entries follow the map's iteration order. Names are appended as they are and values are
     * URL-encoded as UTF-8. A collection becomes repeated pairs, so {ids=[1,2]} gives
     * "ids=1&ids=2", and a null value gives "name=".
     */
    private static String sourceString(Map<String, Object> params) {
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String name = entry.getKey();
            Object value = entry.getValue();
            try {
                if (value instanceof Collection<?>) {
                    boolean first = true;
                    Collection<?> collection = (Collection<?>) value;
                    for (Object object : collection) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append("&");
                        }
                        builder.append(name);
                        builder.append("=");
                        builder.append(URLEncoder.encode(object.toString(), "UTF-8"));
                    }
                } else {
                    if (value == null) {
                        value = "";
                    }
                    builder.append(name);
                    builder.append("=");
                    builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (iterator.hasNext()) {
                builder.append("&");
            }
        }
        return builder.toString();
    }
}
