/*
 * Provides one identifier for the device and keeps copies of it in three places: this app's own
 * preferences, an encrypted Base64 file on external storage, and Settings.System. getCuid() looks
 * in memory, then the preferences, then the external file, then Settings. Only when all of these
 * are empty does it create a new value and write it to all three places. A value found in the
 * external file is also copied into Settings.
 */
package com.zendalia.ssp.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

/**
 * cuid管理器：
 * <p/>
 * 获取cuid逻辑如下：
 * <p/>
 * 1、使用ANDROID_ID+IMEI+随机生成guiid的md5作为cuid； 2、保存到系统settings表中； 3、加密备份到sd卡中；
 * 4、如果各处都没有cuid时执行1-3步；
 * <p/>
 */

public final class CuidUtils {

	private static final String CUID = "hj_cuid_cache";
	/**
	 * In-memory cache, filled by the first successful getCuid() call and then returned directly.
	 */
	private static String cuid;

	private static final String EXT_FILE = "zendalia/.cuid";
	private static final String AES_KEY = "AES_KEY_16_BYTES";
	private static final String KEY_SYSTEM_SETTINGS_CUID = "com.zendalia.stub.cuid.20140311.v1";

	private static String createCuid() {

		LogUtils.d("**** createCuid ****");
		

		String imei = NetworkUtils.getIMEI(0);
		String androidId = SystemUtils.getAndroidID();

		String checkCuid = "";
		if (TextUtils.isEmpty(checkCuid)) {
			String random = UUID.randomUUID().toString();
			LogUtils.d("uuid: " + random);
			// The new value is the MD5 of the IMEI, the Android ID and a random UUID, so two calls
			// give different values even on the same device.
			checkCuid = KeyUtil.getMD5(imei + androidId + random);
			LogUtils.d("CUID-generated: " + checkCuid);

			// All three copies are written so that later lookups find the value, whichever stores
			// are still present.
			writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, checkCuid);
			setExternalCuid(checkCuid);
			setToSp(checkCuid);
		}

		return checkCuid;
	}

	/**
	 * Each step runs only if the previous one left the value empty. A value found in Settings is
	 * returned without being copied to the other stores.
	 */
	public static String getCuid() {

		if (TextUtils.isEmpty(cuid)) {
			cuid = getFromSp();
		}

		if (TextUtils.isEmpty(cuid)) {
			cuid = getCuidFromSdcard();
		}

		if (TextUtils.isEmpty(cuid)) {
			cuid = getCuidFromSetting();
		}

		if (TextUtils.isEmpty(cuid)) {
			cuid = createCuid();
		}

		return cuid;
	}

	private static String getCuidFromSdcard() {
		String cuid = getExternalCuid();
		if (!TextUtils.isEmpty(cuid)) {
			LogUtils.d("<<< Get CUID from ext : " + cuid);
			writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
		}
		return cuid;
	}

	private static String getCuidFromSetting() {
		String cuid = "";
		try {

			// Any exception, for example a missing context, is logged and returns "", which sends
			// getCuid() on to creating a new value.
			cuid = Settings.System.getString(Utils.getContext().getContentResolver(), KEY_SYSTEM_SETTINGS_CUID);

			LogUtils.d("<<< Try to get CUID from sys : " + cuid);
		} catch (Exception e) {
			LogUtils.w("Settings.System.getString or putString failed" + e);
		}
		return cuid;
	}

	private static String getExternalCuid() {
		BufferedReader reader = null;
		String result = "";
		try {
			// The file is read relative to the external storage root. This path is also what
			// setExternalCuid() builds from FileUtils.getExternalStoragePath().
			File dir = new File(Environment.getExternalStorageDirectory(), EXT_FILE);
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(dir), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined without separators. Base64.decode would skip newlines anyway.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String encryptedCuid = sb.toString();
			if (!TextUtils.isEmpty(encryptedCuid.trim())) {
				// Base64-decodes the text, then decrypts it through KeyUtil, passing AES_KEY as
				// both of its first two arguments, as the write path does.
				result = new String(KeyUtil.decrypt(AES_KEY, AES_KEY, Base64.decode(encryptedCuid.getBytes("UTF-8"))),
						"UTF-8");
			}
		} catch (FileNotFoundException e) {
			// A missing file is the normal first-run case, so it is logged at debug level and
			// returns "".
			LogUtils.d("No sdcard backup found!");
		} catch (IOException e) {
			LogUtils.w("Read sdcard backup fail!\r\n" + e);
		} catch (Exception e) {
			LogUtils.w("Decode sdcard backup fail!\r\n" + e);
		} finally {
			FileUtils.close(reader);
		}

		return result;
	}

	private static String getFromSp() {
		SharedPreferences pref = Utils.getContext().getSharedPreferences(CUID, Context.MODE_PRIVATE);
		return pref.getString(CUID, "");
	}

	private static boolean isPermissionAllowed(Context ctx, String permission) {
		boolean permitted = true;
		// checkCallingOrSelfPermission also counts a permission held by this app's own process.
		if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permitted = false;
		}
		return permitted;
	}

	private static void setExternalCuid(String cuid) {
		if (TextUtils.isEmpty(cuid)) {
			return;
		}
		String path = FileUtils.getExternalStoragePath();
		BufferedWriter writer = null;
		try {
			// The file is written only if the directory can be created or already exists. The
			// false flag makes the write overwrite the file instead of appending.
			if (FileUtils.createDirs(path)) {
				writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(new File(path, EXT_FILE), false), "UTF-8"));
				String encryptedCuid = Base64.encode(KeyUtil.encrypt(AES_KEY, AES_KEY, cuid.getBytes("UTF-8")),
						"UTF-8");
				LogUtils.d(">>> Write encoded ：\r\n" + encryptedCuid);
				writer.write(encryptedCuid);
				writer.flush();
				FileUtils.close(writer);
			}
		} catch (IOException e) {
			LogUtils.w("Write sdcard backup fail!\r\n" + e);
		} catch (Exception e) {
			LogUtils.w("Encode sdcard backup fail!\r\n" + e);
		} finally {
			FileUtils.close(writer);
		}
	}

	private static void setToSp(String cuid) {
		SharedPreferences pref = Utils.getContext().getSharedPreferences(CUID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(CUID, cuid);
		editor.commit();
	}

	private static void writeSystemSettings(String key, String value) {
		Context ctx = Utils.getContext();

		// Settings.System is written only when WRITE_SETTINGS is granted. Otherwise this copy is
		// silently skipped, and failures are only logged.
		if (isPermissionAllowed(ctx, Manifest.permission.WRITE_SETTINGS)) {

			try {

				Settings.System.putString(ctx.getContentResolver(), key, value);

			} catch (Exception e) {
				LogUtils.w("Settings.System.getString or putString failed" + e);
			}
		}
	}

}
