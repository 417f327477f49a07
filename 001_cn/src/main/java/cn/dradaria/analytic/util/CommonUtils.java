/*
 * Time-window helpers over stored timestamps, app version lookups through PackageManager, and a
 * refresh of NubiaConfig's static event-collection counters from shared preferences. checkTime is
 * the core test, and both stopOverDo and updateNubiaConfigParams rely on it to decide whether an
 * interval has passed.
 */
package cn.dradaria.analytic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dradaria.analytic.sdk.NubiaConfig;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * Measures now minus the stored time for timeName; an unset key reads as 0, so the first check
     * sees the full epoch time and passes for any realistic interval. If the clock moved back
     * (negative delta), the stored time is reset to now, while this call still returns false for a
     * non-negative interval.
     */
    public static boolean checkTime(Context context, String timeName, long timeInterval) {
        long dstTime = PrefEditor.readCommonLong(context, timeName, 0L);
        long delta = System.currentTimeMillis() - dstTime;
        NeoLog.e(TAG, "checkTime-delta:" + delta + " dstTime:" + timeInterval);
        if (delta < 0L) {
            writeTime(context, timeName, System.currentTimeMillis());
        }

        return delta >= timeInterval;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void getServerTimeOffset(Context context) {
        NubiaConfig.sServerTimeOffset = SharedPreferEditor.getServerTimeOffset(context);
    }

    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Returns versionCode and versionName separated by a newline, or null if the lookup
            // fails, unlike getAppVersionName which falls back to an empty string.
            return info.versionCode + "\n" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true while the interval has not passed; otherwise stamps the current time and
     * returns false, so a repeat call within timeInterval returns true.
     */
    public static boolean stopOverDo(Context context, String timeName, long timeInterval) {
        if (!checkTime(context, timeName, timeInterval)) {
            return true;
        }
        writeTime(context, timeName, System.currentTimeMillis());
        return false;
    }

    public static void updateNubiaConfigParams(Context context) {
        long start = System.currentTimeMillis();
        // Once the window has passed, the count restarts at zero and now becomes the window start;
        // otherwise the stored count is loaded.
        if (checkTime(context, "event_collect_time", NubiaConfig.sEventCollectTimeInterval)) {
            SharedPreferEditor.setEventCollectNumber(context, 0);
            SharedPreferEditor.setEventCollectTime(context, System.currentTimeMillis());
            NubiaConfig.sEventCollectNum = 0;
            NeoLog.e(TAG, "event collect time is exceed,so reset time");
        } else {
            NubiaConfig.sEventCollectNum = SharedPreferEditor.getEventCollectNumber(context);
        }

        NubiaConfig.sEventCollectTime = SharedPreferEditor.getEventCollectTime(context);
        NeoLog.i(TAG, "updateNubiaConfig sEventCollectNum:" + NubiaConfig.sEventCollectNum + ",NubiaConfig.sEventCollectTime:" + NubiaConfig.sEventCollectTime + " COST time:" + (System.currentTimeMillis() - start));
    }

    public static void writeTime(Context context, String timeName, long currentTime) {
        PrefEditor.writeCommonLong(context, timeName, currentTime);
    }
}
