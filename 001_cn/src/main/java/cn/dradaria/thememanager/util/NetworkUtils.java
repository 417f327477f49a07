package cn.dradaria.thememanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static String TAG = "NetWorkHelper";

    /**
     * True if any network the system reports is connected, whatever its type.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            ThemeLog.infoAlways(TAG,"isNetworkConnected connectivity is null");
            return false;
        }
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].isConnected()) {
                    ThemeLog.debug(TAG,"isNetworkConnected   network is isConnected");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the wifi network info is checked; missing info counts as not connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            ThemeLog.infoAlways(TAG,"isWifiConnected connectivityManager is null");
            return false;
        } else {
            NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Any connection that is not wifi counts as mobile, including other transport types.
     */
    public static boolean isMobileNetwork(Context context) {
        if (!isNetworkConnected(context)) {
            return false;
        }
        return !isWifiConnected(context);
    }

    /**
     * Blocked when the user has not enabled mobile downloads (default off) and the connection is
     * not wifi. Uses the same preference key as NetworkReceiver.isMobileDownloadAllowed.
     */
    public static boolean isMobileDownloadBlocked(Context context) {
        return !ThemePreferences.getInstance().getBoolean("mobile_download_on_off", false) && isMobileNetwork(context);
    }
}
