package com.dradaria.analytics.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dradaria.analytics.upload.AnalyticsSdk.RunMode;
import com.dradaria.analytics.upload.AnalyticsSdk.Switch;
import com.dradaria.analytics.util.EventDatabase;
import com.dradaria.analytics.util.LogConstants;
import com.dradaria.analytics.util.LogUtil;
import com.dradaria.analytics.util.crypto.CipherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State of the account analytics upload: run mode (server), policy and send flags, counters,
 * and the request parameters. The server of each run mode can be pointed elsewhere by the system
 * property "com.dradaria.analytics.host".
 */
public class StatisticsUtil {
    private static final String[] HOSTS = {"https://stat.accounts.example",
            "https://stat-dev.accounts.example", "https://stat-test.accounts.example",
            "https://stat-dev.accounts.example"};
    private static final int MAX_EVENT_COUNT = 10000;

    private static StatisticsUtil instance;
    private static RunMode runMode = RunMode.Release;
    /** Send policy: 1 wifi, 2 realtime, 4 startup, 8 batch, 16 interval, 32 quit, 64 develop. */
    private static int policyFlags;
    /** Upload rights: 1 whitelist, 2 sdk upload, 4 cc upload, 8 audit. */
    private static int uploadFlags = 2 | 4 | 8;

    String key;
    private Context context;
    private String appKey = "";
    private String channel = "";
    private String signature = "";
    private String packageName = "";
    private String deviceId = "";
    private ExecutorService executor;
    private UploadTarget uploader;
    private long serverTime;
    private long elapsedBase;
    private int cacheSeconds = 3 * 24 * 3600;
    private int batchCount = 50;
    private int batchInterval = 90;
    private int eventCount;
    private boolean uploadEnabled = true;
    private boolean uploading;
    private List<String> disableEvents = new ArrayList<String>();

    public static synchronized StatisticsUtil getInstance() {
        if (instance == null) {
            instance = new StatisticsUtil();
        }
        return instance;
    }

    public static void setRunMode(RunMode mode) {
        runMode = mode;
    }

    public static RunMode getRunMode() {
        return runMode;
    }

    public void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void init(Context context, String appKey, String channel, String signature,
            Switch logSwitch, Switch uploadSwitch, String packageName) {
        this.context = context.getApplicationContext();
        this.appKey = appKey == null ? "" : appKey;
        this.channel = channel == null ? "" : channel;
        this.signature = signature == null ? "" : signature;
        this.packageName = packageName == null || packageName.isEmpty()
                ? context.getPackageName() : packageName;
        this.deviceId = cn.dradaria.accountsdk.http.HeaderConstants.getDeviceId(context);
        SharedPreferences prefs = this.context.getSharedPreferences("ry", Context.MODE_PRIVATE);
        policyFlags = prefs.getInt("policy_flags", 2);
        uploadFlags = prefs.getInt("upload_flags", uploadFlags);
        uploadEnabled = uploadSwitch == Switch.On;
        if (uploader == null) {
            uploader = new EventUploader(this);
        }
        uploader.handleAction("fetchtime", null);
        uploader.handleAction("fetchpolicy", null);
    }

    public static void resetPolicy() {
        uploadFlags = 0;
    }

    public static void clearFlags() {
        policyFlags = 0;
    }

    public static void addFlag(int flag) {
        uploadFlags |= flag;
    }

    public static void setFlag(int flag) {
        policyFlags |= flag;
    }

    /**
     * True when any bit of the mask is set in the send policy.
     */
    public static boolean hasFlag(int mask) {
        return (policyFlags & mask) != 0;
    }

    public static void saveState(Context context) {
        context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit().putInt("policy_flags", policyFlags)
                .putInt("upload_flags", uploadFlags).apply();
    }

    public Context getContext() {
        return context;
    }

    public ExecutorService getExecutor() {
        start();
        return executor;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setCacheDays(int seconds) {
        cacheSeconds = seconds;
    }

    public void setDisableEvents(List<String> events) {
        disableEvents = events;
    }

    public void setBatchCount(int count) {
        batchCount = count;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setBatchInterval(int seconds) {
        batchInterval = seconds;
    }

    public int getIntervalSeconds() {
        return batchInterval;
    }

    public void setServerTime(long time) {
        serverTime = time;
    }

    public void setElapsedBase(long elapsed) {
        elapsedBase = elapsed;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public boolean canUpload() {
        return uploadEnabled && context != null;
    }

    public boolean isWhitelist() {
        return (uploadFlags & 1) != 0;
    }

    public boolean isSdkUpload() {
        return (uploadFlags & 2) != 0;
    }

    public boolean isCcUpload() {
        return (uploadFlags & 4) != 0;
    }

    public boolean isAudit() {
        return (uploadFlags & 8) != 0;
    }

    public int getCacheMode() {
        return cacheSeconds;
    }

    public int getStoredCount() {
        EventDatabase database = EventDatabase.getInstance(context);
        database.open();
        int count = database.count();
        database.close();
        return count;
    }

    public boolean isOutOfMaxCount(int count) {
        return count >= MAX_EVENT_COUNT;
    }

    public void setEventCount(int count) {
        eventCount = count;
    }

    public void clearEvents() {
        EventDatabase database = EventDatabase.getInstance(context);
        database.open();
        database.clear();
        database.close();
        eventCount = 0;
    }

    public String getUrl(String action) {
        return System.getProperty("com.dradaria.analytics.host", HOSTS[runMode.ordinal()])
                + "/stat/" + action + ".do";
    }

    /**
     * Common request parameters, the extra ones, and the events with their sealed key.
     */
    public Map<String, String> getParams(Map<String, String> extra, String data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_key", appKey);
        params.put("channel", channel);
        params.put("signature", signature);
        params.put("package", packageName);
        params.put("device_id", deviceId);
        long now = serverTime == 0 ? System.currentTimeMillis()
                : serverTime + SystemClock.elapsedRealtime() - elapsedBase;
        params.put("time", String.valueOf(now));
        if (extra != null) {
            params.putAll(extra);
        }
        if (data != null) {
            params.put("data", data);
            params.put("key", CipherUtil.sealKey(key));
        }
        LogUtil.debug(LogConstants.TAG, "params " + params.keySet());
        return params;
    }
}
