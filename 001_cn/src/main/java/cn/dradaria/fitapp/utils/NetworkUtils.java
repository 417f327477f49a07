package cn.dradaria.fitapp.utils;

import android.content.Context;

/**
 * The theme store's network checks, under the names that the watch screens call.
 */
public class NetworkUtils extends cn.dradaria.thememanager.util.NetworkUtils {

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }
}
