package com.dradaria.reyun.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.dradaria.analytic.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers of the tracking SDK: logging, device facts, network state, storage of sealed records.
 */
public class CommonUtil {
    private static final int GZIP_THRESHOLD = 1024;

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Exception e) {
        Log.e(ReYunConst.TAG, "error", e);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The value, or the fallback (logging the message) when it is empty.
     */
    public static String checkStringValue(String value, String fallback, String message) {
        if (isNullOrEmpty(value)) {
            loge(ReYunConst.TAG, message);
            return fallback;
        }
        return value;
    }

    public static String checkSum(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNeedGzip(String data) {
        return data != null && data.length() > GZIP_THRESHOLD;
    }

    /**
     * The gzip of the UTF-8 text, as Base64.
     */
    public static String compress(String data) throws UnsupportedEncodingException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(data.getBytes("UTF-8"));
        gzip.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static String getRid() {
        return UUID.randomUUID().toString();
    }

    public static String getMillisSecondsString(long start, long end) {
        return String.valueOf(Math.max(0, end - start));
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The device's id for the tracking server: the Android id, or the fallback.
     */
    public static String getDeviceID(Context context, String fallback) {
        String id = getAndroidId(context);
        return TextUtils.isEmpty(id) ? fallback : id;
    }

    public static String getVersionName(Context context, String fallback) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? fallback : info.versionName;
        } catch (Exception e) {
            return fallback;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static List<String> getAllImei(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (int slot = 0; manager != null && slot < manager.getPhoneCount(); slot++) {
                String imei = manager.getImei(slot);
                if (!TextUtils.isEmpty(imei)) {
                    list.add(imei);
                }
            }
        } catch (Exception e) {
            loge(ReYunConst.TAG, "imei: " + e.getMessage());
        }
        return list;
    }

    @SuppressLint("MissingPermission")
    public static String getTelNo(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkTypeWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isInteractive();
    }

    /**
     * 1 when the vendor ROM's push relay may carry the data, 0 otherwise.
     */
    public static int canAesToPush(Context context) {
        return AppUtil.isNubiaRom(context) && AppUtil.canTransferDataToPush(context) ? 1 : 0;
    }

    public static int canAesToTrafficControl(Context context) {
        return AppUtil.isNubiaRom(context) && AppUtil.canTransferDataToTrafficControl(context) ? 1 : 0;
    }

    public static void addRecordToDbase(Context context, String eventName, byte[] data) {
        if (data == null) {
            return;
        }
        ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(context);
        db.open();
        db.insert(eventName, data);
        db.close();
    }

    public static void clearExpiredRecordFromDbase(Context context, int expiredSeconds) {
        ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(context);
        db.open();
        db.deleteOlderThan(expiredSeconds);
        db.close();
    }
}
