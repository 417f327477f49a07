/*
 * Encrypts and decrypts byte arrays with a 16-byte key. encrypt packs the bytes into ints with the
 * original length appended as an extra word, enciphers them in place and unpacks every word.
 * decrypt reverses this and uses that last word to trim the padding.
 */
package com.alibaba.wlc.common.util;

// XXTEA block cipher over little-endian 32-bit words.
public final class TeaCipher {

	static private int mix(int sum, int y, int z, int p, int e, int[] k) {
		int a = (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
		return (sum ^ y) + (k[((p & 3) ^ e)] ^ z) ^ a;
	}

	/**
	 * Keys shorter than 16 bytes are zero-padded and longer ones truncated, so a 5-byte key
	 * becomes those 5 bytes followed by 11 zeros.
	 */
	static private byte[] padKey(byte[] key) {
		if (key.length == 16) {
			return key;
		}
		byte[] result = new byte[16];
		System.arraycopy(key, 0, result, 0,
				key.length < 16 ? key.length : 16);
		return result;
	}

	static public byte[] encrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		return intsToBytes(encipher(bytesToInts(data, true), bytesToInts(padKey(key), false)),
				false);
	}

	static private byte[] intsToBytes(int[] data, boolean checkLength) {
		int n = data.length << 2;
		if (checkLength) {
			// The final word holds the plaintext length m, which must fall within the last 4 bytes
			// of the remaining words or null is returned. Example: 3 words give n = 8, so m must
			// be 5 to 8.
			int m = data[(data.length - 1)];
			n -= 4;
			if ((m < n - 3) || (m > n))
				return null;
			n = m;
		}
		byte[] result = new byte[n];

		for (int i = 0; i < n; i++) {
			result[i] = ((byte) (data[(i >>> 2)] >>> ((i & 0x3) << 3)));
		}
		return result;
	}

	static private int[] bytesToInts(byte[] data, boolean includeLength) {
		// Rounds up to whole words: 5 bytes give 2 words, plus 1 length word when requested.
		int n = (data.length & 0x3) == 0 ? data.length >>> 2
				: (data.length >>> 2) + 1;
		int[] result;
		if (includeLength) {
			result = new int[n + 1];
			result[n] = data.length;
		} else {
			result = new int[n];
		}
		n = data.length;
		for (int i = 0; i < n; i++) {
			result[i >>> 2] |= (data[i] & 0xFF) << ((i & 0x3) << 3);
		}
		return result;
	}

	static private int[] encipher(int[] v, int[] k) {
		int n = v.length - 1;
		// Fewer than two words are returned unchanged; with the length word appended, non-empty
		// input to encrypt always has at least two.
		if (n < 1) {
			return v;
		}
		// The round count shrinks as the block grows: 2 words give 6 + 52/2 = 32 rounds.
		int q = 6 + 52 / (n + 1);
		int sum = 0;
		int z = v[n];
		while (q-- > 0) {
			sum += -1640531527;
			int e = sum >>> 2 & 0x3;
			for (int p = 0; p < n; p++) {
				int y = v[(p + 1)];
				v[p] = (z = (v[p] + mix(sum, y, z, p, e, k)));
			}
			int y = v[0];
			v[n] = (z = (v[n] + mix(sum, y, z, n, e, k)));
		}

		return v;
	}

	static public byte[] decrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		return intsToBytes(decipher(bytesToInts(data, false), bytesToInts(padKey(key), false)), true);
	}

	static private int[] decipher(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int q = 6 + 52 / (n + 1);
		// Starts from the sum encipher reaches after q rounds and subtracts the constant each
		// round, so it wraps back to zero after exactly q rounds.
		int sum = q * -1640531527;
		int y = v[0];
		while (sum != 0) {
			int e = sum >>> 2 & 0x3;
			int p;
			for (p = n; p > 0; p--) {
				int z = v[p - 1];
				v[p] = (y = (v[p] - mix(sum, y, z, p, e, k)));
			}
			int z = v[n];
			v[0] = (y = (v[0] - mix(sum, y, z, p, e, k)));
			sum -= -1640531527;
		}
		return v;
	}
}
