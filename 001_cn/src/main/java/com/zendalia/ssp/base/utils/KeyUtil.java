package com.zendalia.ssp.base.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 and AES-128/CBC for the SDK's parameters: a key or IV text is cut or zero-padded to 16
 * characters.
 */
public class KeyUtil {

	public static String getMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return bytesToHexString(md.digest((text == null ? "" : text).getBytes("UTF-8")));
		} catch (Exception e) {
			LogUtils.w(e);
			return "";
		}
	}

	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] key16(String text) throws Exception {
		byte[] out = new byte[16];
		byte[] in = text.getBytes("UTF-8");
		for (int i = 0; i < 16; i++) {
			out[i] = i < in.length ? in[i] : (byte) '0';
		}
		return out;
	}

	private static byte[] crypt(int mode, String key, String iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key16(key), "AES"), new IvParameterSpec(key16(iv)));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, key, iv, data);
	}

	public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, key, iv, data);
	}

	/** Encrypts content with seed as key and IV, as Base64 text. */
	public static String encryptAES(String seed, String content) throws Exception {
		return Base64.encode(encrypt(seed, seed, content.getBytes("UTF-8")), "UTF-8");
	}

	public static String decryptAES(String seed, String encrypted) throws Exception {
		return new String(decrypt(seed, seed, Base64.decode(encrypted.getBytes("UTF-8"))), "UTF-8");
	}
}
