/*
 * Helpers around Apache HttpClient responses and MD5 hashing. readResponseString unwraps the
 * entity, readEntityString drains its stream into a string, and parseResponseJson passes that
 * string to parseJson. md5Hex digests bytes and formats them through toHex. gzip compresses a byte
 * array in memory. readEntityString uses closeQuietly for its cleanup.
 */
package com.zendalia.device;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtils {

	private final static TagLogger logger = TagLogger.forTag("Utility");

	/**
	 * Returns "" for a null entity and for any read failure, so callers cannot tell an empty body
	 * from an error. bos.toString() decodes the bytes with the platform default charset.
	 */
	public static String readEntityString(HttpEntity entity) {
		if (entity == null) {
			return "";
		}
		
		InputStream is = null;
		
		try {
			is = entity.getContent();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int r = -1;
			
			while ((r = is.read(b)) != -1) {
				bos.write(b, 0, r);
			}

			String result = bos.toString();
			logger.debug("ServerRespondInfo=" + result);
			return result;

		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			closeQuietly(is);
		}
		
		return "";
	}

	public static String readResponseString(HttpResponse response) {
		// A null response yields null here, not the "" that readEntityString gives for a null
		// entity.
		return response == null ? null : readEntityString(response.getEntity());
	}
	
	// Hashing methods.
	/**
	 * Writes the bytes as two-digit hex values, each followed by the separator.
	 */
	private static String toHex(byte[] bytes, String distinguish,
			boolean uppercase) {
		StringBuilder stringBuilder = new StringBuilder();

		for (byte b : bytes) {
			// Masking with 0xFF widens the signed byte to 0..255, so byte -1 becomes "ff" rather
			// than "ffffffff". One-digit results such as "a" are padded to "0a" below.
			String hex = Integer.toHexString(0xFF & b);

			if (uppercase) {
				hex = hex.toUpperCase();
			}

			if (hex.length() == 1) {
				stringBuilder.append("0");
			}

			stringBuilder.append(hex).append(distinguish);
		}

		return stringBuilder.toString();
	}

	/**
	 * MD5 hashes a byte array and outputs it as a hexadecimal string.
	 * 
	 * @param bs
	 *  the byte[] you wish to digest and hash
	 * @param uppercase
	 *  whether the hex digits are upper case
	 * @return
	 *  the MD5 hash as a 32 hex digit (16 byte) String
	 */
	public static String md5Hex(byte[] bs, boolean uppercase) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(bs);
			byte[] digest = md.digest();
			// With an empty separator the 16-byte digest becomes 32 hex characters in a row.
			return toHex(digest, "", uppercase);

		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this only turns the checked exception
			// into an unchecked one.
			throw new RuntimeException(e);
		}
	}
	
	public static JSONObject parseResponseJson(HttpResponse response) {
		return parseJson(readResponseString(response));
	}
	
	/**
	 * Any malformed input yields an empty object, so bad JSON and a body without the expected keys
	 * look the same to callers.
	 */
	public static JSONObject parseJson(String content) {
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static void closeQuietly(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * finish() writes the gzip trailer before toByteArray reads the buffer. Any exception,
	 * including one from a null input, leaves out as null.
	 */
	public static byte[] gzip(byte[] in) {
		byte[] out = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream zos = new GZIPOutputStream(bos);
			zos.write(in);
			zos.finish();
			zos.close();
			out = bos.toByteArray();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}
}
