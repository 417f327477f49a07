/*
 * Answers whether Wi-Fi or mobile data is up, using the per-type NetworkInfo lookups of
 * ConnectivityManager. A single lazily created instance holds the application context taken from
 * FitAppApplication, so no caller needs to pass a context. isNetworkAvailable combines the two
 * checks.
 */
package cn.dradaria.fitapp.home.settings.manual.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dradaria.fitapp.FitAppApplication;

/**
 * Check the status of network
 */

public class NetworkChecker {
    /**
     * Created on first getInstance call; getInstance is synchronized so concurrent first calls
     * build only one.
     */
    private static NetworkChecker instance;
    private Context context;

    private NetworkChecker(Context context) {
        this.context = context;
    }

    public synchronized static NetworkChecker getInstance() {
        if (instance == null)
            instance = new NetworkChecker(FitAppApplication.getInstance().getApplicationContext());
        return instance;
    }

    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // the network type may be unsupported on this device
        if (networkInfo == null) {
            return false;
        }
        NetworkInfo.State state = networkInfo.getState();
        // CONNECTING counts as connected, so true can come back before traffic is actually
        // possible.
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;
    }

    public boolean isMobileConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // the network type may be unsupported on this device
        if (networkInfo == null) {
            return false;
        }
        NetworkInfo.State state = networkInfo.getState();
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;
    }

    /**
     * Mobile is checked first; Wi-Fi is queried only when mobile is not up.
     */
    public boolean isNetworkAvailable() {
        return (isMobileConnected() || isWifiConnected());
    }
}
