package cn.dradaria.accountsdk.http.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

    public static String encode(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return Hex.toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }
}
