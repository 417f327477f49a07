/*
 * Static helpers for a push client: building a device identifier, saving crash logs and uploading
 * them on a schedule, reporting the SDK version, holding a wake lock, and querying packages,
 * network and location. Most state lives in SharedPreferences: "SaveCrashLog" holds upload
 * timestamps and flags, "SaveDeviceID" holds the stored device id and a generated fallback UUID,
 * the extra prefs file holds the cached IMEI and a connect-failure counter, and "save_ticket_info"
 * holds the client app credentials. SaveCrashInfo writes private files prefixed neoPushCrash_.
 * UploadLogs later finds them with getCrashLogs, batches them with getCanUploadLogs, posts them,
 * and deletes the posted ones through getHaveUploadLogs and deleteLogs. Uploads run on new
 * background threads, and one static wake lock is shared by acqureLock, isHasLock and releaseLock.
 */
package cn.dradaria.neopush.commons;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.neopush.protocol.http.HttpUtils;
import cn.dradaria.neopush.protocol.http.RequestParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    /**
     * The single wake lock for the process. acqureLock replaces it, releaseLock nulls it once
     * released, and isHasLock reads it. The reference from an earlier acquire is dropped without
     * being released.
     */
    public static PowerManager.WakeLock wakelock;

    /**
     * Reads the whole stream as UTF-8 line by line and appends "\n" after each line. Line endings
     * come out as "\n" and non-empty output always ends with one. An empty stream gives "", and
     * any read error gives null. The stream is left open for the caller.
     */
    public static String InputStream2String(InputStream inputStream) {
        BufferedReader in;
        String line = null;
        StringBuffer buffer = null;
        try {
            buffer = new StringBuffer();
            in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return buffer.toString();
    }

    public static void SaveCrashInfo(Context context, String infos, Properties p) {
        String packageName = context.getPackageName();
        // CrashInfo is stored only when the text contains a newline, with each newline turned into
        // '#' so the trace fits on one properties line. Text with no newline, or null, adds no
        // CrashInfo key.
        if (infos != null && infos.contains("\n")) {
            infos = infos.replace("\n", "#");
            p.put("CrashInfo", infos);
        }
        p.put("packagename", packageName);
        NeoLog.i("luzhi","Crash info devicemodel "+AppUtil.getDeviceModel());
        // The "Version" key holds the device model, not an app version.
        p.put("Version", AppUtil.getDeviceModel());
        p.put("time", System.currentTimeMillis() + "");
        // The name has second resolution and a 12-hour clock ("hh"). Two crashes in the same
        // second, or at the same clock time twelve hours apart on the same date, map to one file
        // name, and MODE_PRIVATE replaces the earlier file.
        String fileNumberString = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss").format(new Date());

        try {
            // The "neoPushCrash_" prefix must keep matching the filter in getCrashLogs, or saved
            // logs will never be found for upload.
            FileOutputStream fosCustomInfo = context.openFileOutput("neoPushCrash_" +
                fileNumberString + ".log", Context.MODE_PRIVATE);
            p.store(fosCustomInfo, "");
            fosCustomInfo.flush();
            fosCustomInfo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an upload only when crash files exist and either the caller forces it or more than
     * the fixed interval has passed since the "time" stamp from setLogsUploadTime. The network
     * work then runs on a new thread, so this method returns at once.
     */
    public static void UploadLogs(final Context context, boolean isForce) {
        final String[] logs = AppUtil.getCrashLogs(context);
        // getCrashLogs returns null when the files directory can't be listed, so null is handled
        // the same as no files.
        if (logs == null || logs.length <= 0) {
            return;
        }
        if (System.currentTimeMillis() - AppUtil.getLastLogsUploadTime(context) > 500654080L
            || isForce) {
            new Thread() {
                public void run() {
                    super.run();
                    // The throttle stamp is written before the post. A second call soon after is
                    // held off by the interval check even if this post fails.
                    AppUtil.setLogsUploadTime(context);
                    long first_uploadtime = AppUtil.getFirstUploadTime(context);
                    // Once a first-upload time exists and is more than four days old (4 ×
                    // 86,400,000 ms), uploading stops. setCanUpload also stamps firstuploadTime
                    // with now, so the next run after that passes this check again.
                    if (first_uploadtime != 0) {
                        if (System.currentTimeMillis() - first_uploadtime > 4 * (24 *
                            3600 * 1000)) {
                            AppUtil.setCanUpload(context, false);
                            return;
                        }
                    }
                    // Joins the log files into one "&*&"-separated string capped near 200 KiB.
                    // null (read failure) or "" means there is nothing to send.
                    String info = AppUtil.getCanUploadLogs(context, logs);
                    NeoLog.i("luzhi", "upload info " + info);
                    if (info == null || info.equals("")) {
                        return;
                    }
                    List<RequestParam> requestParams = new ArrayList<RequestParam>();
                    RequestParam param = new RequestParam("errorinfo", info);
                    RequestParam versionParam = new RequestParam("version", "160");
                    requestParams.add(param);
                    requestParams.add(versionParam);
                    String response = HttpUtils.post(BuildConfig.UPLOAD_CRASH_URL,
                        requestParams);
                    NeoLog.i("luzhi", "上传crash 返回" + response);
                    // Works out again which leading files fit under the same cap that
                    // getCanUploadLogs applied, so only files whose text went into this post are
                    // deleted.
                    String[] needDeleteLogs = AppUtil.getHaveUploadLogs(context, logs);
                    if (needDeleteLogs != null) {
                        AppUtil.deleteLogs(context, needDeleteLogs);
                    }
                }
            }.start();
        }
    }

    /**
     * Reports app and device details once per SDK version. It runs when the stored SDK constant
     * differs from 160 (true on first run, when the stored value defaults to 0) or when the last
     * report was not marked successful.
     */
    public static void UploadVersion(final Context context) {
        if (AppUtil.isSdkChange(context) || !AppUtil.isUploadVersionSuccess(context)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String versionName = "";
                    PackageManager pp = context.getPackageManager();
                    try {
                        // If the host package can't be found, versionName stays "" and the report
                        // is still sent.
                        PackageInfo packageInfo = pp.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
                        versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    List<RequestParam> params = new ArrayList<RequestParam>();
                    params.add(new RequestParam("packagename", context.getPackageName()));
                    params.add(new RequestParam("model", AppUtil.getDeviceModel()));
                    params.add(new RequestParam("appversion", versionName));
                    params.add(new RequestParam("sdkversion", "160"));
                    params.add(new RequestParam("device_id", AppUtil.getDeviceId(context)));
                    params.add(new RequestParam("imei", AppUtil.getImei(context)));
                    params.add(new RequestParam("brand", AppUtil.getDeviceManufature()));
                    params.add(new RequestParam("software", AppUtil.getDeviceInternal()));
                    params.add(new RequestParam("pushversion",
                        AppUtil.getPackageCode(context, "cn.dradaria.neopush") + ""));
                    params.add(new RequestParam("romversion", AppUtil.getUiVersion()));
                    String response = HttpUtils.post(BuildConfig.UPLOAD_SDK_VERSION, params);
                    NeoLog.i("luzhi", "上传信息 返回" + response);
                    try {
                        JSONObject resultJsonObject = new JSONObject(response);
                        if (resultJsonObject != null) {
                            // Only a JSON body with "code" equal to 0 counts as success. Any other
                            // code stores a failure, so the next call retries.
                            int code = resultJsonObject.getInt("code");
                            if (code == 0) {
                                AppUtil.setUploadVersionTime(context, true);
                                return;
                            }
                        }
                        AppUtil.setUploadVersionTime(context, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Takes a partial wake lock tagged with the caller's class name. The lock times out by itself
     * after 15 s if releaseLock is never called.
     */
    public static void acqureLock(Context context) {
        NeoLog.i("luzhi", "acqure lock");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            context.getClass().getCanonicalName());
        wakelock.acquire(15 * 1000);
    }

    /**
     * Read-modify-write increment of can_not_connect_count (0 if absent). Two calls that run at
     * the same time can both read the same count.
     */
    public static void addCanNotConnect(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nubiapush_extra",
            Context.MODE_PRIVATE);
        int count = sp.getInt("can_not_connect_count", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("can_not_connect_count", (count + 1));
        editor.commit();
    }

    private static int bytesToInt(byte[] src) {
        int value;
        NeoLog.i("bytesToInt length=" + src.length);
        if (src.length < 4)
            return 0;
        value = (src[0] << 24) & 0xFF000000
            | (src[1] << 16) & 0xFF0000
            | (src[2] << 8) & 0xFF00
            | (src[3]) & 0xFF;
        return value;
    }

    /**
     * Writes empty strings instead of removing the keys. After this, getAppID, getAppKey and
     * getAppPackName return "" rather than their null default.
     */
    public static void clearAppInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("save_ticket_info",
            Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("client_appid", "");
        edit.putString("client_appkey", "");
        edit.putString("client_packname", "");

        edit.commit();
    }

    public static void clearCanNotConnect(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nubiapush_extra",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("can_not_connect_count", 0);
        editor.commit();
    }

    /**
     * Deletes the named files from the app's private files directory. A null array does nothing,
     * and a failed delete is ignored.
     */
    public static void deleteLogs(Context context, String[] filenames) {
        try {
            File file = context.getFilesDir();
            if (filenames != null) {
                for (int i = 0; i < filenames.length; i++) {
                    new File(file, filenames[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds pushType to the message-based id, then adds nActualNotifyId only when it is
     * non-negative. Example: msgId "ab" (base 9798), pushType 2 and nActualNotifyId 5 give 9805;
     * with nActualNotifyId -1 the result is 9800. The int addition can wrap on overflow.
     */
    public static int generateActualNotifyId(String msgId, int nActualNotifyId, int pushType) {
        int actualNotifyId = generateNotifyId(msgId) + pushType;
        if (nActualNotifyId >= 0) {
            actualNotifyId += nActualNotifyId;
        }
        return actualNotifyId;
    }

    /**
     * Splits the id in half, writes each half's String hashCode in decimal, joins the two texts
     * and parses the result as an int. Example: "abcd" gives hashes 3105 and 3169, so "31053169"
     * parses to 31053169. When the joined text overflows int or holds an inner minus sign, parsing
     * throws, and the sum of the char codes is used instead. A null id gives 0.
     */
    public static int generateNotifyId(String id) {
        int actualNotifyId = 0;
        if (id != null) {
            try {
                // For odd lengths the second half is longer. "a" splits into "" (hash 0) and "a"
                // (97), so "097" parses to 97, and "" gives "00", which is 0.
                String idStrA = id.substring(0, id.length() / 2);
                String idStrB = id.substring(id.length() / 2);
                int idHashA = idStrA.hashCode();
                int idIntA = Integer.parseInt(String.valueOf(idHashA));
                int idHashB = idStrB.hashCode();
                int idIntB = Integer.parseInt(String.valueOf(idHashB));
                StringBuilder idStringBuilder = new StringBuilder();
                idStringBuilder.append(String.valueOf(idIntA));
                idStringBuilder.append(String.valueOf(idIntB));
                actualNotifyId = Integer.parseInt(idStringBuilder.toString());

            } catch (Exception e) {
                int sum = 0;
                for (int i = 0, len = id.length(); i < len; i++) {
                    sum = sum + id.charAt(i);
                }
                actualNotifyId = sum;
            }
        }
        return actualNotifyId;
    }

    /**
     * Collects up to two IMEIs through reflective calls on TelephonyManager, only on API 20 and
     * above. Anything that fails part-way is logged and whatever was collected so far is returned,
     * so the caller may get an empty list.
     */
    public static List<String> getAllImei(Context context) {
        List<String> deviceIdList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                // The preferred SIM slot comes from a global setting and defaults to 0. The other
                // slot is taken as 1 - primary.
                int primarySlot = Settings.Global.getInt(context.getContentResolver(),
                    "config.pre_primary_slot", 0);
                NeoLog.i("zpy", "primarySlot=" + primarySlot);
                String className = "android.telephony.TelephonyManager";
                Class<?> clz = Class.forName(className);
                NeoLog.i("zpy", "clz=" + clz.getName());
                Class<?>[] parameterTypes = new Class[] {Context.class};
                Object[] parameters = new Object[] {context.getApplicationContext()};
                Constructor<?> constructor = clz.getConstructor(parameterTypes);
                // Builds a TelephonyManager through its Context constructor, found by reflection,
                // instead of asking for the system service.
                Object instance = constructor.newInstance(parameters);
                NeoLog.i("zpy", "instance=" + instance.getClass() + "");
                Method isMultiSimEnabled = null;
                boolean isMultiSim = false;
                isMultiSimEnabled = clz.getDeclaredMethod("isMultiSimEnabled");
                isMultiSim = (Boolean) isMultiSimEnabled.invoke(instance);
                NeoLog.i("zpy", "isMultiSimEnabled = " + isMultiSim);
                Method getImeiBySlot;
                String imei;
                getImeiBySlot = clz.getDeclaredMethod("getImei", int.class);
                Method getImeiDefault = clz.getDeclaredMethod("getImei");
                if (isMultiSim) {
                    // On multi-SIM devices the primary slot's IMEI comes first. That order matters
                    // to callers that take element 0.
                    imei = (String) getImeiBySlot.invoke(instance, primarySlot);
                    if (!TextUtils.isEmpty(imei)) {
                        deviceIdList.add(imei);
                    }
                    // The second slot's IMEI is skipped when it is empty or equal to the first, so
                    // the list never holds duplicates.
                    imei = (String) getImeiBySlot.invoke(instance, (primarySlot == 0) ? 1 : 0);
                    if (TextUtils.isEmpty(imei)) {
                        return deviceIdList;
                    }
                    if (!deviceIdList.contains(imei)) {
                        deviceIdList.add(imei);
                    }
                } else {
                    imei = (String) getImeiDefault.invoke(instance);
                    if (TextUtils.isEmpty(imei)) {
                        return deviceIdList;
                    }
                    if (!deviceIdList.contains(imei)) {
                        deviceIdList.add(imei);
                    }
                    return deviceIdList;
                }
            } catch (Exception e) {
                e.printStackTrace();
                NeoLog.i("zpy", "exceoption=" + e.getMessage());
            }
        }
        return deviceIdList;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID from the application context's resolver. The result may be
     * null on some devices.
     */
    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
            context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        NeoLog.i("getAndroidId:" + androidId);
        return androidId;
    }

    /**
     * Client app id from the multi-process "save_ticket_info" prefs. It is null if never stored
     * and "" after clearAppInfo.
     */
    public static String getAppID(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
            "save_ticket_info", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("client_appid", null);
    }

    /**
     * Scans every installed package for an exact name match, then draws its icon into a new bitmap
     * at the icon's intrinsic size. The result is null when the package is not found.
     */
    public static Bitmap getAppIcon(Context context, String pn) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        PackageInfo packageInfo = null;
        if (packages != null) {
            for (PackageInfo pi : packages) {
                if (pn.equals(pi.packageName)) {
                    packageInfo = pi;
                    break;
                }
            }
        }
        Bitmap bitmap = null;
        if (packageInfo != null) {
            Drawable d = packageInfo.applicationInfo.loadIcon(pm);
            bitmap = Bitmap
                .createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // A drawable draws only inside its bounds, so the bounds must be set to the bitmap's
            // size before draw, or nothing appears.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Same linear package scan as getAppIcon, but returns the application's icon resource id in
     * that package's own resources. It is -1 when the package is not installed.
     */
    public static int getAppIconResourceId(Context context, String pn) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        PackageInfo packageInfo = null;
        int resourceId = -1;
        if (packages != null) {
            for (PackageInfo pi : packages) {
                if (pn.equals(pi.packageName)) {
                    packageInfo = pi;
                    break;
                }
            }
        }
        if (packageInfo != null) {
            resourceId = packageInfo.applicationInfo.icon;
        }
        return resourceId;
    }

    /**
     * Client app key from the same multi-process prefs as getAppID, with the same null and ""
     * cases.
     */
    public static String getAppKey(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
            "save_ticket_info", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("client_appkey", null);
    }

    /**
     * Client package name from the same prefs, null until stored.
     */
    public static String getAppPackName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
            "save_ticket_info", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("client_packname", null);
    }

    private static String getBuildId() {
        return Build.ID;
    }

    /**
     * Current connect-failure count kept by addCanNotConnect and clearCanNotConnect, 0 when never
     * set.
     */
    public static int getCanNotConnect(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nubiapush_extra",
            Context.MODE_PRIVATE);
        return sp.getInt("can_not_connect_count", 0);
    }

    /**
     * Joins files in the given order as "&*&" plus each file's text. When the UTF-8 size (the
     * platform default charset) passes 200 × 1024 bytes, the text is cut back to the last
     * separator, dropping the file just added, and the loop stops. Example: files of 150 KB and 80
     * KB reach about 230 KB after the second, so only the first is kept. A first file that is too
     * big alone has its separator at 0 and is kept whole. Any read failure returns null.
     */
    public static String getCanUploadLogs(Context context, String[] filenames) {
        try {
            String info = "";
            for (int i = 0; i < filenames.length; i++) {
                FileInputStream mfileInputStream = context.openFileInput(filenames[i]);
                // 进行读取
                String logs = InputStream2String(mfileInputStream);
                info += ("&*&" + logs);
                if (info.getBytes().length > 200 * 1024) {
                    int pos = info.lastIndexOf("&*&");
                    if (pos != -1 & pos != 0) {
                        info = info.substring(0, pos);
                    }
                    break;
                }
            }
            return info;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lists the private files whose names begin with the crash-file prefix. File.list gives null
     * if the directory can't be read.
     */
    public static String[] getCrashLogs(Context context) {
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                NeoLog.i("luzhi", "has file name" + filename);
                if (filename.startsWith("neoPushCrash")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds "<part>_<hash of model>". The part is the smallest numeric IMEI. If there is none, it
     * is the cached or fresh IMEI from getImei when longer than 10 chars, then the Android ID,
     * then a persisted random UUID. Example: IMEIs 861234567890123 and 861234567890115 give
     * "861234567890115_" followed by Build.MODEL.hashCode().
     */
    public static String getDeviceId(Context context) {
        String identity = "0_0";
        long imeiLocation = 0;
        List<String> ids = getAllImei(context);
        String onlyImei = null;
        if (ids != null && ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                String deviceId = ids.get(i);
                try {
                    // IMEIs that don't parse as a long are skipped. If none parse, onlyImei stays
                    // null, because getImei is only tried when the list is empty, and the Android
                    // ID branch is used.
                    long tempId = Long.parseLong(deviceId);
                    if ((imeiLocation != 0 && tempId < imeiLocation) || imeiLocation == 0) {
                        imeiLocation = tempId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            onlyImei = getImei(context);
            NeoLog.i("luzhi", "onlyimei " + onlyImei);
        }

        if (imeiLocation == 0) {
            identity = "0_0";
        }
        // The hash suffix comes from the model, falling back to Build.ID when the model is empty.
        // The stored "uuid", then a literal, is used only if both are null.
        String model = getDeviceModel();
        if (android.text.TextUtils.isEmpty(model)) {
            model = getBuildId();
        }
        if (model == null) {
            SharedPreferences sp = context.getSharedPreferences("SaveDeviceID",
                Context.MODE_PRIVATE);
            // The "uuid" key is shared with the identity fallback below, so one generated UUID
            // serves both and stays stable across calls.
            String uuid = sp.getString("uuid", "");
            if (uuid == null || uuid.equals("")) {
                uuid = getUUID();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("uuid", uuid);
                editor.commit();
            }
            if (uuid != null && !uuid.equals("")) {
                model = uuid;
            }
            if (model == null || model.equals("")) {
                model = "nubia";
            }
        }

        NeoLog.e("getDeviceId:" + imeiLocation + "_" + model.hashCode());
        if (imeiLocation != 0) {
            identity = String.valueOf(imeiLocation);
        } else if (onlyImei != null && onlyImei.length() > 10) {
            identity = onlyImei;
        } else {
            String id = getAndroidId(context);
            if (id == null || id.equals("")) {
                SharedPreferences sp = context.getSharedPreferences("SaveDeviceID",
                    Context.MODE_PRIVATE);
                id = sp.getString("uuid", "");
                if (id == null || id.equals("")) {
                    id = getUUID();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uuid", id);
                    editor.commit();
                }
                identity = String.valueOf(id);
            } else {
                identity = String.valueOf(id);
            }
        }
        // The suffix is String.hashCode of the model and may be negative, for example "..._-1234".
        identity = identity + "_" + model.hashCode();
        return identity;
    }

    /**
     * Reads the system property ro.build.internal.id through the hidden SystemProperties.get(key,
     * default). It returns "unKnown" if reflection fails or the property is empty.
     */
    public static String getDeviceInternal() {
        String internalVersion = "unKnown";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class, String.class);
            String estr = "ro.build.internal.id";
            // get is static, so the receiver passed to invoke is ignored. Passing the Class object
            // works the same as passing null.
            internalVersion = (String) method.invoke(clazz, estr, "");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(internalVersion) ? "unKnown" : internalVersion;
    }

    public static String getDeviceManufature() {
        NeoLog.i("getDeviceManufature:" + Build.MANUFACTURER);
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        NeoLog.i("getDeviceModel:" + Build.MODEL);
        return Build.MODEL;
    }

    /**
     * When the throwable has a cause, only the cause chain is printed, starting at the first
     * cause; the top-level trace is left out. Example: A caused by B caused by C prints B's trace,
     * then C's. With no cause, the throwable's own trace is printed.
     */
    public static String getErrorinfo(Throwable pThrowable) {
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        Throwable mThrowable = pThrowable.getCause();
        NeoLog.i("luzhi", "error total " + pThrowable.getMessage());
        if (mThrowable != null) {
            while (mThrowable != null) {
                mThrowable.printStackTrace(mPrintWriter);
                mThrowable = mThrowable.getCause();
                if (mThrowable != null) {
                    NeoLog.i("luzhi", "error cause " + mThrowable.getMessage());
                }
            }
        } else {
            pThrowable.printStackTrace(mPrintWriter);
        }
        mPrintWriter.close();
        String result = mStringWriter.toString();
        NeoLog.i("luzhi", "error result" + result);
        return result;
    }

    /**
     * Start of the upload window used by UploadLogs' four-day check. 0 means it was never set.
     */
    public static long getFirstUploadTime(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        return mCrashLog.getLong("firstuploadTime", 0);
    }

    /**
     * Device id saved by saveDeviceID, or null when nothing non-empty is stored.
     */
    public static String getHasSavedDeviceID(Context context) {
        String deviceID = "";
        SharedPreferences sp = context.getSharedPreferences("SaveDeviceID",
            Context.MODE_PRIVATE);
        deviceID = sp.getString("DeviceIDs", "");
        if (deviceID == null || deviceID.equals("")) {
            return null;
        }
        return deviceID;
    }

    /**
     * Repeats getCanUploadLogs' join and cap loop to learn how many leading files went into the
     * post, and returns their names. If every file fit, all names are returned. If the cap was hit
     * at index i, the first i names are returned. Index 0, an empty array or any read error gives
     * null.
     */
    public static String[] getHaveUploadLogs(Context context, String[] filenames) {
        try {
            String info = "";
            int i = 0;
            for (; i < filenames.length; i++) {
                FileInputStream mfileInputStream = context.openFileInput(filenames[i]);
                // 进行读取
                String logs = InputStream2String(mfileInputStream);
                info += ("&*&" + logs);
                if (info.getBytes().length > 200 * 1024) {
                    int pos = info.lastIndexOf("&*&");
                    if (pos != -1 & pos != 0) {
                        info = info.substring(0, pos);
                    }
                    break;
                }
            }
            if (i != 0) {
                // Because the loop broke before index i was included, or ran past the end,
                // filenames.length >= i always holds, so every slot is filled.
                String[] needDeleteLogs = new String[i];
                for (int j = 0; j < needDeleteLogs.length; j++) {
                    if (filenames.length >= j + 1) {
                        needDeleteLogs[j] = filenames[j];
                    }
                }
                return needDeleteLogs;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the cached IMEI from the extra prefs. If there is none, it tries
     * TelephonyManager.getDeviceId (errors such as a missing permission are swallowed), then the
     * Android ID, then "". The result is never null.
     */
    public static String getImei(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nubiapush_extra",
            Context.MODE_PRIVATE);
        String imei = sp.getString("imei", null);
        // imei and imeiNow read the same key, so the save below happens only when the cache was
        // empty and a new value was found.
        String imeiNow = sp.getString("imei", null);
        NeoLog.i("getImei local=" + imei);
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(imei)) {
                imei = getAndroidId(context);
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        }
        if (!TextUtils.isEmpty(imei)) {
            if (!imei.equals(imeiNow)) {
                NeoLog.i("getImei save= " + imei);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("imei", imei);
                editor.commit();
            }
        }
        return imei;
    }

    /**
     * When NetworkUtils.isWifi reports true, the address comes from WifiInfo. Otherwise it comes
     * from the network interfaces, packed big-endian by bytesToInt. Either way 0 means no address
     * was found.
     */
    public static int getIpAddress(Context context) {
        int ip = 0;
        if (NetworkUtils.isWifi(context)) {
            ip = getIpFromWifi(context);
        } else {
            ip = getIpFromNetworkInterface();
        }
        NeoLog.i("getIpAddress=" + ip);
        return ip;
    }

    private static int getIpFromNetworkInterface() {
        int ip = 0;
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface
                .getNetworkInterfaces();
            // Walks every interface and address. Each non-loopback IPv4 address overwrites ip, so
            // the last one seen wins.
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI
                    .nextElement();
                Enumeration<InetAddress> enumIpAddr = netI
                    .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress;
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                        && inetAddress instanceof Inet4Address) {
                        ip = bytesToInt(inetAddress.getAddress());
                    }
                }
            }

        } catch (Exception ex) {
            NeoLog.e("getIpFromNetworkInterface  " + ex.toString());
        }

        NeoLog.i("getIpFromNetworkInterface:" + ip);
        return ip;
    }

    /**
     * Reads the current Wi-Fi connection's int address. It stays 0 when there is no connection
     * info or the call fails.
     */
    private static int getIpFromWifi(Context context) {
        int ip = 0;
        try {
            Context applicationContext = context.getApplicationContext();
            WifiManager wifiManager = (WifiManager) applicationContext
                .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ip = wifiInfo.getIpAddress();
            }
        } catch (Exception ex) {
            NeoLog.e("getIpFromWifi  " + ex.toString());
        }

        NeoLog.i("getIp:" + ip);
        return ip;
    }

    /**
     * Time of the last crash-log upload attempt written by setLogsUploadTime, 0 if none.
     * UploadLogs' throttle compares against it.
     */
    public static long getLastLogsUploadTime(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        return mCrashLog.getLong("time", 0);
    }

    /**
     * Pairs with setRequestUpdateTime, 0 if never set.
     */
    public static long getLastRequestUpdateTime(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        return mCrashLog.getLong("RequestUpdateTime", 0);
    }

    /**
     * Time of the last version report written by setUploadVersionTime, 0 if none.
     */
    public static long getLastUploadVersionTime(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        return mCrashLog.getLong("UploadVersionTime", 0);
    }

    /**
     * Picks the first enabled provider in the order GPS, network, passive, and returns its last
     * known fix as a map with "latitude" and "longitude". No request for a new fix is made. It
     * returns null when no provider is enabled, no fix is cached, or any exception occurs, such as
     * a missing location permission.
     */
    public static Map<String, Double> getLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            String locationProvider = null;
            if (providers != null) {
                for (String provicer : providers) {
                    NeoLog.i("getLocation provicer=" + provicer);
                }
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                    locationProvider = LocationManager.PASSIVE_PROVIDER;
                }
            }
            if (locationProvider != null) {
                Location location = locationManager
                    .getLastKnownLocation(locationProvider);

                if (location != null) {
                    Map<String, Double> map = new HashMap<String, Double>();
                    map.put("latitude", location.getLatitude());
                    map.put("longitude", location.getLongitude());
                    return map;
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * On API 20 and above, calls a static getDefault() factory by reflection on the named
     * telephony class, then getMeid(slot) for the preferred slot. Any failure before the value is
     * read returns null. Below API 20 it returns getImei.
     */
    public static String getMEID(Context context) {
        String meid = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                int primarySlot = Settings.Global.getInt(context.getContentResolver(),
                    "config.pre_primary_slot", 0);
                NeoLog.i("zpy", "primarySlot=" + primarySlot);
                String className = "cn.dradaria.telframeadapter.common.NBTelephonyManager";
                Class<?> clz = Class.forName(className);
                NeoLog.i("zpy", "clz=" + clz.getName());
                Method method = clz.getDeclaredMethod("getDefault");
                NeoLog.i("zpy", "method=" + method.getName());
                Object instance = method.invoke(null);
                NeoLog.i("zpy", "instance=" + instance.getClass() + "");
                Method getMeid = clz.getDeclaredMethod("getMeid", int.class);
                meid = (String) getMeid.invoke(instance, primarySlot);
                NeoLog.i("zpy", "meid = " + meid);
                return meid;
            } catch (Exception e) {
                e.printStackTrace();
                NeoLog.i("zpy", "exceoption=" + e.getMessage());
                return meid;
            }
        } else {
            return getImei(context);
        }
    }

    /**
     * Above API 22 the MAC comes from the wlan0 interface. Older versions read it from WifiInfo.
     */
    private static String getMacAddress(Context mContext) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getMacHighM();
        } else {
            return getMacLowM(mContext);
        }
    }

    /**
     * Formats each hardware-address byte as two uppercase hex digits plus ':' and trims the final
     * colon. Bytes 0x1A and 0x2B give "1A:2B". The result is "" when the address is null or wlan0
     * doesn't exist, because the exception leaves the builder empty.
     */
    public static String getMacHighM() {
        StringBuilder macBuilder = new StringBuilder();
        try {
            String Str = "wlan0";
            NetworkInterface intf = NetworkInterface.getByName(Str);
            byte[] Macs = intf.getHardwareAddress();

            if (Macs == null) {
                return "";
            }

            for (byte b : Macs) {
                // %02X on a Byte prints its unsigned value, so a negative byte such as -1 comes
                // out as "FF" and not as a sign-extended int.
                macBuilder.append(String.format("%02X:", b));
            }

            if (macBuilder.length() > 0) {
                macBuilder.deleteCharAt(macBuilder.length() - 1);
            }
        } catch (Exception e) {
            NeoLog.e("getMacHighM  " + e.toString());
        }
        NeoLog.i("getMacHighM:" + macBuilder.toString());
        return macBuilder.toString();
    }

    /**
     * MAC from the current Wi-Fi connection info, with "unknown" when no info exists, the value is
     * empty, or the call fails.
     */
    public static String getMacLowM(Context mContext) {
        String macaddress = "unknown";
        try {
            Context applicationContext = mContext.getApplicationContext();
            WifiManager wifiManager = (WifiManager) applicationContext
                .getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macaddress = wifiInfo.getMacAddress();
            }

            if (TextUtils.isEmpty(macaddress)) {
                macaddress = "unknown";
            }

        } catch (Exception ex) {
            NeoLog.e("getMacLowM  " + ex.toString());
        }

        NeoLog.i("getMacLowM:" + macaddress);
        return macaddress;
    }

    /**
     * Takes the "userId" user data of the first account of the given type and parses it as an int.
     * It returns 0 when there is no account or data, or when the text is not a number.
     */
    public static int getNubiaId(Context context) {
        try {
            String userId = null;
            AccountManager am = AccountManager.get(context);
            Account[] ts = am.getAccountsByType("com.ztemt");
            if (ts != null && ts.length > 0) {
                userId = am.getUserData(ts[0], "userId");
                NeoLog.e("getNubiaId uid:" + userId);
            }

            if (!TextUtils.isEmpty(userId)) {
                return Integer.parseInt(userId);
            }

        } catch (Exception ex) {
        }

        return 0;
    }

    /**
     * versionCode of the named package, or 0 when it is not installed.
     */
    private static int getPackageCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
            NeoLog.i("luzhi",
                "neopush packageinfo  " + packageInfo.versionCode + "   "
                    + packageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * PackageInfo for the named package, or null on any failure, including the package not being
     * installed. isAppInstall relies on that null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            Context applicationContext = context.getApplicationContext();
            PackageManager pm = applicationContext.getPackageManager();
            return pm.getPackageInfo(packageName,
                PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The service class name is the same in every case; only the host package changes. Inside the
     * push package itself, or when shouldUseNubiaPush is true, the service in the push package is
     * used. Otherwise the calling app's own package is assumed to host the same class.
     */
    public static ComponentName getPushServiceComponentName(Context mContext) {
        if (mContext != null && "cn.dradaria.neopush".equals(mContext.getPackageName())) {
            return new ComponentName("cn.dradaria.neopush",
                "cn.dradaria.neopush.service.NeoPushService");
        }

        if (shouldUseNubiaPush(mContext)) {
            return new ComponentName("cn.dradaria.neopush",
                "cn.dradaria.neopush.service.NeoPushService");
        } else {
            return new ComponentName(mContext.getPackageName(),
                "cn.dradaria.neopush.service.NeoPushService");
        }

    }

    /**
     * Hashes a random UUID (dashes removed) with MD5 and keeps hex chars 8 to 23. getmd5 always
     * yields 32 chars, so the result is 16 uppercase hex chars. null is returned only if hashing
     * fails.
     */
    public static String getUUID() {
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        String result = getmd5(uuid);
        if (result != null && result.length() > 24) {
            return result.substring(8, 24);
        }
        return null;
    }

    /**
     * Reads ro.build.rom.id through the hidden SystemProperties.get. "unknown" is both the
     * property default and the value kept if reflection fails.
     */
    public static String getUiVersion() {
        String phoneVersion = "unknown";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class,
                String.class);
            phoneVersion = (String) (get.invoke(c, "ro.build.rom.id",
                "unknown"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        NeoLog.e("getUiVersion:" + phoneVersion);
        return phoneVersion;
    }

    /**
     * Reads an int stored under "hour" in the crash-log prefs, -1 when absent.
     */
    public static int getUploadCrashLogMin(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        return mCrashLog.getInt("hour", -1);
    }

    /**
     * MD5 of the string's bytes in the platform default charset, as 32 uppercase hex chars. It
     * returns null if the digest is unavailable.
     */
    public static String getmd5(String inputString) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = inputString.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();

            int j = md.length;
            char str[] = new char[j * 2];

            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // Byte 0xAB (-85) widens to 0xFFFFFFAB. >>> 4 then & 0xf leaves 0xA, and b & 0xf
                // gives 0xB, so the pair is "AB". The mask removes the sign bits that widening
                // added.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    private static boolean isAppInstall(Context context, String pName) {
        return getPackageInfo(context, pName) != null;
    }

    /**
     * Checks every running process's package list and returns true at the first process that hosts
     * pName. Only processes returned by getRunningAppProcesses are seen.
     */
    public static boolean isAppRuning(Context context, String pName) {
        ActivityManager am = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo info;
        String[] pNameArray;
        boolean isfind = false;
        for (Iterator<ActivityManager.RunningAppProcessInfo> i = list.iterator(); i.hasNext(); ) {
            info = i.next();
            pNameArray = info.pkgList;
            for (int k = 0; k < pNameArray.length; k++) {
                NeoLog.i("luzhi", "get progress package name " + pNameArray[k]);
                if (pNameArray[k] != null) {
                    if (pNameArray[k].equals(pName)) {
                        isfind = true;
                    }
                }
            }
            if (isfind) {
                NeoLog.i("luzhi", pName + "   isrunning");
                return true;
            }

        }

        return false;
    }

    /**
     * Flag written by setCanUpload. It defaults to false when never set.
     */
    public static boolean isCanUpload(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        return mCrashLog.getBoolean("iscanupload", false);
    }

    /**
     * A stored id that is empty or starts with "0_" counts as absent, matching saveDeviceID's
     * overwrite rule.
     */
    public static boolean isHasDeviceID(Context context) {
        String deviceID = "";
        SharedPreferences sp = context.getSharedPreferences("SaveDeviceID",
            Context.MODE_PRIVATE);
        deviceID = sp.getString("DeviceIDs", "");
        if (deviceID == null || deviceID.equals("") || deviceID.startsWith("0_")) {
            return false;
        }
        return true;
    }

    /**
     * True only while the static lock exists and is still held. A lock whose 15 s timeout has
     * passed reports false.
     */
    public static boolean isHasLock() {
        if (wakelock != null) {
            if (wakelock.isHeld()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever the screen is off. The keyguard itself is never checked.
     */
    public static boolean isKeyguardLocked(Context mContext) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    /**
     * Local hours 6 through 22 inclusive are daytime, so night runs from 23:00 to 05:59. Example:
     * 22:30 has hour 22, so the result is false.
     */
    public static boolean isNight() {
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        Date currentTime = new Date(time);
        calendar.setTime(currentTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        NeoLog.e("llxie", "isNight " + hour);
        if ((hour >= 6 && hour <= 22)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * True when the accounts package is installed or Build.MANUFACTURER matches the literal
     * case-insensitively.
     */
    public static boolean isNubiaRom(Context context) {
        boolean isNubaRom = false;
        if (isAppInstall(context, "cn.dradaria.accounts")) {
            isNubaRom = true;
        } else if (getDeviceManufature() != null && "nubia".toLowerCase().equals(
            getDeviceManufature().toLowerCase())) {
            isNubaRom = true;
        }
        return isNubaRom;
    }

    public static boolean isScreenOn(Context mContext) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true unless the stored "SDKVersion" equals the constant 160 that
     * setUploadVersionTime writes. A missing value reads as 0, so the first run reports a change.
     */
    public static boolean isSdkChange(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        int sdkversion = mCrashLog.getInt("SDKVersion", 0);
        if (160 == sdkversion) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Whether the last version report got code 0. It defaults to false, so a report is due until
     * one succeeds.
     */
    public static boolean isUploadVersionSuccess(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        return mCrashLog.getBoolean("result", false);
    }

    /**
     * Turns a flat JSON object into a String map. optString turns numbers, booleans and nested
     * objects into text. Invalid or null input returns the entries read so far, which is normally
     * an empty map.
     */
    public static Map<String, String> parseExtra(String ext) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(ext);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
        } catch (Exception e) {

        }
        return map;
    }

    /**
     * Releases only a lock that is still held, then clears the field. If the timeout already
     * released it, the field is left pointing at the expired lock.
     */
    public static void releaseLock() {
        if (wakelock != null) {
            if (wakelock.isHeld()) {
                NeoLog.i("luzhi", "release lock");
                wakelock.release();
                wakelock = null;
            }
        }
    }

    /**
     * Writes the id only when none is stored, or the stored one starts with "0_". A real id, once
     * saved, is never replaced through this method.
     */
    public static void saveDeviceID(Context context, String DeviceID) {
        String deviceID = "";
        SharedPreferences sp = context.getSharedPreferences("SaveDeviceID",
            Context.MODE_PRIVATE);
        deviceID = sp.getString("DeviceIDs", "");
        if (deviceID == null || deviceID.equals("") || deviceID.startsWith("0_")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("DeviceIDs", DeviceID);
            editor.commit();
            NeoLog.i("luzhi", "deviceid is null ,deviceid save success");
        }
    }

    /**
     * Besides the flag, it always resets firstuploadTime to now, which restarts the four-day
     * window checked in UploadLogs.
     */
    public static void setCanUpload(Context context, boolean canupload) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mCrashLog.edit();
        editor.putBoolean("iscanupload", canupload);
        editor.putLong("firstuploadTime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Sets the stamp that UploadLogs' interval check reads through getLastLogsUploadTime.
     */
    public static void setLogsUploadTime(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mCrashLog.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    public static void setRequestUpdateTime(Context context) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mCrashLog.edit();
        editor.putLong("RequestUpdateTime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Writes the time, the SDK constant 160 and the outcome together. Afterwards isSdkChange is
     * false, and isUploadVersionSuccess reflects isok.
     */
    public static void setUploadVersionTime(Context context, boolean isok) {
        SharedPreferences mCrashLog = context.getSharedPreferences("SaveCrashLog",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mCrashLog.edit();
        editor.putLong("UploadVersionTime", System.currentTimeMillis());
        editor.putInt("SDKVersion", 160);
        editor.putBoolean("result", isok);
        editor.commit();
    }

    /**
     * True only when the ROM check passes and the push package is installed. Any exception leaves
     * it false.
     */
    public static boolean shouldUseNubiaPush(Context mContext) {
        boolean isNubiaPushService = false;
        try {
            if (AppUtil.isNubiaRom(mContext)) {
                if (isAppInstall(mContext, "cn.dradaria.neopush")) {
                    isNubiaPushService = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        NeoLog.i("shouldUseNubiaPush = " + isNubiaPushService);
        return isNubiaPushService;
    }

}
