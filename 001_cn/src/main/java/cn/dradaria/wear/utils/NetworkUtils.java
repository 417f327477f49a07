package cn.dradaria.wear.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.net.ConnectivityManagerCompat;
import android.telephony.TelephonyManager;

/**
 * Utility class to deal with network tasks.
 */
public class NetworkUtils {

	/**
	 * Check whether a network type is valid.
	 * 
	 * @param networkType
	 *            Network type info to check.
	 * @return true for valid network types.
	 */
	public static boolean isValidNetworkType(int networkType) {
		// Only unknown, EDGE, UMTS, CDMA and EVDO_0 count as valid. Every other telephony type,
		// including LTE, returns false.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		default:
			return false;
		}
	}

	public static boolean isMeteredNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return ConnectivityManagerCompat.isActiveNetworkMetered(cm);
	}
	
	/**
	 * Wi-Fi, Ethernet and Bluetooth count as local. Mobile and every other type do not.
	 */
	public static boolean isLocalNetworkType(int type) {
		if (type == ConnectivityManager.TYPE_WIFI) {
			return true;
		}

		if (type == ConnectivityManager.TYPE_ETHERNET) {
			return true;
		}

		if (type == ConnectivityManager.TYPE_BLUETOOTH) {
			return true;
		}

		return false;
	}
}
