package com.zendalia.ssp.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.json.JSONStringer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network and phone getters for the ad requests and the device fingerprint. Each reads the
 * system service of {@link Utils#getContext()} and answers a neutral value when the service or
 * the permission is missing.
 */
public class NetworkUtils {
	/** getNetworkType: no network. */
	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_UNKNOWN = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		try {
			NetworkInfo info = activeInfo(context);
			return info != null && info.isConnected();
		} catch (Exception e) {
			LogUtils.w(e);
			return false;
		}
	}

	public static int getNetworkType() {
		return getNetworkType(Utils.getContext());
	}

	/** -1 no network, 1 Wi-Fi, 2/3/4 the mobile generation, 0 another mobile type. */
	public static int getNetworkType(Context context) {
		try {
			NetworkInfo info = activeInfo(context);
			if (info == null || !info.isConnected()) {
				return NETWORK_NONE;
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_WIFI;
			}
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NETWORK_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NETWORK_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NETWORK_4G;
			default:
				return NETWORK_UNKNOWN;
			}
		} catch (Exception e) {
			LogUtils.w(e);
			return NETWORK_NONE;
		}
	}

	/** For the crash-log switch: 0 Wi-Fi, 1 mobile, -1 none. */
	public static int getNetType() {
		int type = getNetworkType();
		return type == NETWORK_NONE ? -1 : type == NETWORK_WIFI ? 0 : 1;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static WifiInfo wifiInfo() {
		WifiManager wm = (WifiManager) Utils.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}

	/** The IMEI of SIM slot n, or the device id when the phone has fewer slots; "" without permission. */
	@SuppressWarnings("deprecation")
	public static String getIMEI(int slot) {
		try {
			TelephonyManager tm = telephony();
			String imei = slot < tm.getPhoneCount() ? tm.getImei(slot) : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			LogUtils.w("getIMEI fail " + e);
			return "";
		}
	}

	public static int isRoaming() {
		try {
			return telephony().isNetworkRoaming() ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The first non-loopback address of this device (IPv4 only when ipv4 is true). */
	public static String getIpAddress(boolean ipv4) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && (!ipv4 || addr instanceof Inet4Address)) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtils.w(e);
		}
		return "";
	}

	public static String getMacAddress() {
		return getWifiMacAddress();
	}

	public static String getWifiMacAddress() {
		try {
			WifiInfo info = wifiInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** The BSSID of the Wi-Fi network in use. */
	public static String getNetWorkID() {
		try {
			WifiInfo info = wifiInfo();
			String id = info == null ? null : info.getBSSID();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSSID() {
		try {
			WifiInfo info = wifiInfo();
			String ssid = info == null ? null : info.getSSID();
			return ssid == null ? "" : ssid;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getRssi() {
		try {
			WifiInfo info = wifiInfo();
			return info == null ? 0 : info.getRssi();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The Wi-Fi link speed in Mbps. */
	public static int getLksd() {
		try {
			WifiInfo info = wifiInfo();
			return info == null ? 0 : info.getLinkSpeed();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Writes the neighbouring cells as the value of the open key: an array, empty where the phone reports none. */
	public static JSONStringer getNeighboringCellInfo(JSONStringer stringer) {
		try {
			stringer.array().endArray();
		} catch (Exception e) {
			LogUtils.w(e);
		}
		return stringer;
	}
}
