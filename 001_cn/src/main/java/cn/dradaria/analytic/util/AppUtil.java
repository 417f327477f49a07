package cn.dradaria.analytic.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and network facts for the analytics reports; ROM facts come from the push client's
 * AppUtil.
 */
public class AppUtil {
    private static final String TRAFFIC_CONTROL_PACKAGE = "cn.dradaria.trafficcontrol";
    private static final String PUSH_PACKAGE = "cn.dradaria.neopush";

    public static boolean isNubiaRom(Context context) {
        return cn.dradaria.neopush.commons.AppUtil.isNubiaRom(context);
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the ROM's traffic-control service, which relays analytics data, is installed.
     */
    public static boolean canTransferDataToTrafficControl(Context context) {
        return installed(context, TRAFFIC_CONTROL_PACKAGE);
    }

    /**
     * True when the ROM's push service, which can relay analytics data, is installed.
     */
    public static boolean canTransferDataToPush(Context context) {
        return installed(context, PUSH_PACKAGE);
    }

    public static String getUiVersion() {
        return cn.dradaria.neopush.commons.AppUtil.getUiVersion();
    }

    public static String getDeviceInternal() {
        return cn.dradaria.neopush.commons.AppUtil.getDeviceInternal();
    }

    public static String getDeviceModel() {
        return cn.dradaria.neopush.commons.AppUtil.getDeviceModel();
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getDeviceManutime() {
        return String.valueOf(Build.TIME);
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpu() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getNetworkCountryIso();
        return country == null || country.isEmpty() ? Locale.getDefault().getCountry() : country;
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getAccessType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getSubAccessType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || info.getSubtypeName() == null ? "" : info.getSubtypeName();
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of an interface that is up, other than loopback.
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static int[] getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
