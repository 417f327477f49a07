/*
 * Locates or unpacks a native library lib<name>.so in the app's data directory. getLibFile builds
 * the target path. extractLib returns that path at once if the file exists; otherwise it copies
 * lib/armeabi/lib<name>.so out of the app's own APK.
 */
package com.alibaba.wlc.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibUtils {

	static public File getLibFile(Context context, String lib) {
		String libDir = context.getApplicationInfo().dataDir;
		String libFilename = String.format("lib%s.so", new Object[] { lib });
		return new File(libDir, libFilename);
	}

	static public String extractLib(Context context, String lib)
			throws Exception {
		ZipFile zf = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			File destFile = getLibFile(context, lib);
			// An existing file is reused as is, without comparing it to the APK entry.
			if (destFile.exists()) {
				return destFile.getAbsolutePath();
			}

			ApplicationInfo ai = context.getApplicationInfo();
			zf = new ZipFile(ai.sourceDir);

			ZipEntry ze = zf
					.getEntry(String.format("lib/armeabi/lib%s.so", lib));
			// Returns null when the APK holds no entry for this name under the armeabi directory.
			if (ze == null) {
				if (zf != null) {
					zf.close();
					zf = null;
				}
				return null;
			}

			is = zf.getInputStream(ze);
			byte[] buffer = new byte[1024];
			int readlen = 0;
			os = new FileOutputStream(destFile);

			while ((readlen = is.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, readlen);
			}

			return destFile.getAbsolutePath();
		} finally {
			if (os != null)
				os.close();
			if (is != null)
				is.close();
			if (zf != null)
				zf.close();
		}
	}
}
