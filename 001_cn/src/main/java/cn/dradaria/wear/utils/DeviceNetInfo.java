/*
 * Collects device, locale and network facts as strings or numbers and logs many of the results
 * through NeoStoreLog. Every method is static and keeps no state. Each one reads an Android system
 * service, a JDK network or locale API, or a system property through reflection, and many lookups
 * that fail or come back empty fall back to DeviceInfo.defaultValue. Several results chain:
 * getDeviceId joins getImei with the build ID, getImei falls back to getAndroidId, the MAC getters
 * choose a reader by SDK level, getCountry falls back from the SIM to the locale, and getIpAddress
 * picks its reader from isOnWifi.
 */
package cn.dradaria.wear.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DeviceInfo
 *
 */
public class DeviceNetInfo {

    /**
     * 获得高版本的mac地址
     *
     * @return WlanMac
     */
    public static String getWlanMacAddress() {
        // Each byte becomes two uppercase hex digits plus a colon, so
        // {0x02,0x00,0x5E,0x10,0xAB,0xCD} builds "02:00:5E:10:AB:CD:" before the trailing colon is
        // removed; Formatter prints a negative byte such as 0xAB as its unsigned value.
        StringBuilder builder = new StringBuilder();
        try {
            // getByName returns null when no interface has that name; the resulting
            // NullPointerException lands in the catch below and yields defaultValue.
            byte[] bytes = NetworkInterface.getByName("wlan0").getHardwareAddress();
            if (bytes == null) {
                return DeviceInfo.defaultValue;
            }
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                builder.append(String.format("%02X:", bytes[i]));
            }
            // The guard skips deletion for a zero-length address, which therefore returns an empty
            // string rather than defaultValue.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        } catch (Exception e) {
            NeoStoreLog.error("getMacHighM  " + e.toString());
            return DeviceInfo.defaultValue;
        }
        NeoStoreLog.info("getMacHighM:" + builder.toString());
        return builder.toString();
    }

    /**
     * @param ip address
     * @return string
     */
    private static String intToIp(int ip) {
        return (new StringBuffer()).append(ip & 0xff).append(".").append(ip >> 8 & 0xff).append(".")
                .append(ip >> 16 & 0xff).append(".").append(ip >> 24 & 0xff).toString();
    }

    /**
     * Build Id
     *
     * @return string
     */
    public static String getBuildId() {
        return android.os.Build.ID;
    }

    /**
     * @param context Context
     * @return deviceId
     */
    public static String getDeviceId(Context context) {
        // The result is the getImei value, which may already be the Android ID, joined to Build.ID
        // with an underscore.
        NeoStoreLog.info("getDeviceId:" + getImei(context) + "_" + getBuildId());
        return getImei(context) + "_" + getBuildId();
    }

    /**
     * Get mac
     *
     * @param context Context
     * @param hasPermission boolean
     * @return string
     */
    public static String getMacAddressIfAllowed(Context context, boolean hasPermission) {
        // Without permission no lookup is made at all; getMacAddress always passes true, so it
        // always reaches a reader.
        if (!hasPermission) {
            return DeviceInfo.defaultValue;
        }
        // Above API 22 the wlan0 interface is read directly; at API 22 and below the WifiManager
        // connection info is used.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getWlanMacAddress();
        } else {
            return getWifiMacAddress(context);
        }
    }

    /**
     * Is valid imei
     * 
     * @param imei imei
     * @return boolean
     */
    private static boolean isValidImei(String imei) {
        // A null, empty or shorter-than-14-character ID is rejected, so a 5-character value sends
        // getImei to the Android ID fallback.
        return !TextUtils.isEmpty(imei) && imei.length() >= 14;
    }

    /**
     * Get nubia id
     * 
     * @param context the context
     * @return nubiaId
     */
    public static String getNubiaId(Context context) {
        String nubiaId = DeviceInfo.defaultValue;
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            // Without GET_ACCOUNTS the method returns defaultValue before touching any account.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return nubiaId;
            }
            // Only the first account of this type is read, and its userId entry is returned as is,
            // so a missing entry yields null rather than defaultValue.
            Account[] accountsByType = accountManager.getAccountsByType("com.ztemt");
            if (accountsByType.length > 0) {
                nubiaId = accountManager.getUserData(accountsByType[0], "userId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NeoStoreLog.info("nubiaId:" + nubiaId);
        return nubiaId;
    }

    /**
     * Get rom internal id
     * 
     * @return id
     */
    public static String getRomInternalId() {
        String romInternalId = DeviceInfo.defaultValue;
        try {
            // SystemProperties is reached by reflection; invoke receives the Class object as
            // receiver, which a static method ignores. Both a missing property and any reflection
            // failure leave defaultValue.
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class, String.class);
            romInternalId = (String) method.invoke(clz, "ro.build.rom.internal.id", DeviceInfo.defaultValue);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        NeoStoreLog.info("getRoomVersion:" + romInternalId);
        return romInternalId;
    }

    /**
     * 
     * @param context Context
     * @return imei
     */
    public static String getImei(Context context) {
        String deviceid = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A thrown exception, including one from a missing service, leaves deviceid null, and
            // the validity check below then replaces it.
            deviceid = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isValidImei(deviceid)) {
            deviceid = getAndroidId(context);
        }
        return deviceid;
    }

    /**
     * 
     * @return time zone
     */
    public static int getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset excludes daylight saving and is truncated to whole hours by integer
        // division: +5:30 (19800000 ms) gives 5, and -3:30 (-12600000 ms) gives -3.
        int tzOffset = tz.getRawOffset() / 3600000;
        NeoStoreLog.info("timeZone:" + tzOffset);
        return tzOffset;
    }

    /**
     * 
     * @param context android context
     * @return android id
     */
    public static String getAndroidId(Context context) {
        // Unlike most getters here, the value is returned without an empty check or defaultValue
        // substitution.
        String androidid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        NeoStoreLog.info("getAndroidId:" + androidid);
        return androidid;
    }

    /**
     * get language
     * @return language
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        language = TextUtils.isEmpty(language) ? DeviceInfo.defaultValue : language;
        NeoStoreLog.info("language:" + language);
        return language;
    }

    /**
     * get mac address
     *
     * @param context Context
     * @return mac
     */
    public static String getMacAddress(Context context) {
        return getMacAddressIfAllowed(context, true);
    }

    /**
     *
     * @return string
     */
    private static String getIpFromNetworkInterface() {
        // Each non-loopback IPv4 address overwrites hostIp, so the result is the last one seen
        // across all interfaces. IPv6 addresses are skipped. If none qualifies, defaultValue
        // remains, and an exception mid-scan keeps whatever was found before it.
        String hostIp = DeviceInfo.defaultValue;
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = (NetworkInterface) en.nextElement();
                Enumeration inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = (InetAddress) inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        hostIp = ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            NeoStoreLog.error("getIpFromNetworkInterface  " + e.toString());
        }
        NeoStoreLog.info("getIpFromNetworkInterface:" + hostIp);
        return hostIp;
    }

    /**
     *
     * @param context Context
     * @return mac
     */
    public static String getWifiMacAddress(Context context) {
        String mac = DeviceInfo.defaultValue;
        try {
            WifiManager wifimanager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // A null connection info keeps mac at defaultValue; a null or empty MAC is normalized
            // to it just below.
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            if (wifiinfo != null) {
                mac = wifiinfo.getMacAddress();
            }
            mac = TextUtils.isEmpty(mac) ? DeviceInfo.defaultValue : mac;
        } catch (Exception e) {
            NeoStoreLog.error("getMacLowM  " + e.toString());
        }
        NeoStoreLog.info("getMacLowM:" + mac);
        return mac;
    }

    /**
     *
     * @param context Context
     * @return [width, height]
     */
    public static int[] getScreenSize(Context context) {
        // Stays {0, 0} if the reflective getSize call fails.
        int[] size = new int[]{0, 0};
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Below API 13 the direct getters are used; from API 13 getSize is invoked through
        // reflection to fill a Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size[0] = display.getWidth();
            size[1] = display.getHeight();
        } else {
            try {
                Method mGetRawW = display.getClass().getMethod("getSize", Point.class);
                Point point = new Point();
                mGetRawW.invoke(display, point);
                size[0] = point.x;
                size[1] = point.y;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The pair is reordered so index 0 holds the shorter side: a landscape 1920x1080 reading
        // returns [1080, 1920], so the result does not depend on orientation.
        if (size[0] > size[1]) {
            int tmp = size[0];
            size[0] = size[1];
            size[1] = tmp;
        }
        NeoStoreLog.info("(" + size[0] + "," + size[1] + ")");
        return size;
    }

    /**
     *
     * @param context Context
     * @return country
     */
    public static String getCountry(Context context) {
        // The SIM country comes first; only when getSimCountry reports defaultValue does the
        // locale country take over.
        String country = getSimCountry(context);
        if (DeviceInfo.defaultValue.equals(country)) {
            country = Locale.getDefault().getCountry(); // 获得本地的通用设置
            country = TextUtils.isEmpty(country) ? DeviceInfo.defaultValue : country;
        }
        NeoStoreLog.info("getCountry:" + country);
        return country;
    }

    /**
     *
     * @param context Context
     * @return string
     */
    public static String getIpAddress(Context context) {
        String ip = DeviceInfo.defaultValue;
        // isOnWifi also answers true when there is no connectivity manager or no active network,
        // so the offline case goes through the Wi-Fi reader, not the interface scan.
        if (isOnWifi(context)) {
            ip = getWifiIpAddress(context);
        } else {
            ip = getIpFromNetworkInterface();
        }
        return ip;
    }

    /**
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isOnWifi(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network is treated as Wi-Fi; only an active non-Wi-Fi
        // network returns false.
        if (conn == null) {
            return true;
        }
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param context Context
     * @return network type
     */
    public static String getNetworkType(Context context) {
        String networkType = DeviceInfo.defaultValue;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            NeoStoreLog.debug("couldn't get connectivity manager");
            networkType = DeviceInfo.defaultValue;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();
                    // Mobile subtypes are grouped into 3G, 2G and 4G; UNKNOWN and any subtype not
                    // listed keep defaultValue, because the default branch leaves it unchanged.
                    switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        networkType = DeviceInfo.defaultValue;
                        break;
                    default:
                        break;
                    }
                } else {
                    // An active network that is neither Wi-Fi nor mobile reports defaultValue.
                    networkType = DeviceInfo.defaultValue;
                }
            } else {
                networkType = DeviceInfo.defaultValue;
            }
        }
        NeoStoreLog.info("getAccessType:" + networkType);
        return networkType;
    }

    /**
     *
     * @param context Context
     * @return carrier
     */
    public static String getCarrier(Context context) {
        String carrier = DeviceInfo.defaultValue;
        // getSimOperator returns the SIM's MCC plus MNC digits; an empty string becomes
        // defaultValue.
        String simOperator = ((TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        simOperator = TextUtils.isEmpty(simOperator) ? DeviceInfo.defaultValue : simOperator;
        NeoStoreLog.info("getCarrier:" + simOperator);
        return simOperator;
    }

    /**
     *
     * @param context Context
     * @return network name
     */
    public static String getNetworkTypeName(Context context) {
        String networkType = DeviceInfo.defaultValue;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            NeoStoreLog.debug("couldn't get connectivity manager");
            networkType = DeviceInfo.defaultValue;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();
                    // Uses the same connectivity checks as getNetworkType, but each mobile subtype
                    // maps to its own name; 1xRTT is reported as "RTT", and unlisted subtypes keep
                    // defaultValue.
                    switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "EVDO_A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "EVDO_B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "EHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "RTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "HSPAP";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        networkType = DeviceInfo.defaultValue;
                        break;
                    default:
                        break;
                    }
                } else {
                    networkType = DeviceInfo.defaultValue;
                }
            } else {
                networkType = DeviceInfo.defaultValue;
            }
        }
        NeoStoreLog.info("getAccessType:" + networkType);
        return networkType;
    }

    /**
     * get sim card
     * @param context the context
     * @return country
     */
    private static String getSimCountry(Context context) {
        String country = ((TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        // An empty result is normalized to defaultValue; getCountry compares against that value.
        country = TextUtils.isEmpty(country) ? DeviceInfo.defaultValue : country;
        NeoStoreLog.info("getCountrySim:" + country);
        return country;
    }

    /**
     *
     * @param context Context
     * @return string
     */
    private static String getWifiIpAddress(Context context) {
        String wfip = DeviceInfo.defaultValue;
        try {
            WifiManager wifimanager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            if (wifiinfo != null) {
                wfip = intToIp(wifiinfo.getIpAddress());
            }
        } catch (Exception e) {
            NeoStoreLog.error("getIpFromWifi  " + e.toString());
        }
        NeoStoreLog.info("getIp:" + wfip);
        return wfip;
    }
}
