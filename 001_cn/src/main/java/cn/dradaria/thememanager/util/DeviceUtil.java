/*
 * Builds the device-description headers sent with requests and supplies the identifiers they need.
 * Lookups go through TelephonyManager, SubscriptionManager, Settings.Secure and, for the ROM id,
 * the hidden SystemProperties class via reflection. Each lookup catches its exceptions and logs
 * them rather than throwing. IMEI and IMSI results are cached in public static fields, where an
 * empty value makes the next call query again, and getImei falls back to getImsi.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public class DeviceUtil {

    /**
     * Empty string means no identifier has been found yet, so getImei queries again.
     */
    public static String imei = "";
    /**
     * Empty string means no subscriber id has been found yet, so getImsi queries again.
     */
    public static String imsi = "";

    /**
     * 构建请求头中的设备信息
     * resolution(eg:720X1280X3.0)
     * @return
     */
    public static Hashtable<String, String> getHeaders() {
        // Hashtable throws NullPointerException on a null value, which is why a null ROM id is
        // replaced by an empty string.
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("IMEI", getImei());
        hashtable.put("version", CommonUtil.getAppVersionName(ThemeApplication.getContext()));
        hashtable.put("versionCode", String.valueOf(CommonUtil.getSelfVersionCode(ThemeApplication.getApplication())));
        hashtable.put("devType", "android");
        hashtable.put("devVersion", String.valueOf(Build.VERSION.SDK_INT));
        hashtable.put("brand", String.valueOf(Build.BRAND));
        hashtable.put("model", String.valueOf(Build.MODEL));
        hashtable.put("androidVersion", String.valueOf(Build.VERSION.RELEASE));
        hashtable.put("systemVersion", String.valueOf(Build.DISPLAY));
        // SUPPORTED_ABIS exists from Lollipop on, and its first entry is the preferred ABI; older
        // releases use CPU_ABI.
        hashtable.put("cpu", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI);
        String romId = getRomId();
        hashtable.put("rom", romId == null ? "" : romId);
        // The URL-encoded operator name and the network type are joined with no separator.
        hashtable.put("netType", getNetworkOperatorEncoded() + CommonUtil.getNetworkType(ThemeApplication.getContext()));
        hashtable.put("resolution",
                ThemeApplication.getAppResources().getDisplayMetrics().widthPixels + "X" + ThemeApplication.getAppResources().getDisplayMetrics().heightPixels + "X"
                        + ThemeApplication.getAppResources().getDisplayMetrics().density);
        hashtable.put("IMSI", getImsi());
        ThemeLog.debug("DeviceUtil", "header = " + hashtable.toString());
        return hashtable;
    }

    /**
     * A missing or failing lookup becomes an empty string before encoding, so the result is never
     * null; URLEncoder turns spaces into '+' and non-ASCII characters into %XX bytes.
     */
    public static String getNetworkOperatorEncoded() {
        String networkOperator = null;
        try {
            networkOperator = ((TelephonyManager) ThemeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            ThemeLog.debugArgs(e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(networkOperator)) {
            networkOperator = "";
        }
        try {
            return URLEncoder.encode(networkOperator, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the single-argument hidden SystemProperties.get; null means reflection failed, and
     * getHeaders maps that to an empty string.
     */
    public static String getRomId() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) (get.invoke(null, "ro.build.rom.internal.id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fallback chain: device ID, then IMSI, then ANDROID_ID. An exception from a fallback leaves
     * whatever value was reached so far.
     */
    public static String getImei() {
        // A non-empty cached value skips every lookup.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            // getDeviceId can throw a SecurityException without the phone permission; it is logged
            // and the fallbacks still run.
            imei = ((TelephonyManager) ThemeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            ThemeLog.debugArgs(e.getLocalizedMessage());
        }
        try {
            if (TextUtils.isEmpty(imei)) {
                imei = getImsi();
            }

            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(ThemeApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            ThemeLog.debugArgs(e.getLocalizedMessage());
        }
        return imei;
    }

    /**
     * Returns the subscriber id or an empty string, never null; an empty result is stored as well,
     * so each later call queries again.
     */
    public static String getImsi() {
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        try {
            imsi = ((TelephonyManager) ThemeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            ThemeLog.debugArgs(e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        return imsi;
    }

    public static String getPhoneNumber() {
        String phoneNumber = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                SubscriptionManager subscriptionManager = (SubscriptionManager) ThemeApplication.getContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subscriptionManager != null) {
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    if (subscriptionInfoList != null) {
                        ThemeLog.debug("DeviceUtil", "getPhoneNumber subscriptionInfoList size is " + subscriptionInfoList.size());
                        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                            phoneNumber = subscriptionInfo.getNumber();
                            ThemeLog.debug("DeviceUtil", "getPhoneNumber phoneNumber = " + phoneNumber);
                            ThemeLog.debug("DeviceUtil", "getPhoneNumber subscriptionInfo = " + subscriptionInfo.toString());
                            // Stops at the first subscription that reports a number; with two SIMs
                            // where only the second has one, the second is used.
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                break;
                            }
                        }
                    } else {
                        ThemeLog.debug("DeviceUtil", "getPhoneNumber subscriptionInfoList is null");
                    }

                }
            }
            // Also reached on older releases and when no active subscription had a number.
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = ((TelephonyManager) ThemeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            }
        } catch (Exception e) {
            ThemeLog.debugArgs(e.getLocalizedMessage());
        }
        ThemeLog.debug("DeviceUtil", "getPhoneNumber final phoneNumber = " + phoneNumber);
        return phoneNumber;
    }

}
