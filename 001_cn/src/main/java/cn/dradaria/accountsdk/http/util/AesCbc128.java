/*
 * Encrypts and decrypts with AES in CBC mode and PKCS5 padding. The string methods turn key, IV
 * and text into bytes with the platform default charset. Encrypt hex-encodes the ciphertext, and
 * decrypt hex-decodes its input first. The byte methods do the cipher work with a new Cipher on
 * each call, so the class keeps no state between calls. The key must be 16, 24 or 32 bytes and the
 * IV 16 bytes, or init throws.
 */
package cn.dradaria.accountsdk.http.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCbc128 {

    public String encrypt(String secretText, String textIv, String text) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Output is lowercase hex, two characters per ciphertext byte.
        return Hex.toHex(encryptBytes(secretText.getBytes(), textIv.getBytes(), text.getBytes()));
    }

    byte[] encryptBytes(byte[] secretText, byte[] textIv, byte[] text) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec secretTextSpec = new SecretKeySpec(secretText, "AES");
        IvParameterSpec textIvSpec = new IvParameterSpec(textIv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretTextSpec, textIvSpec);
        // PKCS5 padding always adds 1 to 16 bytes: 5 bytes of text give 16 bytes of ciphertext,
        // and 16 bytes give 32.
        return cipher.doFinal(text);
    }

    public String decrypt(String secretText, String textIv, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // The default charset here matches the getBytes used on encrypt, so text round-trips on
        // the same platform.
        return new String(decryptBytes(secretText.getBytes(), textIv.getBytes(), Hex.fromHex(encrypted)));
    }

    byte[] decryptBytes(byte[] secretText, byte[] textIv, byte[] encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec secretTextSpec = new SecretKeySpec(secretText, "AES");
        IvParameterSpec textIvSpec = new IvParameterSpec(textIv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretTextSpec, textIvSpec);
        // A wrong key or IV, or damaged input, usually surfaces here as BadPaddingException.
        return cipher.doFinal(encrypted);
    }
}
