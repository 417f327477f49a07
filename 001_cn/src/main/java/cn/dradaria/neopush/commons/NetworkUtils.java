package cn.dradaria.neopush.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.dradaria.neopush.protocol.model.message.Ping;

/**
 * The network state as the push client reports it (Ping's network codes).
 */
public class NetworkUtils {

    private static NetworkInfo active(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvaiable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 1 Wi-Fi, 2/3/4 mobile 2G/3G/4G, 0 none or unknown.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return Ping.NETWORK_DEFAULT;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Ping.NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Ping.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return Ping.NETWORK_4G;
            default:
                return info.getType() == ConnectivityManager.TYPE_MOBILE ? Ping.NETWORK_3G : Ping.NETWORK_DEFAULT;
        }
    }
}
