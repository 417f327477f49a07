/*
 * Decrypts Base64 text with a JCE block cipher in CBC mode. decryptString converts the key and IV
 * to bytes, decodes the ciphertext and hands off to the subclass's decryptBytes, which calls
 * decryptWithAlgorithm with its algorithm. That method builds the cipher through createCipher,
 * initializes it for decryption and runs doFinal once over the whole buffer. JCE checked
 * exceptions are rethrown as the unchecked CryptoException.
 */
package cn.dradaria.wear.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 封装Java加解密的分组分组加密算法。
 */
public abstract class BlockCipher {

	protected final int blockSize;

	protected final CipherPadding padding;

	/**
	 * 指定 CBC 模式和指定填充方式构造函数。
	 * @param padding 填充方式。
	 */
	public BlockCipher(int blockSize, CipherPadding padding) {
		// For example, 128 passes, while 100 leaves a remainder of 36 and throws.
		if (blockSize % 64 != 0) {
			throw new CryptoException("The block size must be a multiple of 64.");
		}

		this.blockSize = blockSize;
		this.padding = padding;
	}

	private javax.crypto.Cipher createCipher(CipherAlgorithm algorithm, CipherMode mode) {
		// Only PKCS5Padding is handed to the JCE; every other padding falls back to NoPadding
		CipherPadding actualPadding = this.padding != CipherPadding.PKCS5Padding
				? CipherPadding.NoPadding
				: this.padding;

		// With AES and PKCS5Padding this builds "AES/CBC/PKCS5Padding". With SpacePadding it
		// builds "AES/CBC/NoPadding", so the input must be whole cipher blocks and any padding
		// bytes remain in the output.
		String algorithmName = String.format("%s/%s/%s", algorithm.name(), mode.name(), actualPadding.name());

		try {
			return javax.crypto.Cipher.getInstance(algorithmName);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * 指定密钥、偏移量，将数据解密为字符串。
	 * @param key 加密会话密钥。
	 * @param iv 偏移量。
	 * @param encryptedString 经过加密的数据。
	 * @return 解密后的字符串。
	 */
	public String decryptString(String key, String iv, String encryptedString) {
		// getBytes uses the platform default charset, and the byte count sets the key size: a
		// 16-character ASCII key gives a 16-byte AES key. AES also needs a 16-byte IV, or init
		// fails with CryptoException.
		byte[] keyBuffer = key.getBytes();
		byte[] ivBuffer = iv.getBytes();
		// A malformed Base64 string makes Base64.decode throw IllegalArgumentException, which is
		// not wrapped in CryptoException.
		byte[] encryptedBuffer = Base64.decode(encryptedString, Base64.DEFAULT);

		byte[] rawBuffer = this.decryptBytes(keyBuffer, ivBuffer, encryptedBuffer);
		return new String(rawBuffer);
	}

	public abstract byte[] decryptBytes(byte[] keyBuffer, byte[] ivBuffer, byte[] encryptedBuffer);

	protected byte[] decryptWithAlgorithm(CipherAlgorithm algorithm,
										  byte[] keyBuffer, byte[] ivBuffer, byte[] encryptedBuffer) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(keyBuffer, algorithm.name());
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBuffer);

			javax.crypto.Cipher cipher = this.createCipher(algorithm, CipherMode.CBC);
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

			return cipher.doFinal(encryptedBuffer);
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new CryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		}
	}
}
