/*
 * Queues counted analytics events onto one background thread, where each event's extra map gets a
 * device identifier and the app version code before it goes to a tracker singleton. The caller's
 * map is edited on the calling thread for the ringtone-category case, and again later on the
 * worker thread when the common fields are added. The version code and device ID are looked up
 * lazily and cached in static fields, so the lookups cost nothing after the first success.
 */
package cn.dradaria.thememanager.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;

import java.util.Map;

class BigDataManagerBase {

    private static Handler handler;
    private static int versionCode = 0;
    private static String deviceId;

    static {
        // One background-priority HandlerThread, started once when the class loads, runs every
        // posted event in the order it was posted.
        HandlerThread ht = new HandlerThread("BigDataManager", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    /**
     * extra must be non-null, because it is read before anything else is done; a null or empty
     * value is sent as "1".
     */
    static void reportEventCount(final String eventName, final String value, final Map<String, Object> extra) {
        // Concatenating with "" turns a missing key into the text "null", so an absent resType or
        // resSetCategory never matches. For a ringtone set whose resSetCategory is "category", the
        // set's ID and name are copied to resCategory and resCategoryName.
        if (TextUtils.equals("" + extra.get("resType"), String.valueOf(ThemeDataTypes.ResourceType.RINGTONE.getType())) &&
                TextUtils.equals("" + extra.get("resSetCategory"), "category")) {
            extra.put("resCategory", extra.get("resSetId"));
            extra.put("resCategoryName", extra.get("resSetName"));
        }
        ThemeLog.debugFormat("BigDataManagerBase", "onEventCount-eventName: %s  extra: %s", new Object[]{eventName, extra});
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Events raised while the UI is driven by the monkey test tool are dropped here on
                // the worker thread, before any common fields are added.
                if (ActivityManager.isUserAMonkey()) {
                    return;
                }
                putCommonFields(extra);
                ReYunTracker.getInstance().trackCustomEvent(eventName, "count", TextUtils.isEmpty(value) ? "1" : value, extra);
            }
        });
    }

    private static void putCommonFields(Map<String, Object> data) {
        data.put("relate_id", getDeviceId());
        data.put("versioncode", getVersionCode());
    }

    /**
     * Gets the version code, cached after the first successful lookup.
     *
     * @return version code from package manager
     */
    public static int getVersionCode() {
        // Zero means not yet known. A failed lookup leaves it at 0, so the next call tries the
        // package manager again.
        if (versionCode == 0) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = ThemeApplication.getContext().getApplicationContext().getPackageManager()
                        .getPackageInfo(ThemeApplication.getContext().getApplicationContext().getPackageName(),
                                PackageManager.GET_CONFIGURATIONS);
            } catch (Exception e) {
                ThemeLog.error("BigDataManagerBase", "getPackageInfo:" + e.toString());
            }
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        }
        return versionCode;
    }

    public static String getDeviceId() {
        // Cached only once it is non-empty. A null result, or an exception such as a missing
        // permission, leaves it unset so later calls retry, and the caller may get null.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) ThemeApplication.getContext().
                        getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                ThemeLog.error("BigDataManagerBase", "getUserinfo  permission denied!!!");
            }
        }
        return deviceId;
    }
}
