/*
 * Turns bytes, whole files or single zip entries into lowercase hex digests. Each path goes
 * through toHex, and all but the file method go through digest. Failures are handled differently:
 * digestEntry throws IOException, digest returns null for an unknown algorithm, and the file
 * method returns an empty string on any error.
 */
package com.alibaba.wlc.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HashUtils {

	private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Buffers the whole entry in memory before hashing, so memory use grows with the entry's
	 * uncompressed size.
	 */
	static public String digestEntry(ZipEntry entry, ZipFile apkfile,
			String mdName) throws IOException {
		InputStream ins = null;
		try {
			ins = apkfile.getInputStream(entry);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readlen = 0;
			while ((readlen = ins.read(buffer, 0, 1024)) != -1) {
				bos.write(buffer, 0, readlen);
			}
			return digest(bos.toByteArray(), mdName);
		} finally {
			// The stream is closed even when reading fails; the IOException still reaches the
			// caller.
			if (ins != null)
				ins.close();
		}
	}

	/** SHA-1 of a whole file, as lowercase hex. */
	static public String getFileSha1Native(String path) {
		InputStream ins = null;
		try {
			ins = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[8192];
			int readlen;
			while ((readlen = ins.read(buffer)) != -1) {
				md.update(buffer, 0, readlen);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			// Every failure, including a missing file, yields an empty string, which callers must
			// check before using the result as a hash.
			return "";
		} finally {
			if (ins != null)
				try {
					ins.close();
				} catch (IOException e) {
				}
		}
	}

	static public String sha1(byte[] input) {
		return digest(input, "SHA-1");
	}

	static public String digest(byte[] input, String mdName) {
		try {
			MessageDigest md = MessageDigest.getInstance(mdName);
			md.update(input);
			byte[] digest = md.digest();
			return toHex(digest);
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when the named algorithm is not available.
		return null;
	}

	static public String md5(byte[] input) {
        return digest(input,"MD5");
	}

	/**
	 * Each byte becomes two characters, high nibble first; an empty array gives an empty string.
	 */
	static public String toHex(byte[] digest) {
		char[] chars = new char[2 * digest.length];
		for (int i = 0; i < digest.length; i++) {
			// Masking turns the signed byte into 0..255, so -1 becomes 255 and gives "ff"; without
			// it, the shift would give an index past the table.
			int value = 255 & digest[i];
			chars[(i * 2)] = HEX_CHARS[(value >>> 4)];
			chars[(i * 2 + 1)] = HEX_CHARS[(value & 0xF)];
		}
		return new String(chars);
	}
}
