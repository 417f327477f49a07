package cn.dradaria.accountsdk.http.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Hex.toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
