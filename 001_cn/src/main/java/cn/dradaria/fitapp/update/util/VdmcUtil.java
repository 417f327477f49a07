package cn.dradaria.fitapp.update.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.update.process.UpdateManager;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers for update state. Most values persist in the "vdmc" SharedPreferences file.
 * Methods that use getContext() or sContext see null until setContext has been called.
 */
public class VdmcUtil {

    private static final int CACHECLEARFINAL = 90001;

    private static final String TAG = "VdmcUtil";
    private static final ArrayList<String> ALL_DIRECTION_MODELS = new ArrayList<String>();
    public static final float AUTO_SEARCH_PACKAGE_INTERVAL = 72; // 自动更新的时间间隔
    /**
     * Minimum free space for isRunTimeSpaceEnough: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long RUNTIME_ACCEPT_MIN_SIZE = 10 * 1024 * 1024;
    public static final String PREF_CACHE_ICON_NOTIFICATION_STATUS = "cache_icon_status";
    public static final String FREE_SPACE_THRESHOLDS_KEY_SUFFIX = "_FREE_SPACE_THRESHOLDS";
    private static Context sContext = null;
    public static final String SYSTEM_UPDATE_UNREADNUMBER = "system_update_unreadnumber";
    private static final String USER_EXPERIENCE_PLAN = "user_experience_plan";
    private static final String POWER_SOUND_PERSIST = "persist.sys.power.sound";
    private static final int SLOT_ID_CARD_1 = 0;
    private static final int SLOT_ID_CARD_2 = 1;
    private static final int NANJING_SERVER = 0;
    private static final int HONGKONG_SERVER = 1;
    private static final int USA_SERVER = 2;
    private static final boolean isForceUseApkServerAddr = true;
    private static PendingIntent mPendingIntent;
    public static final String BACKUP_PATH = "/cache/backup/1/_full";
    private static Handler mLocalHandler;
    private static Handler mVdmcClientHandler;

    /**
     * getDmServer stores a constant's name() under DM_SERVER and reads it back. Renaming a
     * constant leaves older stored names unmatched, so the lookup falls back to the country-based
     * default.
     */
    public static enum DMServer {
        ZTE_NANJING_SERVER("http://dmcn.ztems.com/zxmdmp/dm"), ZTE_HONGKONG_SERVER(
                "http://dms.ztems.com/zxmdmp/dm"), ZTE_USA_SERVER(
                "http://dmusa.ztems.com/zxmdmp/dm"), NUBIA_DOMESTIC_SERVER(
                "http://fota.dradaria.cn/zxmdmp/dm"), NUBIA_HONGKONG_SERVER(
                "http://fotahk.dradaria.com/zxmdmp/dm"), NUBIA_USA_SERVER(
                "http://fotausa.dradaria.com/zxmdmp/dm"), NUBIA_EU_SERVER(
                "http://fotaeu.dradaria.com/zxmdmp/dm");

        private final String addr;

        DMServer(String addr) {
            this.addr = addr;
        }

        public String addr() {
            return addr;
        }
    };

    /**
     * Persisted by name() under CONFIGURATIONS_CHANGE_SOURCE. A missing or unknown name reads back
     * as APK.
     */
    public static enum ConfigurationsChangeSource {
        USER, APK, SERVER
    };

    static HashMap<String, String> map = new HashMap<String, String>();

    private static File FOTA_DIR = new File("/cache/fota");
    public static File AP_UPDATE_SUCCED = new File(FOTA_DIR, "ap_update_succed");
    public static File BP_UPDATE_SUCCED = new File(FOTA_DIR, "bp_update_succed");

    private static int versionCode;
    private static String versionName = "";

    private static StartInstallExecutor executor = StartInstallExecutor.UNKNOWN_EXECUTOR;

    public static enum StartInstallExecutor {
        FOTA_UPDATE_ACTIVITY,
        LOCAL_UPDATE_ACTIVITY,
        DIALOG_NOTIFICATIONS,
        UNKNOWN_EXECUTOR
    }

    /**
     * Resets the launcher badge for the settings entry and for this app's update activity, and
     * sets the global unread flag to 0.
     */
    public static void cancelIconNotification(Context context) {
        sendSettingsUnreadNumToLaucher(context, 0);
        VdmcUtil.notifySettingsNewVersionInfo(context, false);
        final ContentResolver cr = context.getContentResolver();
        final ContentValues value = new ContentValues();
        value.put("packageName", "cn.dradaria.fitapp");
        value.put("className", "cn.dradaria.fitapp.SystemUpdateActivity");
        value.put("unreadNumber", 0);
        // The content resolver work runs on the shared pool, off the caller's thread. Failures are
        // only logged, so the caller never learns whether the badge changed.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("content://cn.dradaria.launcher.unreadMark/unreadMark");
                    int updateCount = cr.update(uri, value, "packageName='cn.dradaria.fitapp' and " +
                            "className='cn.dradaria.fitapp.SystemUpdateActivity'", null);
                    // Insert only when no row matched the update, so repeated calls keep a single
                    // row per package and class.
                    if (updateCount == 0) {
                        cr.insert(uri, value);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "cancelIconNotification exception");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The keys are overwritten with "" rather than removed. readPara with a default therefore
     * returns "" afterwards, not the default.
     */
    public static void clearPreviousVersionDownloadInfo(Context in) {
        savePara(in, "DM_DELTA_TYPE", "");
        savePara(in, "DM_FIRST_DELTA_SIZE", "");
        savePara(in, "DM_SECOND_DELTA_SIZE", "");
    }

    /**
     * The download keys are reset last through savePara, which uses getContext(). With no context
     * set, that step only logs.
     */
    public static void clearPreviousVersionInfo() {
        LogUtils.debug(TAG, "clearPreviousVersionInfo");
        // clear shared_prefs vdmc.xml
        deleteFile("/data/data/cn.dradaria.fitapp/shared_prefs/vdmc.xml");
        // clear dm_values
        deleteFile("/data/data/cn.dradaria.fitapp/files/dm_values");
        // clear old_descriptor.xml
        deleteFile("/data/data/cn.dradaria.systemupdate/files/old_descriptor.xml");
        // clear descriptor.xml
        deleteFile("/data/data/cn.dradaria.systemupdate/files/descriptor.xml");
        // clear download package
        deleteFile(UpdateManager.sPackageFilePath);
        // clear download info saved in shared_prefs
        clearPreviousVersionDownloadInfo(VdmcUtil.getContext());
    }

    /**
     * A path that does not exist returns false without any delete attempt.
     */
    public static boolean deleteFile(String filePath) {
        LogUtils.debug(TAG, "delete " + filePath);
        File file = new File(filePath);
        if (file.exists()) {
            try {
                boolean result = file.delete();
                LogUtils.debug(TAG, result ? "deleteFile succeed." : "deleteFile failed.");
                return true;
            } catch (Exception e) {
                LogUtils.debug(TAG, "deleteFile exception.");
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns "" when the context is null or the key is unset. The value is logged only in its
     * Base64.encode form.
     */
    public static String getAppOldVersion(Context context) {
        String version = "";
        if (context != null) {
            version = readPara(context, "appOldVersion", "");
            if (!StringUtil.isNullOrEmpty(version)) {
                LogUtils.debug(TAG,
                        "version = " + new String(Base64.encode(version.getBytes())));
            }
        } else {
            LogUtils.error(TAG, "failed to get version.");
        }
        return version;
    }

    public static String getBandVersion() {
        return SyncManager.getInstance().getInternationalVersion();
    }

    /**
     * Falls back to APK when the context is null, the key is unset, or the stored text is not a
     * constant name.
     */
    public static ConfigurationsChangeSource getConfigurationsChangeSource(Context context) {
        ConfigurationsChangeSource source = ConfigurationsChangeSource.APK;
        if (context != null) {
            String value = readPara(context, "CONFIGURATIONS_CHANGE_SOURCE",
                    ConfigurationsChangeSource.APK.name());
            try {
                source = ConfigurationsChangeSource.valueOf(value);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        } else {
            LogUtils.error(TAG, "failed to get ConfigurationsChange.");
        }
        return source;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getCountryCode() {
        String code = SyncManager.getInstance().getCountryCode();
        LogUtils.debug(TAG, "getCountryCode() code " + code);
        return code;
    }

    /**
     * The international flag is checked first. Within it the order is US, then EU, then HK, and
     * any other country also gets the Hong Kong server. Without the flag the domestic server is
     * always used.
     */
    private static DMServer getDefaultDmServer() {
        DMServer server = DMServer.NUBIA_DOMESTIC_SERVER;
        if (isInternational()) {
            if (VdmcUtil.isUSABand()) {
                server = DMServer.NUBIA_USA_SERVER;
                LogUtils.info(TAG, "getDmServer " + server.name() + ".");
            } else if (VdmcUtil.isEUBand()) {
                server = DMServer.NUBIA_EU_SERVER;
                LogUtils.info(TAG, "getDmServer " + server.name() + ".");
            } else if (VdmcUtil.isHKBand()) {
                server = DMServer.NUBIA_HONGKONG_SERVER;
                LogUtils.info(TAG, "getDmServer " + server.name() + ".");
            } else {
                server = DMServer.NUBIA_HONGKONG_SERVER;
                LogUtils.info(TAG, "getDmServer " + server.name() + ".");
            }
        } else {
            if (VdmcUtil.isCHNBand()) {
                server = DMServer.NUBIA_DOMESTIC_SERVER;
                LogUtils.info(TAG, "getDmServer " + server.name() + ".");
            } else {
                server = DMServer.NUBIA_DOMESTIC_SERVER;
                LogUtils.info(TAG, "getDmServer " + server.name() + ".");
            }
        }
        return server;
    }

    /**
     * A previously stored DM_SERVER name takes priority over the country-based default. Without a
     * context only the default is used.
     */
    public static DMServer getDmServer() {
        if (sContext != null) {
            // get server from last time.
            String value = readPara(sContext, "DM_SERVER", "");
            if (!StringUtil.isNullOrEmpty(value) && isDMServerExist(value)) {
                LogUtils.debug(TAG, "getDmServer from last time.");
                return DMServer.valueOf(value);
            }
            return getDefaultDmServer();
        } else {
            LogUtils.error(TAG, "failed to getDmServer.");
        }
        return getDefaultDmServer();
    }

    /**
     * The result is available blocks times block size, for example 4096 * 262144 = 1,073,741,824
     * bytes. An invalid path makes StatFs throw here, because nothing catches it.
     */
    public static long getFreeSpace(String path) {
        LogUtils.debug(TAG, "getFreeSpace");
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long freeSpace = blockSize * availableBlocks;
        LogUtils.debug(TAG, path + " FreeSpace " + freeSpace);
        return freeSpace;
    }

    public static String getImei(Context context) {
        return SocketUtils.getBondedAddress();
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    public static String getModel() {
        String modelStr = SyncManager.getInstance().getModel();
        if (!StringUtil.isNullOrEmpty(modelStr)) {
            LogUtils.debug(TAG,
                    "modelStr " + new String(Base64.encode(modelStr.getBytes())));
        }
        return modelStr;
    }

    /**
     * The directory depends on the SDK level: 26 and up uses a fixed system directory, 24 and 25
     * use "delta" under the app files dir, and 23 and below use /data/dm/delta/. Each path ends
     * with a separator, so a file name can be appended directly.
     */
    public static String getPackagePath(Context context) {
        String path = null;
        if (Build.VERSION.SDK_INT >= 26) {
            path = "/data/ota_package/";
        } else if (Build.VERSION.SDK_INT > 23) {
            path = context.getFilesDir().getAbsolutePath() + File.separator + "delta"
                    + File.separator;
        } else {
            path = "/data/dm/delta/";
        }
        LogUtils.debug(TAG, "path = " + path);
        return path;
    }

    public static long getTotalSpace(String path) {
        StatFs stat = new StatFs(path);
        long totalSize = stat.getTotalBytes();
        LogUtils.debug(TAG, path + " totalBytes = " + totalSize);
        return totalSize;
    }

    /**
     * Cached in a static field, where 0 means not loaded. A failed lookup leaves 0, so the next
     * call tries again.
     */
    public static int getVersionCode(Context context) {
        if (versionCode == 0) {
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.debug(TAG, "getVersionCode exception.");
            }
        }
        LogUtils.debug(TAG, "getVersionCode versionCode : " + versionCode);
        return versionCode;
    }

    /**
     * Cached the same way. A null or empty result is looked up again on the next call.
     */
    public static String getVersionName(Context context) {
        if (StringUtil.isNullOrEmpty(versionName)) {
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.debug(TAG, "getVersionName exception.");
            }
        }
        LogUtils.debug(TAG, "getVersionName versionName : " + versionName);
        return versionName;
    }


    /**
     * True when "_CN_" appears anywhere in the band version. Null or empty gives false.
     */
    public static boolean isCHNBand() {
        String bandVersion = getBandVersion();
        LogUtils.info(TAG, "getDmServer bandVersion : " + bandVersion);
        if (!TextUtils.isEmpty(bandVersion) && bandVersion.contains("_CN_")) return true;
        return false;
    }

    /**
     * The flag is stored as the text of a boolean. Boolean.valueOf yields false for any text other
     * than "true", ignoring case.
     */
    public static boolean isConfigurationsChange(Context context) {
        if (context != null) {
            String value = readPara(context, "CONFIGURATIONS_CHANGED", "");
            if (StringUtil.isNullOrEmpty(value)) {
                LogUtils.debug(TAG, "return false.");
                return false;
            }
            try {
                LogUtils.debug(TAG, "return " + value);
                return Boolean.valueOf(value);
            } catch (Exception e) {
                LogUtils.debug(TAG, "return false.");
                return false;
            }
        } else {
            LogUtils.error(TAG, "failed to get ConfigurationsChange.");
        }
        return false;
    }

    /**
     * Case-insensitive match against the constant names.
     */
    public static boolean isDMServerExist(String serverName) {
        DMServer[] servers = DMServer.values();
        for (DMServer server : servers) {
            if (server.name().equalsIgnoreCase(serverName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEUBand() {
        String code = getCountryCode();
        if ("EU".equalsIgnoreCase(code)) {
            return true;
        }
        return false;
    }

    public static boolean isForceUseApkServerAddr() {
        return true;
    }

    /**
     * Needs strictly more than threshold bytes. If StatFs rejects the path, this returns true, so
     * an unreadable path never blocks the caller.
     */
    public static boolean isFreeSpaceEnough(String path, long threshold) {
        long availableSize = 0L;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            LogUtils.debug(TAG,
                    "availableBlocks = " + availableBlocks + " --- blockSize= "
                            + blockSize);
            availableSize = blockSize * availableBlocks;
        } catch (IllegalArgumentException ex) {
            LogUtils.error(TAG, "IllegalArgumentException " + ex.getMessage());
            ex.printStackTrace();
            LogUtils.error(TAG,
                    "though illegal argument exception occurred we assume free space is " + "enough.");
            return true;
        }
        return availableSize > threshold;
    }

    public static boolean isHKBand() {
        String code = getCountryCode();
        if ("HK".equalsIgnoreCase(code)) {
            return true;
        }
        return false;
    }

    /**
     * Only the exact string "1" counts as international. Null or any other value gives false.
     */
    public static boolean isInternational() {
        String version = SyncManager.getInstance().isInternational();
        LogUtils.debug(TAG, "isInternational " + "version flag: " + version);
        return "1".equals(version);
    }

    /**
     * Returns false only when the upper-cased argument contains the listed model token. Null or
     * empty input returns true.
     */
    public static boolean isNeedCheckFreeSpace(String bandSwith) {
        if (!StringUtil.isNullOrEmpty(bandSwith)
                && bandSwith.toUpperCase().contains("NX511J_Z69_EN_CSXPK1JF")) {
            return false;
        }
        return true;
    }

    /**
     * Uses a fixed sdcard path when EXTERNAL_STORAGE is not set.
     */
    public static boolean isRunTimeSpaceEnough() {
        final String externalStorage = System.getenv("EXTERNAL_STORAGE");
        String path = externalStorage == null ? "/storage/sdcard0/" : externalStorage;
        return isFreeSpaceEnough(path, RUNTIME_ACCEPT_MIN_SIZE);
    }

    public static boolean isUSABand() {
        String code = getCountryCode();
        if ("US".equalsIgnoreCase(code)) {
            return true;
        }
        return false;
    }

    /**
     * Writes 1 or 0 to a global setting. Settings.Global writes require the WRITE_SECURE_SETTINGS
     * permission.
     */
    public static void notifySettingsNewVersionInfo(Context context, boolean has) {
        int haschange = has ? 1 : 0;
        Settings.Global.putInt(context.getContentResolver(), SYSTEM_UPDATE_UNREADNUMBER, haschange);
    }

    /**
     * Returns the package size in bytes as a decimal string, or "0" when the file is missing or
     * empty.
     */
    public static String readDownloadedSize() {
        File file = new File(UpdateManager.sPackageFilePath);
        if (!file.exists()) {
            return "0";
        } else if ((long) 0 == file.length()) {
            return "0";
        } else {
            LogUtils.debug(TAG, "readDownloadedSize readsize");
            return String.valueOf(file.length());
        }
    }

    /**
     * Returns "" when the key is unset or the context is null.
     */
    public static String readPara(Context context, String itemName) {
        String itemValue = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("vdmc", Context.MODE_PRIVATE);
            itemValue = prefs.getString(itemName, "");
        } else {
            LogUtils.debug(TAG, "context is null.");
        }
        return itemValue;
    }

    /**
     * defValue applies only when the key is absent. A null context returns "", not defValue.
     */
    public static String readPara(Context context, String itemName, String defValue) {
        String itemValue = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("vdmc", Context.MODE_PRIVATE);
            itemValue = prefs.getString(itemName, defValue);
        } else {
            LogUtils.debug(TAG, "context is null.");
        }
        return itemValue;
    }

    /**
     * Null or empty input is ignored, and the stored value is kept.
     */
    public static void recordUpdateCorrelator(Context context, String correlator) {
        if (context != null && !StringUtil.isNullOrEmpty(correlator)) {
            LogUtils.debug(TAG, "set correlator = " + correlator);
            VdmcUtil.savePara(context, "CORRELATOR", correlator);
        } else {
            LogUtils.error(TAG, "failed to record correlator.");
        }
    }

    /**
     * Null or empty input is ignored. The IMEI is logged only in encoded form.
     */
    public static void recordUpdateImei(Context context, String imei) {
        if (context != null && !StringUtil.isNullOrEmpty(imei)) {
            if (!StringUtil.isNullOrEmpty(imei)) {
                LogUtils.debug(TAG, "set imei = " + new String(Base64.encode(imei.getBytes())));
            }
            VdmcUtil.savePara(context, "IMEI", imei);
        } else {
            LogUtils.error(TAG, "failed to record imei.");
        }
    }

    /**
     * Null or empty input is ignored, and the stored nonce is kept.
     */
    public static void recordUpdateNonce(Context context, String nonce) {
        if (context != null && !StringUtil.isNullOrEmpty(nonce)) {
            LogUtils.debug(TAG, "set nonce = " + nonce);
            VdmcUtil.savePara(context, "NONCE", nonce);
        } else {
            LogUtils.debug(TAG, "failed to record nonce.");
        }
    }

    /**
     * apply() makes the value visible in memory at once and writes to disk asynchronously. Keys
     * written here must be read with getString, which readPara does.
     */
    public static void savePara(Context context, String itemName, String itemValue) {
        LogUtils.debug(TAG, "itemName: " + itemName + " itemValue: " + itemValue);
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("vdmc", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(itemName, itemValue);
            editor.apply();
        } else {
            LogUtils.debug(TAG, "context is null.");
        }
    }

    /**
     * A key stored as a boolean cannot be read through readPara. SharedPreferences.getString
     * throws ClassCastException on a boolean entry.
     */
    public static void savePara(Context context, String itemName, boolean itemValue) {
        LogUtils.debug(TAG, "itemName: " + itemName + " itemValue: " + itemValue);
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("vdmc", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(itemName, itemValue);
            editor.apply();
        } else {
            LogUtils.debug(TAG, "context is null.");
        }
    }

    /**
     * Same update-then-insert pattern as cancelIconNotification, but for the settings entry badge.
     */
    public static void sendSettingsUnreadNumToLaucher(final Context context, final int unreadnumber) {
        final ContentResolver cr = context.getContentResolver();
        final ContentValues value = new ContentValues();
        value.put("packageName", "com.android.settings");
        value.put("className", "com.android.settings.Settings");
        value.put("unreadNumber", unreadnumber);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("content://cn.dradaria.launcher.unreadMark/unreadMark");
                    int updateCount = cr.update(uri, value, "packageName='com.android.settings' "
                            + "and className='com.android.settings.Settings'", null);
                    if (updateCount == 0) {
                        cr.insert(uri, value);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "exception");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Stored as a boolean, so it must be read with getBoolean, not readPara.
     */
    public static void setAppRenewingStatus(Context context, boolean status) {
        if (context != null) {
            VdmcUtil.savePara(context, "isAppNeedRenewing", status);
        } else {
            LogUtils.error(TAG, "failed to record imei.");
        }
    }

    public static void setConfigurationsChangeSource(Context context,
            ConfigurationsChangeSource source) {
        if (context != null) {
            LogUtils.debug(TAG, "set source " + source);
            VdmcUtil.savePara(context, "CONFIGURATIONS_CHANGE_SOURCE", source.name());
        } else {
            LogUtils.error(TAG, "failed to setConfigurationsChangeStatus.");
        }
    }

    /**
     * Stored as "true" or "false" text so that isConfigurationsChange can read it with readPara.
     */
    public static void setConfigurationsChangeStatus(Context context, boolean flag) {
        if (context != null) {
            LogUtils.debug(TAG, "set " + flag);
            VdmcUtil.savePara(context, "CONFIGURATIONS_CHANGED", String.valueOf(flag));
        } else {
            LogUtils.error(TAG, "failed to setConfigurationsChangeStatus.");
        }
    }

    /**
     * Holds the given context in a static field for the helpers that call getContext().
     */
    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * REPORTS holds flags joined with "|". For example, saving 9 on an empty value gives "9", and
     * then saving 10 gives "9|10". Only 9, 10 and 11 are appended. Any other flag leaves the text
     * unchanged, but it is still saved.
     */
    public static void setDelayUpdateStatus(Context context, int reportflag) {
        String reportType = VdmcUtil.readPara(context, "REPORTS");
        LogUtils.debug(TAG, "setDelayUpdateStatus reportType =  " + reportType
                + " status = " + reportflag);
        // A flag already present as a substring is not added again, so duplicates are skipped.
        if (!reportType.contains(String.valueOf(reportflag))) {
            if (reportflag == 9) {
                reportType = reportType
                        + (TextUtils.isEmpty(reportType) ? reportflag : ("|" + reportflag));
            } else if (reportflag == 10) {
                reportType = reportType
                        + (TextUtils.isEmpty(reportType) ? reportflag : ("|" + reportflag));
            } else if (reportflag == 11) {
                reportType = reportType
                        + (TextUtils.isEmpty(reportType) ? reportflag : ("|" + reportflag));
            }
            LogUtils.debug(TAG, "setDelayUpdateStatus reportType =  " + reportType);
            VdmcUtil.savePara(context, "REPORTS", reportType);
        }
    }

    public static void setLocalUpdatePackagePath(Context context, String path) {
        if (context != null) {
            LogUtils.debug(TAG, "set path = " + path);
            VdmcUtil.savePara(context, "LOCAL_UPDATE_PACKAGE_PATH", path);
        } else {
            LogUtils.error(TAG, "failed to set path.");
        }
    }
}
