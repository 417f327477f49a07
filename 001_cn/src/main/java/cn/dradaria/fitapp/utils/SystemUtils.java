/*
 * Gathers static helpers that the app calls from many places: unit and text formatting, phone
 * number and password checks, device and network queries, a looping ringtone player, a MediaStore
 * music scan and watch firmware version checks. Helpers that take no Context reach system services
 * through the FitAppApplication singleton, via getSystemServiceByName or directly. Static fields
 * hold shared state: flags written from outside, the cached device id, the time of the last click,
 * the ringtone player and tables of firmware versions keyed by app version code.
 * getSupportedVersion reads the app's version code, picks a table through getVersionMap from the
 * stored watch model, and compares the watch's version string against the entry it finds.
 */
package cn.dradaria.fitapp.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Size;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.music.MusicInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class SystemUtils {

    private static final String TAG = "Utils";

    /**
     * Cached by getImei on its first call, together with the fallback value, so it is never null
     * again afterwards and the telephony service is asked at most once per process.
     */
    private static String imei;

    private static boolean enabledStatus = true;
    /**
     * Holds whatever setNetworkConnected last stored; isNetworkConnected returns it without asking
     * the system, unlike hasActiveNetwork.
     */
    private static boolean networkConnected = false;
    private static boolean allowWifiSwitch = true;
    /**
     * Written only through setHomeActivityVisible and read by isHomeActivityVisible.
     */
    private static boolean homeActivityVisible = false;

    private static int defaultWidth = 1080;
    private static int defaultHeight = 1920;
    /**
     * Time of the previous isFastClick call in epoch milliseconds; starting at zero makes the
     * first call count as slow, since the gap to the current time is far above 500.
     */
    private static long lastClickTime = 0;

    // 以应用版本号为键
    private static Map<Integer,String> domesticVersionMap = new HashMap<Integer,String>(){
        {
            // getVersionMap selects this table for any stored watch model other than the two it
            // checks by name, and getSupportedVersion looks up the current app version code here.
            put(1,"");
            put(2, "1.20");
            put(3, "1.22");
            put(4, "1.24");
            put(5, "1.27");
            put(9, "1.33");
        }
    };

    private static Map<Integer, String> extendedVersionMap = new HashMap<Integer, String>(){
        {
            put(1,"");
            put(2, "1.20");
            put(3, "1.22");
            put(4, "1.24");
            put(10,"1.27");
            put(11,"1.27");
            put(15, "1.07");
            put(17, "1.07");
        }
    };

    /**
     * Chosen by getVersionMap when isV3Watch holds; its one entry is blank, which
     * getSupportedVersion treats like a missing key.
     */
    private static Map<Integer, String> btVersionMap = new HashMap<Integer, String>(){
        {
            put(9,"");
        }
    };

    /**
     * Chosen by getVersionMap when isV1Watch holds and isV3Watch does not; like the table above it
     * has a single blank entry.
     */
    private static Map<Integer, String> cmccVersionMap = new HashMap<Integer, String>(){
        {
            put(9,"");
        }
    };

    /**
     * Scales by the display density and adds 0.5 before the int cast truncates, so the result
     * rounds to nearest; 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dipToPx(Context context, float dpi) {
        float factor = context.getResources().getDisplayMetrics().density;
        return (int) (dpi * factor + 0.5f);
    }

    /**
     * Divides by 1024 once per step until the value is below the next unit's threshold, then
     * prints one decimal using the default locale's separator; 1536 gives 1.5KB and 3,145,728
     * gives 3.0MB, while anything from 1024 TB up stays in TB.
     */
    public static String formatSize(float size) {
        DecimalFormat fmt = new DecimalFormat("0.0");
        if (size < 1024.0f) {
            return fmt.format(size) + "B";
        } else if (size < 1024.0f * 1024.0f) {
            return fmt.format(size / 1024.0f) + "KB";
        } else if (size < 1024.0f * 1024.0f * 1024.0f) {
            return fmt.format(size / 1024.0f / 1024.0f) + "MB";
        } else if (size < 1024.0f * 1024.0f * 1024.0f * 1024.0f) {
            return fmt.format(size / 1024.0f / 1024.0f / 1024.0f) + "GB";
        } else {
            return fmt.format(size / 1024.0f / 1024.0f / 1024.0f / 1024.0f) + "TB";
        }
    }

    /**
     * 格式化显示时间
     */
    public static String formatDuration(int duration){
        // Integer division drops leftover milliseconds; 3,725,000 ms becomes 3725 s, which splits
        // into 1 hour, 2 minutes and 5 seconds and prints as 01:02:05. Hours do not wrap, so 100
        // hours prints as 100:00:00.
        int totalSeconds = duration / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    // 震动
    public static void vibrate(Context context, long[] pattern, int repeat){
        // pattern and repeat go straight to Vibrator.vibrate, where repeat is the index in pattern
        // to loop from, or -1 for a single run; with no vibrator service the call does nothing.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null){
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void showToast(final String text) {
        // The Toast is built inside the runnable handed to FitAppApplication.post, using the
        // application instance as context, so callers need no Context of their own.
        FitAppApplication.post(() -> Toast.makeText(FitAppApplication.getInstance(), text, Toast
                .LENGTH_LONG).show());
    }

    /**
     * 是否在app的主页
     */
    public static boolean isHomeActivityVisible() {
        return homeActivityVisible;
    }

    /**
     * 设置是否在app的主页的状态
     */
    public static void setHomeActivityVisible(boolean state) {
        // Every call logs the requested state, but the field write and the second log line happen
        // only when the value actually changes.
        LogUtils.debug(TAG, "setHomeActivityState state : " + state);
        if (homeActivityVisible != state){
            homeActivityVisible = state;
            LogUtils.debug(TAG, "setHomeActivityState.");
        }
    }

    /**
     * 是否有活动网络连接
     */
    public static boolean hasActiveNetwork() {
        // Also false when the lookup in getActiveNetworkInfo throws, because that method returns
        // null in both cases.
        return getActiveNetworkInfo() != null;
    }

    /**
     * 检测Airplane模式是否开启
     */
    public static boolean isAirplaneModeOn(Context context) {
        // Reads the global setting with a default of 0, so a missing value counts as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * 检测第三方app是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Blank names and a null context both return false before the package manager is touched.
        if (!isNotBlank(packageName)) {
            return false;
        }

        if (context == null) {
            return false;
        }

        ApplicationInfo info = null;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept; an
            // unknown name throws NameNotFoundException, which leaves info null and the result
            // false.
            info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    public static String getImei() {
        if (imei == null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemServiceByName(Context
                .TELEPHONY_SERVICE);

                // getDeviceId can throw when the phone state permission is missing; the catch
                // below turns that, or a missing service, into the same fixed fallback value,
                // which is then cached like a real id.
                imei = telephonyManager.getDeviceId();

                if (TextUtils.isEmpty(imei)) {
                    imei = "000000000000000";
                }

                LogUtils.debug(TAG, "get device imei:" + imei);
            } catch (Exception e) {
                imei = "000000000000000";
                LogUtils.error(TAG,"getImei " + e);
            }
        }
        return imei;
    }

    /**
     * Convert string to hex
     */
    public static String stringToHex(String strPart) {
        // Each char's code is written in lowercase hex without padding, so 'A' gives 41 but a
        // newline gives the single digit a; a null argument throws NullPointerException at
        // length().
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strPart.length(); i++) {
            sb.append(Integer.toHexString(strPart.charAt(i)));
        }
        return sb.toString();
    }

    private static int maxHeight = 1920;

    public static void setAllowWifiSwitch(boolean allow) {
        allowWifiSwitch = allow;
    }

    public static boolean isWifiSwitchAllowed() {
        return false;
    }

    /**
     * wifi是否已开启
     */
    public static boolean isWifiEnabled(Context context) {
        // A null context or a missing WifiManager yields false rather than an exception.
        boolean isEnable = false;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService
                    (Context.WIFI_SERVICE);
            if (wifiManager != null) {
                isEnable = wifiManager.isWifiEnabled();
            }
        }
        return isEnable;
    }

    public static void setNetworkConnected(boolean connected) {
        networkConnected = connected;
    }

    public static boolean isNetworkConnected() {
        return networkConnected;
    }

    /**
     * Every call records its own time, so calls 300 ms apart make the second true, and a third
     * call 400 ms after that is also true, because the gap is measured from the last call and not
     * from the last one that returned false.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (timeD < 500) {
            return true;
        }
        return false;
    }

    public static boolean isWifiActiveOrEnabling(Context context){
        if(context != null){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The enabling transition counts as on, so a caller that has just switched Wi-Fi on
            // sees true before the radio is ready.
            int state = wifiManager.getWifiState();
            if (WifiManager.WIFI_STATE_ENABLED == state || WifiManager
                    .WIFI_STATE_ENABLING == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证手机号码格式，可带+86或86前缀
     */
    public static boolean isPhoneNumber(String phoneNo) {
        // The optional group allows +86, 86 or nothing in front of exactly 11 digits, and
        // matches() needs the whole string to fit, so spaces or dashes make it fail.
        String telRegex = "^((\\+{0,1}86){0,1})(\\d){11}";
        return Pattern.compile(telRegex).matcher(phoneNo).matches();
    }

    public static boolean isVersionSupported(String version) {
        if (TextUtils.isEmpty(version))
            return false;

        boolean isSupport = false;
        try {
            // Takes the text after the last v, case-insensitively, and parses it as a float; V1.40
            // gives 1.4 and passes, while V1.33 fails because the test is strictly greater. Input
            // without a v returns false, and unparsable text is caught and also returns false.
            int verIndex = version.toLowerCase().lastIndexOf("v");
            if (verIndex != -1) {
                float v = Float.valueOf(version.substring(verIndex + 1));
                LogUtils.info(TAG, "version : " + v);
                isSupport = v > 1.33f;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "isSupport Exception : " + e.getMessage());
            return false;
        }
        LogUtils.info(TAG, "isSupport : " + isSupport);
        return isSupport;
    }

    public static int getVersionCode() {
        // Returns the installed app's versionCode, or 0 when the package lookup fails;
        // getSupportedVersion treats 0 as no match.
        PackageManager manager = FitAppApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(FitAppApplication.getInstance().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, "NameNotFoundException " + e.getMessage());
        }
        return 0;
    }

    private static Map<Integer, String> getVersionMap() {
        String log;
        Map<Integer, String> versionMap;
        // The V3 check runs first, so only a model that fails it is tested against V1; every other
        // model, including none stored, gets the domestic table.
        if (isV3Watch()) {
            log = "select bt version map";
            versionMap = btVersionMap;
        } else if (isV1Watch()) {
            log = "select cmcc version map";
            versionMap = cmccVersionMap;
        } else {
            log = "select domestic version map";
            versionMap = domesticVersionMap;
        }

        LogUtils.info(TAG, log);

        return versionMap;
    }

    public static String getSupportedVersion(String currentVersion) {

        // 1.获取当前版本号
        int currentCode = getVersionCode();
        // 2.切换版本号列表用于判断
        Map<Integer, String> versionMap = getVersionMap();

        // An unknown or zero code returns an empty string before currentVersion is even examined.
        if (currentCode == 0 || !versionMap.containsKey(currentCode))
            return "";

        String supported = versionMap.get(currentCode);

        if (!isNotBlank(supported))
            return "";

        // currentVersion is cut after its last v in either case, as in isVersionSupported, but the
        // comparison below is between strings, not numbers.
        int verIndex =  currentVersion.toLowerCase().lastIndexOf("v");
        if (verIndex == -1)
            return "";

        String remote = currentVersion.substring(verIndex + 1);
        if (!isNotBlank(remote))
            return "";

        // String.compareTo orders by characters: with 1.33 in the table, a remote 1.40 is greater
        // and the result is empty, while a remote 1.30 is not greater and 1.33 is returned.
        return remote.compareTo(supported) > 0 ? "" : supported;
    }

    /**
     * 是否为强密码
     */
    public static boolean isStrongPassword(String value){
        // Each lookahead requires at least one digit, one uppercase and one lowercase ASCII letter
        // somewhere; the length rule then accepts 6 to 16 characters of any kind except line
        // terminators.
        String regExp = "^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,16}$";
        return Pattern.matches(regExp,value);
    }

    /**
     * 密码长度是否为6到16位
     */
    public static boolean isValidPassword (String value){
        String regExp = "^.{6,16}$";
        return Pattern.matches(regExp,value);
    }

    /**
     * 隐藏手机号
     */
    public static String maskPhoneNumber (String value){
        if(TextUtils.isEmpty(value)){
            return null;
        }

        StringBuilder stringBuffer=new StringBuilder();

        // For 11 digits, indexes 0 to 2 and 7 to 10 are kept and four stars replace 3 to 6; with
        // an 86 or +86 prefix the kept head grows by the prefix length, so the masked part is
        // still the number's middle four digits.
        if(value.length()==11){
            stringBuffer.append(value.substring(0,3));
            stringBuffer.append("****");
            stringBuffer.append(value.substring(7,11));
        }else if(value.length()==13 && value.startsWith("86")){
            stringBuffer.append(value.substring(0,5));
            stringBuffer.append("****");
            stringBuffer.append(value.substring(9,13));
        }else if(value.length()==14 && value.startsWith("+86")){
            stringBuffer.append(value.substring(0,6));
            stringBuffer.append("****");
            stringBuffer.append(value.substring(10,14));
        }else {
            return null;
        }

        return stringBuffer.toString();
    }

    /**
     * wifi开关
     */
    public static boolean enableWifi(Context context){
        // Wi-Fi that is already on, or a missing WifiManager, returns true without any call;
        // otherwise the result is whatever setWifiEnabled reports.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled() == false) {
            return wm.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * 获取本地存储的mp3和wma音乐
     */
    public static ArrayList<MusicInfo> getLocalMusicList(Context context){
        ArrayList<MusicInfo> musicInfos = new ArrayList<>();
        MusicInfo musicInfo = null;

        ContentResolver contentResolver = context.getContentResolver();
        // Only rows whose MIME type is audio/mpeg or audio/x-ms-wma come back; the projection
        // order fixes the column indexes used below: 2 title, 3 duration, 4 artist, 5 album, 8
        // size in bytes and 9 file path.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new
                String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore
                        .Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio
                        .Media.YEAR, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA}, "mime_type = ? "
                + "or mime_type =?", new String[]{"audio/mpeg","audio/x-ms-wma"}, null);
        if (cursor.moveToFirst()) {
            do {
                // Size goes from bytes to KB, and above 1000 KB on to MB; 5,242,880 bytes gives
                // 5120 KB, then 5.0 labelled mb. Rounding to two places happens only after the
                // unit is chosen.
                float size = cursor.getInt(8)/1024F;
                String sizeMagnitudeUnit = "kb";
                if(size > 1000){
                    size /=1024F;
                    sizeMagnitudeUnit = "mb";
                }
                size = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
                musicInfo = new MusicInfo(cursor.getString(2), cursor.getString
                        (4), cursor.getString
                        (5), size + sizeMagnitudeUnit, cursor.getString(9));
                //过滤歌曲长度小于60秒或者歌曲大小小于0.5MB
                if(cursor.getInt(8) >= 512000 && cursor.getInt(3) >= 60000){
                    musicInfos.add(musicInfo);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return musicInfos;
    }

    /**
     * 判断String字符串是否不为空
     *
     * @return true if str is not null and !"".equals(str.trim())
     */
    public static boolean isNotBlank(String str) {
        if (str == null) {
            return false;
        } else if (str.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获得当前年份
     */
    public static int getCurrentYear() {
        // Formats the current time with the pattern yyyy and parses the digits back into an int.
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");
        String year = sf.format(d);
        return Integer.valueOf(year);
    }

    /**
     * Shared by playRingtone and stopRingtone; it is null whenever no player is held.
     */
    private static MediaPlayer ringtonePlayer;

    /**
     * The single static player is reused across calls. It loops the default ringtone on the ring
     * stream until stopRingtone. A failure is logged, and a player that is not playing is released.
     */
    public static void playRingtone(Context context){
        try {
            if (ringtonePlayer == null) {
                ringtonePlayer = new MediaPlayer();
            }

            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // On a player left from an earlier call, setDataSource throws IllegalStateException;
            // if that player is still playing, the catch keeps it, so a second call leaves the
            // first ringtone looping.
            ringtonePlayer.setDataSource(context, ringtone);
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setLooping(true);

            // prepare() blocks until the source is ready, so start() can follow at once.
            ringtonePlayer.prepare();
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
            return;
        }
    }

    public static void stopRingtone(){
        // Stop happens only while playing, release always, and the field is cleared so the next
        // playRingtone creates a new player.
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    // 取消震动
    public static void vibrateOnly(Context context){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            vibrator.cancel();
        }
    }

    public static boolean isV3Watch(){
        // Compares the model string last stored under this preference key with a fixed model name;
        // isV1Watch does the same for another name, and getVersionMap relies on both.
        String model = PreferenceUtils.getString("WEARABLE_PRODUCT_MODEL_KEY");
        return !TextUtils.isEmpty(model) && "SW1002_V3C".equals(model);
    }

    public static boolean isV1Watch(){
        String model = PreferenceUtils.getString("WEARABLE_PRODUCT_MODEL_KEY");
        return !TextUtils.isEmpty(model) && "SW1002_V1A".equals(model);
    }

    public static void openWirelessSettings(Context context){
        // Devices whose Build.MODEL starts with MI open the general wireless settings action;
        // others target the settings app's TetherSettings screen by explicit component, and if
        // that component does not exist startActivity throws ActivityNotFoundException to the
        // caller.
        LogUtils.info(TAG, "MODEL : " + Build.MODEL);

        Intent intent;
        if(Build.MODEL.startsWith("MI")){
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }else{
            intent = new Intent();
            final ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.TetherSettings");
            intent.setComponent(cn);
            intent.setAction(Intent.ACTION_VIEW);
        }

        context.startActivity(intent);
    }

    /**
     * GPS定位是否已开启
     */
    public static boolean isGpsEnabled() {
        // Checks only the GPS provider through the application context; network-based location
        // does not count.
        LocationManager locationManager = (LocationManager) FitAppApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The first block only looks up a private PackageParser.Package constructor and marks it
     * accessible; the second gets the current ActivityThread from its static method and sets its
     * mHiddenApiWarningShown field to true. Each block catches its own exceptions, so a failure in
     * the first does not stop the second.
     */
    public static void disableHiddenApiWarning() {
        try {
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = cls.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        // Null means either no active network or a failed lookup; hasActiveNetwork turns both into
        // false.
        NetworkInfo itemInfo = null;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemServiceByName(
                    Context.CONNECTIVITY_SERVICE);
            itemInfo = conMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemInfo;
    }

    private static Object getSystemServiceByName(String name) {
        // Uses the application singleton, so helpers without a Context parameter can still reach
        // system services.
        Context context = FitAppApplication.getInstance();
        return context.getSystemService(name);
    }

    /**
     * 获取mp4视频的宽高
     */
    public static Size getVideoSize(String mp4Path) {
        // Width and height come from the first sync frame at or after time 0, not from metadata
        // keys; a path that cannot be opened, or no decodable frame, gives null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;  //获取第一帧图像的Bitmap对象
        Size size = null;
        try {
            retriever.setDataSource(mp4Path);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            if (bitmap != null) {
                size = new Size(bitmap.getWidth(), bitmap.getHeight());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs in finally on every path, and its exceptions are caught so that the
                // size, or null, is still returned.
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }
}
