package com.dradaria.analytics.util.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.dradaria.analytics.upload.StatisticsUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Event encryption of the analytics upload: AES-CBC with a per-run key (its first 16 bytes are
 * the key, the IV is the key reversed); the key travels sealed with the server's RSA public key.
 */
public class CipherUtil {
    private static final String PREFS = "ck";

    private static SharedPreferences prefs() {
        return StatisticsUtil.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String generateKey() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }

    public static byte[] encrypt(String data, String key) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            byte[] iv = new StringBuilder(key).reverse().toString().getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, 0, 16, "AES"),
                    new IvParameterSpec(iv, 0, 16));
            return cipher.doFinal(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * The public key stored for a policy version; a single 0 byte when there is none.
     */
    public static byte[] getKey(int version) {
        String stored = prefs().getString("version", null);
        if (stored == null || !stored.equals(String.valueOf(version))) {
            return new byte[]{0};
        }
        return Base64.decode(prefs().getString("pub_key", ""), Base64.NO_WRAP);
    }

    public static void deleteKey(int version) {
        prefs().edit().putString("version", String.valueOf(version)).remove("pub_key").apply();
    }

    public static void savePubKey(String pubKey) {
        prefs().edit().putString("pub_key", pubKey).apply();
    }

    /**
     * The event key sealed with the saved public key; the plain key while none is saved.
     */
    public static String sealKey(String key) {
        String pubKey = prefs().getString("pub_key", null);
        if (TextUtils.isEmpty(pubKey)) {
            return key;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(pubKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(key.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return key;
        }
    }
}
