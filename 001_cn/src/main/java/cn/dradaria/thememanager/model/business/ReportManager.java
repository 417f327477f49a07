package cn.dradaria.thememanager.model.business;

import android.content.Context;
import android.util.SparseArray;

import cn.dradaria.thememanager.util.ThemeLog;

import java.util.Map;

/**
 * Reports download, pay and view events and the cached view statistics. The reporting server is
 * an analytics service that isn't rebuilt here: the events go to the log.
 */
public class ReportManager {
    private static final String TAG = "ReportManager";

    /** The store home starts reporting; with no reporting server there is nothing to set up. */
    public static void init() {
        ThemeLog.debug(TAG, "init");
    }

    public static void report(int type, Map<String, String> data, boolean immediate, Context context) {
        ThemeLog.debug(TAG, "report type " + type + ": " + data);
    }

    public static void uploadStatData(int type, SparseArray<?> data) {
        ThemeLog.debug(TAG, "uploadStatData type " + type + ", " + data.size() + " entries");
    }
}
