/*
 * Combines file MD5 hashing, HTTP entity reading and a Wi-Fi check. md5File memory-maps the file
 * and feeds it to the one MessageDigest shared by the class. It then formats the result through
 * toHexString, toHexRange and appendHexByte, using the lowercase hexDigits table. Since every
 * md5File call updates and resets that same digest, calls must not overlap across threads.
 */
package com.zendalia.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;

public class Md5Utils {
	public static TagLogger logger = TagLogger.forTag("Utils");

	protected static MessageDigest digest = null;
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Ex");
		}
	}

	@SuppressWarnings("resource")
	public static String md5File(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		FileChannel ch = in.getChannel();
		// The whole file is mapped in one region. Calling digest() afterwards also resets the
		// shared digest for the next call.
		MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
				file.length());
		digest.update(byteBuffer);
		String md5 = toHexString(digest.digest());
		if (in != null) {
			in.close();
		}
		return md5;
	}
	
	/**
	 * Unlike HttpUtils.readEntityString, this decodes as UTF-8 and drops line breaks, because
	 * readLine strips them, so a body "a\nb" becomes "ab". It returns "" for a null entity or a
	 * read error.
	 */
	public static String readEntity(HttpEntity entity)
	{
		String contentStr = "";
		if (entity != null)
		{
			InputStream instreams = null;
			try
			{
				try
				{
					instreams = entity.getContent();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				StringBuilder sbBuffer = new StringBuilder();
				BufferedReader readerSb = new BufferedReader(
						new InputStreamReader(instreams, "UTF-8"), 8192);
				String line = null;
				while ((line = readerSb.readLine()) != null)
				{
					sbBuffer.append(line);
				}

				contentStr = new String(sbBuffer);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (instreams != null)
				{
					try
					{
						instreams.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return contentStr;
	}

	private static String toHexString(byte[] b) {
		return toHexRange(b, 0, b.length);
	}

	private static String toHexRange(byte[] b, int start, int len) {
		StringBuffer sb = new StringBuffer(len * 2);
		int end = start + len;
		for (int i = start; i < end; i++) {
			appendHexByte(b[i], sb);
		}
		return sb.toString();
	}

	private static void appendHexByte(byte b, StringBuffer sb) {
		// For byte 0xA7, (0xA7 & 0xF0) >> 4 is 10, giving 'a', and the low nibble 7 gives '7', so
		// the result is "a7". Masking first keeps negative bytes from sign-extending into a bad
		// index.
		char high = hexDigits[(b & 0xf0) >> 4];
		char low = hexDigits[(b & 0x0f)];
		sb.append(high);
		sb.append(low);
	}
	
	/**
	 * Determines whether the active network is Wi-Fi.
	 * 
	 * @param context
	 *            the {@link Context} to get the connectivity service from
	 * @return true if the active network is Wi-Fi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Returns null when no network is active, and the check below then gives false.
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
