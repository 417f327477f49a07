/*
 * Gathers device, app, network and SIM details from Android system services, Build constants and a
 * hidden system property, and getDeviceInfo bundles a set of them into a Hashtable of strings. The
 * public static fields deviceId, imei, imsi and macAddress act as caches. Their getters return a
 * non-empty stored value at once; otherwise they query the system and store the result, so a null
 * or empty result is queried again on the next call. getDeviceInfo calls getMacAddress and
 * getImsi, and getImei falls back on getImsi, so those calls fill the caches too. The other
 * getters read fresh values on every call.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Hashtable;

public class CachedDeviceInfo {

    /**
     * Builds a new map on each call. Hashtable accepts no null values, so every value put here
     * must be non-null, which is why a null ROM value is turned into an empty string. The IMEI
     * entry comes from CommonUtils.getDeviceInfo, not from getImei in this class.
     */
    public static Hashtable<String, String> getDeviceInfo() {
        Hashtable<String, String> deviceInfo = new Hashtable<>();
        String imei = CommonUtils.getDeviceInfo();
        deviceInfo.put("IMEI", imei);
        deviceInfo.put("version", CommonUtils.getAppVersionName(AppContext.getApplication()));
        deviceInfo.put("devType", "android");
        deviceInfo.put("devVersion", String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.put("brand", String.valueOf(Build.BRAND));
        deviceInfo.put("model", String.valueOf(Build.MODEL));
        deviceInfo.put("macAddress", getMacAddress());
        // On API 21 and above, the first entry of SUPPORTED_ABIS, the device's preferred ABI, is
        // used; older releases only have the single CPU_ABI field.
        deviceInfo.put("cpu", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI);
        String rom = getRomVersion();
        deviceInfo.put("rom", rom == null ? "" : rom);
        // The URL-encoded operator name and the network state are joined with no separator, so an
        // empty operator name leaves just the network state.
        String netType = getOperatorName() + CommonUtils.getNetworkState(AppContext.getApplication());
        deviceInfo.put("netType", netType);
        // A 1080 by 1920 screen at density 3.0 gives 1080X1920X3.0, since density is a float and
        // keeps its decimal part.
        String resolution = AppContext.getResources().getDisplayMetrics().widthPixels + "X"
                            + AppContext.getResources().getDisplayMetrics().heightPixels + "X"
                            + AppContext.getResources().getDisplayMetrics().density;
        deviceInfo.put("resolution", resolution);
        deviceInfo.put("IMSI", getImsi());
        return deviceInfo;
    }


    /**
     * 屏幕是否处于可交互（亮屏）状态
     * @return API 20 及以上使用 isInteractive()，否则使用 isScreenOn()
     */
    public static boolean isScreenOn () {
        PowerManager pm = (PowerManager) AppContext.getApplication()
                .getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        } else {
            return pm.isScreenOn();
        }
    }

    // cached device id
    public static String deviceId  = "";
    // cached imei
    public static String imei = "";

    // cached imsi
    public static String imsi = "";

    // cached mac address
    public static String macAddress = "";

    /**
     * Reads a system property by reflection on the hidden android.os.SystemProperties class. If
     * the class or method is missing or the call fails, the stack trace is printed and null is
     * returned. The result is not cached.
     */
    public static String getRomVersion() {
        String romversion = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String propertyKey = "ro.build.rom.internal.id";
            romversion = (String) get.invoke(null, propertyKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return romversion;
    }

    /**
     * Returns an empty string only when there is no connection info, otherwise whatever getSSID
     * gives. It is not cached, so each call reflects the current connection.
     */
    public static String getWifiSsid() {
        WifiManager wifi = (WifiManager) AppContext.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        WifiInfo wifiConnectionInfo = wifi.getConnectionInfo();
        if (wifiConnectionInfo != null) {
            ssid = wifiConnectionInfo.getSSID();
        }
        return ssid;
    }

    public static String getWifiBssid() {
        WifiManager wifi = (WifiManager) AppContext.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        String bssid = "";
        WifiInfo wifiConnectionInfo = wifi.getConnectionInfo();
        if (wifiConnectionInfo != null) {
            bssid = wifiConnectionInfo.getBSSID();
        }
        return bssid;
    }

    /**
     * Without READ_PHONE_STATE the method returns an empty string and leaves the cache alone, so a
     * call made after the permission is granted queries again. A missing TelephonyManager or an
     * exception returns the cached value, which starts empty. A null from getDeviceId is stored
     * and counts as empty next time.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                int phoneStatePermission = ActivityCompat.checkSelfPermission(AppContext.getApplication(), android.Manifest.permission.READ_PHONE_STATE);
                if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }else {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            NeoStoreLog.debug(e.getLocalizedMessage());
        }
        return deviceId;
    }

    /**
     * 获取IMEI（API 26 及以上先取IMEI，再取MEID），获取不到则获取IMSI，IMSI还获取不到则获取ANDROID_ID，最后使用安装ID
     */
    public static String getImei() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // Each fallback runs only while imei is still empty. An exception from the telephony calls
        // moves on to the fallbacks; one from a fallback ends the chain, and the method returns
        // whatever was set before it.
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Below API 26 getDeviceId is used. From API 26, getImei is tried first and then
            // getMeid, which covers CDMA phones that have no IMEI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei = tm.getDeviceId();
            } else {
                imei = tm.getImei();
                if (TextUtils.isEmpty(imei)) {
                    imei = tm.getMeid();
                }
            }
        } catch (Exception e) {
            NeoStoreLog.debug(e.getLocalizedMessage());
        }
        try {
            if (TextUtils.isEmpty(imei)) {
                imei = getImsi();
            }
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(AppContext.getApplication().getContentResolver(), "android_id");
            }
            if (TextUtils.isEmpty(imei)) {
                imei = InstallationId.getInstallationId(AppContext.getApplication());
            }
        } catch (Exception e) {
            NeoStoreLog.debug(e.getLocalizedMessage());
        }
        return imei;
    }

    /**
     * No permission check is made here; a SecurityException or any other failure is only logged.
     * Null and failed results become an empty string, so this method never returns null, and an
     * empty value is queried again on the next call.
     */
    public static String getImsi() {
        if(!TextUtils.isEmpty(imsi)){
            return imsi;
        }
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();

        } catch (Exception e) {
            NeoStoreLog.debug(e.getLocalizedMessage());
        }
        if(TextUtils.isEmpty(imsi)){
            imsi = "";
        }
        return imsi;
    }

    /**
     * Read fresh on each call; null or empty becomes an empty string before encoding. URLEncoder
     * turns spaces into plus signs and non-ASCII characters into percent-encoded UTF-8 bytes, so
     * China Mobile comes out as China+Mobile.
     */
    public static String getOperatorName() {
        String operatorInfo = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            operatorInfo = tm.getNetworkOperatorName();
        } catch (Exception e) {
            NeoStoreLog.debug(e.getLocalizedMessage());
        }

        if (TextUtils.isEmpty(operatorInfo)) {
            operatorInfo = "";
        }
        try {
            // must encode UTF-8
            operatorInfo = URLEncoder.encode(operatorInfo, "UTF-8");
            return operatorInfo;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * With no connection info, the cached empty string is returned. A null address from WifiInfo
     * is stored as null and queried again on the next call.
     */
    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        WifiManager wifiManager = (WifiManager) AppContext.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

    /**
     * type of the mobile,such as "Nubia Z17"
     * @return String
     */
    public static String getModel() {
        // String.valueOf turns a null Build field into the text "null" rather than returning null.
        return String.valueOf(Build.MODEL);
    }

    public static String getManufacturer() {
        return String.valueOf(Build.MANUFACTURER);
    }

}
