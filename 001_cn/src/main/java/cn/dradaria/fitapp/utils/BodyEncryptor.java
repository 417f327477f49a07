package cn.dradaria.fitapp.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a report body: AES-128-CBC with PKCS5 padding, the key being the MD5 of the key text
 * and the IV the MD5 of the salt text, sent as Base64 without line breaks. Returns null when the
 * cipher fails.
 */
public class BodyEncryptor {

    public String encrypt(String salt, String key, String body) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] keyBytes = md5.digest(key.getBytes("UTF-8"));
            byte[] iv = md5.digest(salt.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(body.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.error("BodyEncryptor", "encrypt failed : " + e);
            return null;
        }
    }
}
