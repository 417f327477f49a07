package com.zendalia.ssp.base.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	private static final String ROOT_DIR = "zendalia_ssp";

	public static void close(Closeable... closeables) {
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					LogUtils.w(e);
				}
			}
		}
	}

	/** Reads the stream to its end; null when reading fails. */
	public static byte[] getByteFromStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			LogUtils.w(e);
			return null;
		}
		return out.toByteArray();
	}

	/** The SDK's folder on external storage, ending with a separator. */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_DIR
				+ File.separator;
	}

	/** The folder for cached ad icons, created when missing. */
	public static String getIconDir() {
		String dir = Utils.getContext().getCacheDir().getAbsolutePath() + File.separator + "icon" + File.separator;
		createDirs(dir);
		return dir;
	}

	public static boolean createDirs(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
