/*
 * Holds one RSA private key, decoded once from hex text when the class loads, and uses it both to
 * turn bytes into uppercase hex ciphertext and to turn ciphertext bytes back into a String. Each
 * encrypt or decrypt call rebuilds the PrivateKey from the DER bytes through KeyFactory, so the
 * calls share no key or cipher state. hexToBytes and bytesToHex are the two directions of the hex
 * encoding the other methods rely on.
 */
package cn.dradaria.fitapp.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {

    // hex-encoded PKCS#8 RSA private key goes here
    private static final byte [] privateKeyDer = hexToBytes("");

    public static String encrypt(byte[] src) throws Exception {

        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyDer);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        PrivateKey privateKey=keyFactory.generatePrivate(pkcs8KeySpec);

        Cipher  cipher = Cipher.getInstance(keyFactory.getAlgorithm());

        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        // The cipher output is binary, so it is returned as two uppercase hex digits per byte.
        return bytesToHex(cipher.doFinal(src));
    }

    private static boolean isHexChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') ||
                (c >= 'A' && c <= 'F');
    }

    public static byte[] hexToBytes(String src) {
        if (src.length() < 0 || src.length() % 2 != 0)
            throw new IllegalArgumentException("Invalid hex String length");
        byte[] dest = new byte[src.length() / 2];
        for (int i = 0; i < src.length(); i = i + 2) {
            char high = src.charAt(i);
            char low = src.charAt(i + 1);
            // Character.digit gives -1 for a non-hex character and also accepts non-ASCII digits,
            // so this ASCII check has to run first.
            if ( !isHexChar(high) || !isHexChar(low)) {
                throw new IllegalArgumentException("Invalid hex String format");
            }
            // For "7F", 7 shifted left four bits is 0x70, and adding 15 gives 127; "FF" sums to
            // 255, which the cast narrows to -1.
            dest[i / 2] = (byte) ((Character.digit(high, 16) << 4)
                    + Character.digit(low, 16));
        }
        return dest;
    }

    public static String decrypt(byte[] src) throws Exception {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyDer);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");// 根据密钥规范生成密钥对象
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The plaintext bytes become text through the platform default charset.
        String originalString = new String(cipher.doFinal(src));
        return originalString;
    }

    protected final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for(byte b : bytes) { // 利用位运算进行转换
            // Masking turns a negative byte such as 0xA3 (-93) into 163, so both table indexes
            // stay in 0..15 and yield "A" then "3".
            int a = b & 0xff;
            buf[index++] = hexDigits[a >>> 4];
            buf[index++] = hexDigits[a & 0xf];
        }

        return new String(buf);
    }
}
