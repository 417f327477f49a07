package com.dradaria.reyun.utils.rsa;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Event sealing of the tracking upload: AES-CBC with a per-run key; the key itself is sealed
 * with the server's RSA public key (policy version and key as the server last sent them).
 * Layout of a sealed record: version (4 bytes), sealed key length (2), sealed key, cipher text.
 */
public class AES {
    private static int version;
    private static String publicKey;

    public static synchronized void setSPVer(int newVersion) {
        version = newVersion;
    }

    public static synchronized void setSPPubkey(String key) {
        publicKey = key;
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static String getAesKey() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }

    private static synchronized byte[] sealKey(byte[] key) throws Exception {
        if (publicKey == null || publicKey.isEmpty()) {
            return key;
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))));
        return rsa.doFinal(key);
    }

    public static byte[] getSendData(String data, String key) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, 0, 16, "AES"),
                    new IvParameterSpec(new StringBuilder(key).reverse().toString().getBytes("UTF-8"), 0, 16));
            byte[] sealed = cipher.doFinal(data.getBytes("UTF-8"));
            byte[] sealedKey = sealKey(keyBytes);
            return ByteBuffer.allocate(6 + sealedKey.length + sealed.length).putInt(version)
                    .putShort((short) sealedKey.length).put(sealedKey).put(sealed).array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
