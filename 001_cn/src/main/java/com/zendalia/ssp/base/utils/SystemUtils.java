/*
 * Collects device, SIM, network, screen, locale, CPU and app-version facts from Android system
 * services, Build fields and /proc/cpuinfo, and returns each as a string or number. When a value
 * is missing, most getters return a fixed fallback such as "nul", "0" or -1, and most log failures
 * through LogUtils instead of throwing. The client and device identifiers go through encrypt
 * before they are returned. CPU detection runs from getCPUInfo to parseCPUInfo, which fills a
 * CPUInfo of bit-flag fields that getCpuModel then tests. The class also gzips byte arrays, caches
 * the user agent in SharedPreferences, and opens URLs in an external viewer.
 */
package com.zendalia.ssp.base.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * The class holds no state of its own; every method is static and reads the shared context through
 * Utils.getContext() on each call.
 */
public class SystemUtils {

	/**
	 * Passes the value from CuidUtils.getCuid() and the input to KeyUtil.encryptAES; if that
	 * throws, the plain input is returned unchanged, so callers cannot tell whether the result is
	 * encrypted.
	 */
	private static String encrypt(String str) {
		String result = str;
		try {
			result = KeyUtil.encryptAES(CuidUtils.getCuid(), str);
		} catch (Exception e) {
			LogUtils.w("encrypt ChannelID error." + e);
		}
		return result;
	}

	/**
	 * Returns null when compression fails, so callers must check for null before using the result.
	 */
	public static byte[] gZip(byte[] data) {

		byte[] b = null;

		try {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			GZIPOutputStream gzip = new GZIPOutputStream(bos);

			gzip.write(data);

			// finish() writes the gzip trailer before toByteArray() reads the buffer; without it
			// the output would be truncated.
			gzip.finish();

			gzip.close();

			b = bos.toByteArray();

			bos.close();

		} catch (Exception e) {
			LogUtils.w("GZip压缩失败");
			LogUtils.w(e);
		}

		return b;

	}

	/**
	 * 获取AndroidID
	 * 
	 * @return
	 */
	public static String getAndroidID() {
		// The result is always exactly 16 characters unless it falls back to "nul": a longer ID is
		// cut to its first 16, and a shorter one such as "abc123" (6 chars) gets ten "2"s appended
		// to make "abc1232222222222". If getString returns null, trim() throws and aid keeps
		// "nul".
		String aid = "nul";
		try {
			aid = Settings.Secure
					.getString(Utils.getContext().getContentResolver(),
							Settings.Secure.ANDROID_ID)
					.trim();
			if (!TextUtils.isEmpty(aid)) {
				int count = 16 - aid.length();
				if (count <= 0) {
					aid = aid.substring(0, 16);
				} else {
					// 不足16位时补"2"
					StringBuilder sb = new StringBuilder(aid);
					while (count > 0) {
						sb.append("2");
						count--;
					}
					aid = sb.toString();
				}
			} else {
				aid = "nul";
			}
		} catch (Exception e) {
			LogUtils.w("获取Android ID 失败");
			LogUtils.w(e);
		}
		return aid;
	}

	public static String getAppVer() {
		PackageInfo info = getAppVersionInfo();
		return info == null ? "nul" : info.versionName;
	}

	/**
	 * 获取应用程序版本信息
	 * 
	 * @return
	 */
	private static PackageInfo getAppVersionInfo() {
		PackageInfo info = null;
		try {
			info = Utils
					.getContext()
					.getPackageManager()
					.getPackageInfo(Utils.getContext().getPackageName(),
							16384);
		} catch (Exception e) {
			LogUtils.w("AppVersionInfo 获取失败");
			LogUtils.w(e);
		}
		return info;
	}

	public static String getBluetoothMac() {
		String blueToothMac = "nul";
		try {
			blueToothMac = BluetoothAdapter.getDefaultAdapter().getAddress();
			LogUtils.d("蓝牙 mac  ：  " + blueToothMac);

		} catch (Exception e) {
			LogUtils.w("蓝牙Mac地址获取失败");
			LogUtils.w(e);
		}
		return blueToothMac;
	}

	/**
	 * 获取当前连接 WiFi 的 BSSID
	 * 
	 * @return
	 */
	public static String getBssId() {
		// If an exception occurs, "nul" survives, because the empty check below only catches a
		// null or empty BSSID and turns it into "0".
		String bssId = "nul";
		try {
			WifiManager wm = (WifiManager) Utils.getContext()
					.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				if (wi != null) {
					bssId = wi.getBSSID();
				}
			}
		} catch (Exception e) {
			LogUtils.w("获取手机mac地址 失败");
			LogUtils.w(e);
		}
		if (TextUtils.isEmpty(bssId)) {
			bssId = "0";
		}
		return bssId;
	}

	/**
	 * 读取CPU信息
	 * 
	 * @return
	 */
	private static CPUInfo getCPUInfo() {
		String cpuStr = "";
		try {
			// Only the first 1024 bytes are read, so CPU features listed later in the file are not
			// seen by parseCPUInfo.
			byte[] b = new byte[1024];
			RandomAccessFile randomAccessFile = new RandomAccessFile(
					"/proc/cpuinfo", "r");
			if (randomAccessFile.read(b) != -1) {
				cpuStr = new String(b, "UTF-8");
			}
			// The buffer is zero-filled beyond the bytes actually read, so the string is cut at
			// the first NUL character to drop that padding.
			int idx = cpuStr.indexOf(0);
			if (idx != -1) {
				cpuStr = cpuStr.substring(0, idx);
			}
		} catch (IOException e) {
			LogUtils.w("CPU info 获取失败");
			LogUtils.w(e);
		}
		return parseCPUInfo(cpuStr);
	}

	public static String getCPUSerial() {
		// 序列号
		String serial = "0000000000000000";

		LineNumberReader lnr = null;
		try {

			// 读取CPU信息的命令
			Process process = Runtime.getRuntime()
					.exec("cat /proc/cpuinfo");

			lnr = new LineNumberReader(
					new InputStreamReader(process.getInputStream(),
							"UTF-8"));

			String line = "";
			// Reads at most 99 lines; if no line contains "Serial", the sixteen-zero default is
			// returned.
			for (int i = 1; i < 100; i++) {
				// 逐行读取
				line = lnr.readLine();

				// 当行等于NULL时直接跳出
				if (line == null) {
					break;
				}

				// 当该行中存在Serial这个字段时，截取冒号后面的序列号
				if (line.contains("Serial")) {
					// Takes the text after the first colon, so "Serial\t\t: 00ab" gives "00ab"; if
					// there is no colon, indexOf gives -1 and the whole trimmed line is used.
					serial = line.substring(line.indexOf(":") + 1,
							line.length()).trim();
					break;
				}
			}
		} catch (Exception e) {
			LogUtils.w("CPU 序列号 获取失败");
			LogUtils.w(e);
		} finally {
			FileUtils.close(lnr);
		}
		return serial;
	}

	/**
	 * 获取手机基站ID接口
	 * 
	 * @return
	 */
	public static String getCellularId() {
		String cellId = "";
		try {
			TelephonyManager manager = (TelephonyManager) Utils.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null manager makes hasSimCard throw, and the catch below lets the "0" fallback
			// apply.
			if (hasSimCard(manager)) {
				CellLocation cellLocation = manager.getCellLocation();
				if (cellLocation != null) {
					// A GSM location yields its cell ID and a CDMA location its base station ID;
					// any other subtype leaves cellId empty, which becomes "0".
					if (cellLocation instanceof GsmCellLocation) {
						GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
						cellId = gsmCellLocation.getCid() + "";
					} else if (cellLocation instanceof CdmaCellLocation) {
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
						cellId = cdmaCellLocation.getBaseStationId() + "";
					}
				}
			} else {
				LogUtils.w("没有sim卡");
			}
		} catch (Exception e) {
			LogUtils.w("getCellularId 失败");
			LogUtils.w(e);
		}
		if (TextUtils.isEmpty(cellId)) {
			cellId = "0";
		}
		return cellId;
	}

	/**
	 * 产品分发接口-客户端Clientid指代码
	 * 
	 * @return
	 */
	public static String getClientID() {
		return encrypt(NetworkUtils.getIMEI(0));
	}

	/**
	 * 获取 CPU 型号 , armv5 armv6 armv7
	 * 
	 * @return
	 */
	public static String getCpuModel() {
		// If /proc/cpuinfo yields nothing, parseCPUInfo returns null and the field access below
		// throws; the catch then leaves "nul". The checks run from armv5 to armv7, and the first
		// matching bit wins.
		String model = "nul";
		try {
			CPUInfo cpuInfo = getCPUInfo();
			if ((cpuInfo.mCPUType & CPUInfo.CPU_TYPE_ARMV5TE) == CPUInfo.CPU_TYPE_ARMV5TE) {
				model = "armv5";
			} else if ((cpuInfo.mCPUType & CPUInfo.CPU_TYPE_ARMV6) == CPUInfo.CPU_TYPE_ARMV6) {
				model = "armv6";
			} else if ((cpuInfo.mCPUType & CPUInfo.CPU_TYPE_ARMV7) == CPUInfo.CPU_TYPE_ARMV7) {
				model = "armv7";
			} else {
				model = "unknown";
			}
		} catch (Exception e) {
			LogUtils.w("CPU 类型获取失败");
			LogUtils.w(e);
		}
		return model;
	}

	/**
	 * 返回屏幕dpi比
	 * 
	 * @return
	 */
	public static float getDPI() {
		// Unlike most getters here, this one has no try/catch, so a failure to reach the window
		// service propagates to the caller.
		WindowManager wm = (WindowManager) Utils.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// density is the scale factor relative to 160 dpi, for example 2.0 on a 320 dpi screen;
		// getDeviceDPI returns the raw dpi instead.
		return dm.density;
	}

	/**
	 * 获取制造商和设备型号
	 * 
	 * @return
	 */
	public static String getDevice() {

		String ver = Build.MODEL;
		if (TextUtils.isEmpty(ver)) {
			ver = "nul";
		} else {
			// Underscores inside the model and manufacturer become hyphens, so the single "_"
			// joining them stays the only separator: "Acme_Co" and "X_1" give "Acme-Co_X-1".
			ver = ver.replace("_", "-");
		}
		String manufacturer = Build.MANUFACTURER;
		if (TextUtils.isEmpty(manufacturer)) {
			manufacturer = "nul";
		} else {
			manufacturer = manufacturer.replace("_", "-");
		}
		return manufacturer + "_" + ver;
	}

	/**
	 * 获取DPI
	 * 
	 * @return
	 */
	public static double getDeviceDPI() {
		WindowManager wm = (WindowManager) Utils.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	/**
	 * 手机唯一标识 deviceid
	 * 
	 * @return
	 */
	public static String getDeviceID() {
		// Returns "" rather than "nul" when no MAC address is available, and encrypts it
		// otherwise.
		String macAddress = NetworkUtils.getMacAddress();
		
		if (!TextUtils.isEmpty(macAddress)) {
			return encrypt(macAddress);
		} else {
			return "";
		}
	}

	/**
	 * 获取设备名字，如 MT65
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		String ver = Build.MODEL;
		if (TextUtils.isEmpty(ver))
			ver = "nul";

		return ver;
	}

	/**
	 * 获取设备类型
	 */

	public static int getDeviceType() {
		// 设备类型4强制转为手机，5强制转为平板
		int screenLayout = Utils.getResources()
				.getConfiguration().screenLayout;
		// The mask keeps only the screen-size bits, so LARGE and XLARGE both reach 5 (tablet),
		// while SMALL, NORMAL and UNDEFINED give 4 (phone).
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return 5;
		}
		return 4;
	}

	/**
	 * 返回sim卡的IMSI号码
	 * 
	 * @return
	 */
	public static String getIMSI() {
		Context context = Utils.getContext();
		if (context == null) {
			return "nul";
		}
		String imsi = "nul";
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = manager.getSubscriberId();
			if (TextUtils.isEmpty(imsi))
				imsi = "nul";
		} catch (Exception e) {
			LogUtils.w("获取IMSI 失败");
			LogUtils.w(e);
		}
		return imsi;
	}

	/**
	 * 获取手机基站lac接口
	 * 
	 * @return
	 */
	public static String getLac() {
		String lac = "";
		try {
			TelephonyManager manager = (TelephonyManager) Utils.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The branches mirror getCellularId: GSM gives its LAC and CDMA its network ID, and an
			// empty result becomes "0".
			if (hasSimCard(manager)) {
				CellLocation cellLocation = manager.getCellLocation();
				if (cellLocation != null) {
					if (cellLocation instanceof GsmCellLocation) {
						GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
						lac = gsmCellLocation.getLac() + "";
					} else if (cellLocation instanceof CdmaCellLocation) {
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
						lac = cdmaCellLocation.getNetworkId() + "";
					}
				}
			} else {
				LogUtils.w("没有sim卡");
			}
		} catch (Exception e) {
			LogUtils.w("Get Lac 失败");
			LogUtils.w(e);
		}
		if (TextUtils.isEmpty(lac)) {
			lac = "0";
		}
		return lac;
	}

	/**
	 * 语言，
	 * 
	 * @return
	 */
	public static String getLanguage() {
		String language = "nul";
		try {
			Locale locale = Utils.getResources()
					.getConfiguration().locale;
			language = locale.getLanguage();
		} catch (Exception e) {
			LogUtils.w("系统语言 获取失败");
			LogUtils.w(e);
		}
		return language;
	}

	/**
	 * 经度，纬度
	 * 
	 * @return 0经度,1纬度
	 */
	public static double[] getLocation() {
		try {
			// 获取地理位置管理器
			LocationManager mlocationManager = (LocationManager) Utils
					.getContext().getSystemService(Context.LOCATION_SERVICE);
			String provider = null; // 位置提供器
			List<String> providers = mlocationManager.getProviders(true);
			// GPS is preferred over the network provider, and only enabled providers are
			// considered. Only a cached last-known fix is read; no new location is requested.
			if (providers.contains(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			}

			Location mlocation = null;
			if (provider != null) {
				mlocation = mlocationManager.getLastKnownLocation(provider);
			}

			// The array is ordered longitude first, then latitude, and {-1, -1} means that no fix
			// or no provider is available.
			if (mlocation == null) {
				return new double[] { -1, -1 };
			} else {
				return new double[] { mlocation.getLongitude(),
						mlocation.getLatitude() };
			}
		} catch (Exception e) {
			LogUtils.w("获取经纬度失败");
			e.printStackTrace();
			return new double[] { -1, -1 };
		}
	}

	/**
	 * 运营商国家区号
	 * 
	 * @return
	 */
	public static String getMcc() {
		String mcc = "nul";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) Utils
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				String operator = telephonyManager.getNetworkOperator();
				// The operator string must be longer than three characters: "12345" gives "123",
				// while a string of exactly three characters keeps "nul" and so gets the default
				// below.
				if (operator != null && operator.length() > 3) {
					mcc = operator.substring(0, 3);
				}
			}
		} catch (Exception e) {
			LogUtils.w("get Mcc 失败");
			LogUtils.w(e);
		}
		if (TextUtils.isEmpty(mcc) || "nul".equals(mcc)) {
			mcc = "460";
		}
		return mcc;
	}

	/**
	 * 操作系统版本
	 * 
	 * @return
	 */
	public static String getOSVersion() {
		String ver = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(ver))
			ver = "nul";
		return ver;
	}

	/**
	 * 获取手机服务商名字
	 * 
	 * @return
	 */
	public static int getOperatorsName() {
		try {
			// getIMSI never returns null, so startsWith is safe here. Prefixes 46000 and 46002 map
			// to 1, 46001 to 3, 46003 to 2, and any other IMSI, including "nul", gives 0.
			String imsi = getIMSI(); // IMSI
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				// 中国移动
				return 1;
			} else if (imsi.startsWith("46001")) {
				// 中国联通
				return 3;
			} else if (imsi.startsWith("46003")) {
				// 中国电信
				return 2;
			}
		} catch (Exception e) {
			LogUtils.w("获取手机服务商名字 失败");
			LogUtils.w(e);
		}
		return 0;
	}

	/**
	 * 获取手机屏幕分辨率
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getResolution() {
		String resolution = "";
		try {
			WindowManager wm = (WindowManager) Utils.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Above API 13, getSize fills a Point; older releases use the width and height
			// getters. Both produce "width_height", such as "1080_1920".
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point point = new Point();
				display.getSize(point);
				resolution = point.x + "_" + point.y;
			} else {
				resolution = display.getWidth() + "_" + display.getHeight();
			}
		} catch (Exception e) {
			LogUtils.w("手机分辨率 获取失败");
			LogUtils.w(e);
		}
		if (TextUtils.isEmpty(resolution)) {
			resolution = "nul";
		}
		return resolution;
	}

	/**
	 * 返回sdk版本号 SDK_INT android的sdk int版本
	 * 
	 * @return
	 */
	public static int getSDK_INT() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Android 手机硬件的 pseudo-unique ID
	 * 
	 * @return
	 */
	public static String getSerial() {
		String serial = "nul";
		try {
			// Build.SERIAL is only read from API 9 upward; older devices get "nul".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				serial = Build.SERIAL;
			}
		} catch (Exception e) {
			LogUtils.w("pseudo-unique ID 获取失败");
			LogUtils.w(e);
		}
		return serial;
	}

	/**
	 * 设备品牌
	 * 
	 * @return
	 */
	public static String getVendor() {
		String ver = Build.BRAND;
		if (TextUtils.isEmpty(ver)) {
			ver = "nul";
		}
		return ver;
	}

	/**
	 * 检测SIM卡
	 * 
	 * @param manager
	 * @return
	 */
	public static boolean hasSimCard(TelephonyManager manager) {
		// Only UNKNOWN and ABSENT count as no card. Any other state, including locked or not-ready
		// states, counts as present. The manager must be non-null.
		boolean hasCard = false;
		int simState = manager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
		case TelephonyManager.SIM_STATE_ABSENT:
			break;
		default:
			hasCard = true;
			break;
		}
		LogUtils.d(hasCard ? "有SIM卡" : "无SIM卡");
		return hasCard;
	}

	/**
	 * 获取userAgent
	 */
	public static void initUserAgent() {
		SharedPreferences sp = Utils.getSp();
		try {
			// The user agent is computed once and then served from the "UA_KEY" preference. An
			// empty result is not stored, so the lookup is tried again on the next call.
			String ua = sp.getString("UA_KEY", null);
			if (ua == null) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					try {
						// WebSettings.getDefaultUserAgent needs API 17. If it throws, the JVM
						// "http.agent" property is used instead, the same source used on older
						// releases.
						ua = WebSettings.getDefaultUserAgent(Utils.getContext());
					} catch (Exception e) {
						ua = System.getProperty("http.agent");
					}
				} else {
					ua = System.getProperty("http.agent");
				}

				if (TextUtils.isEmpty(ua)) {
					LogUtils.w("获取UA失败");
				} else {
					sp.edit().putString("UA_KEY", ua).commit();

				}

			}
		} catch (Exception e) {
			LogUtils.w("UserAgent 获取失败");
			LogUtils.w(e);
			e.printStackTrace();
		}

	}

	/**
	 * 检测手机是否root
	 */
	public static boolean isRoot() {

		// 通过是否有su 程序判定是否root

		String[] possibleSurootLocations = { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };

		try {
			// Returns true as soon as an "su" file exists in any of the five listed directories;
			// it does not check whether the file can be executed.
			for (String surootLocation : possibleSurootLocations) {
				if (new File(surootLocation + "su").exists()) {
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.w("root检测失败");
			LogUtils.w(e);
		}
		return false;

	}

	public static boolean loopWeb(String url) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the application context is not an Activity. Only
			// ActivityNotFoundException is caught; any other exception from startActivity reaches
			// the caller.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setData(Uri.parse(url));
			Utils.getContext().startActivity(it);
			return true;
		} catch (ActivityNotFoundException e) {
			LogUtils.w("跳转系统浏览器 失败");
			LogUtils.w(e);
			return false;
		}
	}

	private static CPUInfo parseCPUInfo(String info) {
		// Returns null for null or empty input, which getCpuModel relies on through its catch.
		if (info == null || "".equals(info)) {
			return null;
		}

		CPUInfo cpuInfo = new CPUInfo();
		cpuInfo.mCPUType = CPUInfo.CPU_TYPE_UNKNOWN;
		cpuInfo.mCPUFeature = CPUInfo.CPU_FEATURE_UNKNOWS;
		cpuInfo.mCPUCount = 1;

		// Exactly one type value is set, checked in order from v5 to v7, while feature bits are
		// OR-ed, so "neon" and "vfpv3" together give 256 | 16 = 272.
		if (info.contains("ARMv5")) {
			cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV5TE;
		} else if (info.contains("ARMv6")) {
			cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV6;
		} else if (info.contains("ARMv7")) {
			cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV7;
		}

		if (info.contains("neon")) {
			cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_NEON;
		}

		if (info.contains("vfpv3")) {
			cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_VFPV3;
		}

		// The leading space means a bare " vfp" token sets the VFP bit, but text like "vfpv3"
		// directly after a space also matches it.
		if (info.contains(" vfp")) {
			cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_VFP;
		}

		String[] splits = info.split("\n");
		for (String split : splits) {
			if (split.contains("CPU variant")) {
				int pos = split.indexOf(": ");
				if (pos >= 0) {
					String countString = split.substring(pos + 2);
					try {
						// Integer.decode accepts hex, so "CPU variant\t: 0x2" stores 2; a decoded
						// 0 or a parse failure falls back to 1.
						cpuInfo.mCPUCount = Integer.decode(countString);
						cpuInfo.mCPUCount = cpuInfo.mCPUCount == 0 ? 1
								: cpuInfo.mCPUCount;
					} catch (NumberFormatException e) {
						cpuInfo.mCPUCount = 1;
					}
				}
			}
		}

		return cpuInfo;
	}

	/**
	 * Holder for CPU information.
	 * 
	 */
	private static class CPUInfo {

		/**
		 * Type and feature constants use distinct bits (1, 16, 256), so they can be combined with
		 * OR and tested with AND.
		 */
		static final int CPU_TYPE_ARMV5TE = 1;
		static final int CPU_TYPE_ARMV6 = 16;
		static final int CPU_TYPE_ARMV7 = 256;
		static final int CPU_TYPE_UNKNOWN = 0;

		static final int CPU_FEATURE_VFP = 1;
		static final int CPU_FEATURE_VFPV3 = 16;
		static final int CPU_FEATURE_NEON = 256;
		static final int CPU_FEATURE_UNKNOWS = 0;

		int mCPUType;
		int mCPUFeature;
		int mCPUCount;
	}
}
