/*
 * Binds BlockCipher's shared decryption path to the AES algorithm name.
 */
package cn.dradaria.wear.crypto;

/**
 * AES-128加解密实现类。
 */
public class Aes128Cipher extends BlockCipher {
	
	/**
	 * 指定 CBC 模式和指定填充方式构造函数。
	 * @param padding 填充方式。
	 */
	public Aes128Cipher(CipherPadding padding) {
		// 128 passes the multiple-of-64 check and sets only blockSize; the key length follows the
		// key bytes supplied.
		super(128, padding);
	}

	@Override
	public byte[] decryptBytes(byte[] key, byte[] iv, byte[] encryptedBuffer) {
		return this.decryptWithAlgorithm(CipherAlgorithm.AES, key, iv, encryptedBuffer);
	}

}
