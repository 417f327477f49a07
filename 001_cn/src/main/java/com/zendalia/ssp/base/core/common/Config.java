package com.zendalia.ssp.base.core.common;

import android.content.Context;

import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;


/**
 * The SDK's settings (app id, version, channel, environment) and the device values it reports,
 * read from {@link SystemUtils}, {@link NetworkUtils} and {@link CuidUtils}.
 */
public class Config {

	public enum NetEnvironment {
		DEBUG, ONLINE
	}

	public static final String SDK_NAME = "ssp_sdk";
	public static final String SDK_CHANNEL = "zendalia";
	public static String SDK_VERSION = Utils.getSDKVer();
	/** Key of the bitmap a view holds as tag; an application-range id. */
	public static final int TAG_BITMAP_KEY = 0x7e0f0001;
	/** Least time between two banner requests for the same view, in ms; the server may change it. */
	public static long BANNER_REQUEST_INTERVAL = 30 * 1000;
	public static String mAppId;

	private static NetEnvironment sNetEnvironment = NetEnvironment.ONLINE;

	public static void init(String appId) {
		mAppId = appId;
		SystemUtils.initUserAgent();
	}

	public static NetEnvironment getNetEnvironment() {
		return sNetEnvironment;
	}

	public static void setNetEnvironment(NetEnvironment environment) {
		sNetEnvironment = environment;
	}

	public static void setSdkVersion(String version) {
		SDK_VERSION = version;
	}

	private static Context context() {
		return Utils.getContext();
	}

	public static String getAppPackageName() {
		return context().getPackageName();
	}

	public static String getAppVersion() {
		return SystemUtils.getAppVer();
	}

	public static String getAndroidID() {
		return SystemUtils.getAndroidID();
	}

	public static String getBluetoothMac() {
		return SystemUtils.getBluetoothMac();
	}

	public static String getCPUSerial() {
		return SystemUtils.getCPUSerial();
	}

	public static String getCpuModel() {
		return SystemUtils.getCpuModel();
	}

	public static String getCid() {
		return SystemUtils.getCellularId();
	}

	public static String getClientID() {
		return SystemUtils.getClientID();
	}

	public static String getCuid() {
		return CuidUtils.getCuid();
	}

	public static String getDevice() {
		return SystemUtils.getDevice();
	}

	public static String getDeviceID() {
		return SystemUtils.getDeviceID();
	}

	public static String getDeviceModel() {
		return SystemUtils.getDeviceModel();
	}

	public static int getDeviceType() {
		return SystemUtils.getDeviceType();
	}

	public static double getDeviceDpi() {
		return SystemUtils.getDeviceDPI();
	}

	public static float getDpi() {
		return SystemUtils.getDPI();
	}

	public static String getIMEI() {
		return NetworkUtils.getIMEI(0);
	}

	public static String getImeiMD5() {
		return KeyUtil.getMD5(getIMEI());
	}

	public static String getIMSI() {
		return SystemUtils.getIMSI();
	}

	public static String getLac() {
		return SystemUtils.getLac();
	}

	public static String getLanguage() {
		return SystemUtils.getLanguage();
	}

	public static String getMacAddress() {
		return NetworkUtils.getMacAddress();
	}

	public static String getMcc() {
		return SystemUtils.getMcc();
	}

	/** The carrier number as text. */
	public static String getMno() {
		return String.valueOf(SystemUtils.getOperatorsName());
	}

	public static String getOSVersion() {
		return SystemUtils.getOSVersion();
	}

	public static String getOsVersionInt() {
		return String.valueOf(SystemUtils.getSDK_INT());
	}

	public static String getResolution() {
		return SystemUtils.getResolution();
	}

	public static String getSerial() {
		return SystemUtils.getSerial();
	}

	public static String getVendor() {
		return SystemUtils.getVendor();
	}

	public static int isRoot() {
		return SystemUtils.isRoot() ? 1 : 0;
	}

}
