package cn.dradaria.thememanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.widget.ImageView;
import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import cn.dradaria.thememanager.ui.viewinterface.ActionModeCallback;
import cn.dradaria.wear.R;
import java.util.ArrayList;
import java.util.List;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.model.business.account.AccountManager;

import java.io.File;
import cn.dradaria.thememanager.model.business.localfile.Md5Util;
import cn.dradaria.wear.utils.CommonUtils;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Statics shared by the theme store: request signing, device and version facts, the protocol
 * agreement, wake locks and service start.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /** Key that the store API's sign is made with (placeholder, as the other SDK keys). */
    private static final String DEFAULT_SIGN_KEY = "THEME_SIGN_KEY_PLACEHOLDER";
    /** Theme and font package generation that this program applies. */
    private static final int THEME_GENERATION = 3;
    private static final int FONT_GENERATION = 3;
    private static boolean downloading;

    public static String getCurrentTimeSeconds() {
        return CommonUtils.getCurrentTimeSeconds();
    }

    /**
     * "k1=v1&k2=v2..." over the parameters in key order; the sign is left out.
     */
    public static String toSortedParamString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Lower-case hex MD5 of the parameter string followed by "&key=" and the default key.
     */
    public static String signWithDefaultKey(String paramString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Md5Util.toHexString(digest.digest((paramString + "&key=" + DEFAULT_SIGN_KEY).getBytes("UTF-8")));
        } catch (Exception e) {
            ThemeLog.warnAlways(TAG, "signWithDefaultKey: " + e);
            return null;
        }
    }

    public static String getDeviceId() {
        return DeviceUtil.getImei();
    }

    public static int getThemeGeneration() {
        return THEME_GENERATION;
    }

    public static int getFontGeneration() {
        return FONT_GENERATION;
    }

    /**
     * True when the theme's generation is the one this program applies.
     */
    public static boolean checkThemeGeneration(LocalTheme theme) {
        try {
            return Integer.parseInt(theme.getDescriptionXML().getThemeGeneration()) == THEME_GENERATION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isSupportPayTheme() {
        return true;
    }

    public static boolean hasAgreedProtocol(Context context) {
        return ThemePreferences.getInstance().getBoolean("has_agree_protocol", false);
    }

    public static boolean hasFontsPermission() {
        return hasAgreedProtocol(ThemeApplication.getContext());
    }

    /**
     * True when the applied theme carries its id info file with content.
     */
    public static boolean hasValidIdInfo() {
        File idInfo = new File(FileManagerHelper.currentThemeDir + File.separator + "id_info.extra");
        return idInfo.isFile() && idInfo.length() > 0;
    }

    public static boolean isPP5320Device() {
        return "PP5320".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isChinaLocale() {
        return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())
                && Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /**
     * True for a second click within half a second of the last.
     */
    public static boolean isDoubleClick() {
        return CommonUtils.isDoubleClick();
    }

    public static PowerManager.WakeLock acquireWakeLock(String tag, long timeout) {
        PowerManager pm = (PowerManager) ThemeApplication.getContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "theme:" + tag);
        lock.acquire(timeout);
        return lock;
    }

    public static void startAndBindService(Context context, ServiceConnection connection, Class<?> service, Intent intent) {
        intent.setClass(context, service);
        context.startService(intent);
        context.bindService(new Intent(context, service), connection, Context.BIND_AUTO_CREATE);
    }

    public static void updateDownloadStatus(boolean isDownloading) {
        downloading = isDownloading;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    public static int getAppVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static int getSelfVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * "1.2.3" to 10203: each part two decimal digits; a part that is no number counts 0.
     */
    public static int versionStringToCode(String version) {
        int code = 0;
        if (version == null) {
            return code;
        }
        for (String part : version.split("\\.")) {
            int value = 0;
            try {
                value = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                ThemeLog.warnAlways(TAG, "versionStringToCode: " + version);
            }
            code = code * 100 + value;
        }
        return code;
    }

    /**
     * "0.00" text of a price; text that is no number stays as it is.
     */
    public static String formatPriceString(String price) {
        try {
            return new DecimalFormat("0.00").format(Double.parseDouble(price));
        } catch (Exception e) {
            return price;
        }
    }

    /**
     * "m:ss" of a duration in milliseconds.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void setAnimatedImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ThemeLog.infoAlways(TAG, "permission refused, request " + requestCode);
                activity.finish();
                return;
            }
        }
    }
    /** The screens' guard against a second tap on an item within half a second. */
    public static boolean isFastDoubleClick() {
        return isDoubleClick();
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 1 while the system navigation keys are shown (the global setting the detail screens watch), else 0. */
    public static int getNavigationBarStatus(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(), "system_keys_navigationbar", 0);
    }

    /** One decimal place, as ratings and sizes are shown. */
    public static String formatDecimal(float value) {
        return new DecimalFormat("0.0").format(value);
    }

    /**
     * Opens a theme's detail page: paid themes (payType != 0) on the pay detail screen. srcType
     * (ThemeDetailIntentData.SRC_*) says what theme is: a ThemeBean or LocalTheme, or a TrialInfo. The
     * screens are named by class name, so this util does not depend on the ui classes.
     */
    public static void startThemeDetailWithSource(Context context, Object theme, int payType, int srcType,
                                                  ThemeDataTypes.ThemeSource source, String keyword) {
        ThemeDetailIntentData data = new ThemeDetailIntentData(srcType, source, theme);
        data.setPayType(payType);
        data.setSearchKeyWord(keyword);
        Intent intent = new Intent().setClassName(context, payType != 0
                ? "cn.dradaria.thememanager.ui.activity.PayThemeDetailActivity"
                : "cn.dradaria.thememanager.ui.activity.ThemeDetailActivity");
        intent.putExtra(ThemeDetailIntentData.DATA, data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    /** The program's home: the app's main screen, whose second tab is the store. */
    private static final String APP_HOME = "cn.dradaria.fitapp.home.HomeActivity";

    /**
     * Brings the app's main screen forward, closing the store screens above it. The store's tab
     * index is not passed on: the main screen opens where it was.
     */
    public static void startHomeActivity(Context context, int tab) {
        Intent intent = new Intent().setClassName(context, APP_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goHome(Activity activity) {
        startHomeActivity(activity, 0);
    }

    public static void backToHome(Activity activity) {
        startHomeActivity(activity, 0);
        activity.finish();
    }

    /**
     * Before the store's terms are agreed, the agreement screen is shown in place of this one; it
     * reopens this screen with the same extras once they are. True when it took over.
     */
    public static boolean handleProtocol(Activity activity) {
        if (hasAgreedProtocol(activity)) {
            return false;
        }
        Intent intent = (Intent) activity.getIntent().clone();
        intent.setClassName(activity, "cn.dradaria.thememanager.ui.activity.AgreementActivity");
        intent.putExtra("target_activity", activity.getClass().getName());
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    /**
     * Asks for the storage permission the store needs to keep its files; a refusal closes the
     * screen (handlePermissionResult). True when the screen can't go on, as it is finishing.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<String>();
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
        }
        return activity.isFinishing();
    }

    /**
     * Adds the "select" entry for the tab shown at index: it starts that list's multi-select
     * (action) mode, whose callbacks the list handles.
     */
    public static void addSelectMenuItem(final AppCompatActivity activity, Menu menu, List<Fragment> fragments, int index) {
        if (fragments == null || index < 0 || index >= fragments.size()
                || !(fragments.get(index) instanceof ActionModeCallback.ActionModeHandler)) {
            return;
        }
        final ActionModeCallback.ActionModeHandler handler = (ActionModeCallback.ActionModeHandler) fragments.get(index);
        activity.getMenuInflater().inflate(R.menu.menu_select, menu);
        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                activity.startSupportActionMode(new ActionModeCallback(handler));
                return true;
            }
        });
    }
    public static void startFontDetail(Activity activity, FontInfo font, ThemeDataTypes.ThemeSource source) {
        startFontDetailWithSplash(activity, font, source, false);
    }

    /** A detail built by the caller, such as a local font's online twin. */
    public static void startFontDetail(Activity activity, FontDetailIntentData data) {
        startStoreDetail(activity, "FontDetailActivity", data, false);
    }

    /** fromMainSkip: the detail was opened past the store's home (splash, banner), so back goes home. */
    public static void startFontDetailWithSplash(Activity activity, FontInfo font, ThemeDataTypes.ThemeSource source,
                                                 boolean fromMainSkip) {
        Intent intent = new Intent().setClassName(activity, "cn.dradaria.thememanager.ui.activity.FontDetailActivity");
        intent.putExtra("data", new FontDetailIntentData(font, source));
        intent.putExtra("from_main_skip", fromMainSkip);
        activity.startActivity(intent);
    }

    /** A lottery is a web page: it opens in the store's web screen under its name. */
    public static void startLotteryDetail(Activity activity, Lottery lottery, String from) {
        Intent intent = new Intent().setClassName(activity, "cn.dradaria.thememanager.ui.activity.WebViewActivity");
        intent.putExtra("webview_load_url", lottery.getLotteryUrl());
        intent.putExtra("push_web_title", lottery.getName());
        intent.putExtra("from_main_skip", "splash".equals(from));
        activity.startActivity(intent);
    }
    public static void startCommentList(Activity activity, CommentableResource commentParams) {
        Intent intent = new Intent().setClassName(activity, "cn.dradaria.thememanager.ui.activity.CommentListActivity");
        intent.putExtra("commentParams", commentParams);
        activity.startActivity(intent);
    }

    /** Commenting needs a signed-in user: without one the sign-in is asked for instead. */
    public static void checkAndAddComment(Activity activity, CommentableResource commentParams) {
        if (!AccountManager.getInstance().isUserFlagSet()) {
            AccountManager.getInstance().login(activity, "0", "0");
            return;
        }
        Intent intent = new Intent().setClassName(activity, "cn.dradaria.thememanager.ui.activity.AddCommentActivity");
        intent.putExtra("commentParams", commentParams);
        activity.startActivity(intent);
    }

    /** Opens a store screen by class name with its "data" extra; outside an activity in a new task. */
    private static void startStoreDetail(Context context, String screen, java.io.Serializable data,
                                         boolean fromMainSkip) {
        Intent intent = new Intent().setClassName(context, "cn.dradaria.thememanager.ui.activity." + screen);
        intent.putExtra("data", data);
        intent.putExtra("from_main_skip", fromMainSkip);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static ThemeDetailIntentData themeData(ThemeBean theme, int payType, int srcType,
                                                   ThemeDataTypes.ThemeSource source) {
        ThemeDetailIntentData data = new ThemeDetailIntentData(srcType, source, theme);
        data.setPayType(payType);
        return data;
    }

    private static String themeScreen(int payType) {
        return payType != 0 ? "PayThemeDetailActivity" : "ThemeDetailActivity";
    }

    /** A rank list's theme: its list type and 1-based place go with it. */
    public static void startThemeDetail(Context context, int payType, int srcType, ThemeDataTypes.ThemeSource source,
                                        ThemeBean theme, int rankListType, int position) {
        ThemeDetailIntentData data = themeData(theme, payType, srcType, source);
        data.setRankListType(rankListType);
        data.setPosition(position);
        startStoreDetail(context, themeScreen(payType), data, false);
    }

    public static void startThemeDetailWithKeyword(Context context, int payType, int srcType,
                                                   ThemeDataTypes.ThemeSource source, ThemeBean theme, String keyword) {
        ThemeDetailIntentData data = themeData(theme, payType, srcType, source);
        data.setSearchKeyWord(keyword);
        startStoreDetail(context, themeScreen(payType), data, false);
    }

    /** idetifyTag: the page the theme was opened from (a banner's or subject's where-field). */
    public static void startThemeDetailWithSplash(Context context, ThemeBean theme, int payType, int position,
                                                  ThemeDataTypes.ThemeSource source, String idetifyTag,
                                                  boolean fromMainSkip) {
        ThemeDetailIntentData data = themeData(theme, payType, ThemeDetailIntentData.SRC_DEFAULT, source);
        data.setPosition(position);
        data.setIdetifyTag(idetifyTag);
        startStoreDetail(context, themeScreen(payType), data, fromMainSkip);
    }

    /** A font, local font or download entry: FontDetailIntentData reads each by its type. */
    public static void startDetailByType(Context context, Object font, ThemeDataTypes.ThemeSource source) {
        startDetailByType(context, font, source, false);
    }

    public static void startDetailByType(Context context, Object font, ThemeDataTypes.ThemeSource source,
                                         boolean fromMainSkip) {
        startStoreDetail(context, "FontDetailActivity", new FontDetailIntentData(font, source), fromMainSkip);
    }

    public static void startDetailByTypeWithSplash(Context context, Object font, ThemeDataTypes.ThemeSource source,
                                                   boolean fromMainSkip) {
        startDetailByType(context, font, source, fromMainSkip);
    }

    public static void startFontDetailWithSource(Context context, FontInfo font, ThemeDataTypes.ThemeSource source) {
        startDetailByType(context, font, source, false);
    }

    public static void startFontDetailWithKeyword(Context context, FontInfo font, int fromType, String keyword) {
        FontDetailIntentData data = new FontDetailIntentData(font, ThemeDataTypes.ThemeSource.ONLINE);
        data.setFromType(fromType);
        data.setSearchKeyWord(keyword);
        startStoreDetail(context, "FontDetailActivity", data, false);
    }

    public static void startOnlineFontDetail(Context context, FontInfo font, int position, int fromType) {
        FontDetailIntentData data = new FontDetailIntentData(font, ThemeDataTypes.ThemeSource.ONLINE);
        data.setPosition(position);
        data.setFromType(fromType);
        startStoreDetail(context, "FontDetailActivity", data, false);
    }

    public static void startWallpaperDetail(Context context, java.io.Serializable wallpaperEntity) {
        startWallpaperDetailWithSplash(context, wallpaperEntity, false);
    }

    public static void startWallpaperDetailWithSplash(Context context, java.io.Serializable wallpaperEntity,
                                                      boolean fromMainSkip) {
        startStoreDetail(context, "WallpaperDetailActivity", wallpaperEntity, fromMainSkip);
    }

    public static String formatTwoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Splash and banner openings: back from the detail goes to the store's home. */
    public static void startThemeDetailFromSplash(Context context, int payType, ThemeDetailIntentData data) {
        startStoreDetail(context, themeScreen(payType), data, true);
    }

    public static void startFontDetailFromSplash(Context context, FontDetailIntentData data) {
        startStoreDetail(context, "FontDetailActivity", data, true);
    }

    public static void startWallpaperDetailFromSplash(Context context, java.io.Serializable wallpaperEntity) {
        startWallpaperDetailWithSplash(context, wallpaperEntity, true);
    }

    /** The ids of a wallpaper list, in order: the detail pager pages through them. */
    public static ArrayList<Integer> toIdList(List<cn.dradaria.thememanager.model.data.Wallpaper> wallpapers) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (cn.dradaria.thememanager.model.data.Wallpaper wallpaper : wallpapers) {
            ids.add(wallpaper.getId());
        }
        return ids;
    }

    /** A card's contents: the wallpapers among them, by id. */
    public static ArrayList<Integer> toIdListFromObjects(List<Object> contents) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Object content : contents) {
            if (content instanceof cn.dradaria.thememanager.model.data.Wallpaper) {
                ids.add(((cn.dradaria.thememanager.model.data.Wallpaper) content).getId());
            }
        }
        return ids;
    }

    private static void startWallpaperList(Context context, WallpaperDetailManager.DataType type, int position,
                                           ArrayList<Integer> ids, int subjectId, int categoryId, String keyword,
                                           cn.dradaria.thememanager.model.data.Wallpaper wallpaper) {
        cn.dradaria.thememanager.model.data.WallpaperDetailEntity entity =
                new cn.dradaria.thememanager.model.data.WallpaperDetailEntity(type, position, null, ids,
                        subjectId, categoryId, wallpaper);
        entity.setSearchKeyWord(keyword);
        startWallpaperDetail(context, entity);
    }

    public static void startWallpaperSubjectDetail(Context context, int position, ArrayList<Integer> ids,
                                                   int subjectId, cn.dradaria.thememanager.model.data.Wallpaper wallpaper) {
        startWallpaperList(context, WallpaperDetailManager.DataType.SUBJECT, position, ids, subjectId, 0, null, wallpaper);
    }

    public static void startWallpaperCategoryDetail(Context context, int position, ArrayList<Integer> ids,
                                                    int categoryId, cn.dradaria.thememanager.model.data.Wallpaper wallpaper) {
        startWallpaperList(context, WallpaperDetailManager.DataType.CATEGORY, position, ids, 0, categoryId, null, wallpaper);
    }

    /** Search results have no list type of their own: they page as single online wallpapers. */
    public static void startWallpaperSearchDetail(Context context, int position, ArrayList<Integer> ids,
                                                  String keyword, cn.dradaria.thememanager.model.data.Wallpaper wallpaper) {
        startWallpaperList(context, WallpaperDetailManager.DataType.ONLINE_SINGLE, position, ids, 0, 0, keyword, wallpaper);
    }

    /** A rank list's wallpaper ids, in order. */
    public static ArrayList<Integer> collectResIds(List<cn.dradaria.thememanager.model.data.WallpaperData> items) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (cn.dradaria.thememanager.model.data.WallpaperData item : items) {
            ids.add(item.getWallpaper().getId());
        }
        return ids;
    }

    public static void startAodDetailFromSplash(Context context, java.io.Serializable aodData) {
        startAodDetail(context, aodData, true);
    }

    /** An AOD face (AodBean, local or download entry) as AodDetailIntentData reads it. */
    public static void startAodDetailByObject(Context context, Object aod, ThemeDataTypes.ThemeSource source,
                                              boolean fromMainSkip) {
        startAodDetail(context, new cn.dradaria.thememanager.model.data.AodDetailIntentData(aod, source), fromMainSkip);
    }

    private static void startAodDetail(Context context, java.io.Serializable aodData, boolean fromMainSkip) {
        Intent intent = new Intent().setClassName(context, "cn.dradaria.thememanager.ui.activity.AodDetailActivity");
        intent.putExtra("AodDetailIntentData", aodData);
        intent.putExtra("from_main_skip", fromMainSkip);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpToSubjectDetail(Activity activity, cn.dradaria.thememanager.model.data.Subject subject,
                                           String from, cn.dradaria.thememanager.model.data.ResSetInfoBean resSetInfo) {
        jumpToSubjectDetailByType(activity, subject, from, -1, resSetInfo);
    }

    /**
     * Opens the subject detail page of the subject's resource type with the extras the subject
     * screens read.
     */
    public static void jumpToSubjectDetailByType(Activity activity, cn.dradaria.thememanager.model.data.Subject subject,
                                                 String from, int position,
                                                 cn.dradaria.thememanager.model.data.ResSetInfoBean resSetInfo) {
        if (activity == null || subject == null) {
            return;
        }
        String target = "SubjectDetailActivity";
        if (subject.getType() == ThemeDataTypes.ResourceType.FONT) {
            target = "FontSubjectDetailActivity";
        } else if (subject.getType() == ThemeDataTypes.ResourceType.WALLPAPER) {
            target = "WallpaperSubjectDetailActivity";
        } else if (subject.getType() == ThemeDataTypes.ResourceType.RINGTONE) {
            target = "RingSubjectDetailActivity";
        }
        Intent intent = new Intent().setClassName(activity, "cn.dradaria.thememanager.ui.activity." + target);
        intent.putExtra("subject_id", subject.getId());
        intent.putExtra("subject_title", subject.getTitle());
        intent.putExtra("subject_description", subject.getSubtitle());
        intent.putExtra("subject_image_url", subject.getBannerUrl());
        intent.putExtra("intent_from", from);
        intent.putExtra("intent_from_position", position);
        intent.putExtra("intent_res_set_bean", resSetInfo);
        activity.startActivity(intent);
    }

    /**
     * Opens a link banner's page; the link's url is parsed into its description.
     */
    public static void jumpToLink(Context context, cn.dradaria.thememanager.model.data.HotWordBean link) {
        if (context == null || link == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, "cn.dradaria.thememanager.ui.activity.WebViewActivity");
        intent.putExtra("webview_load_url", link.getDescription());
        intent.putExtra("push_web_title", link.getTitle());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Orders preview image paths or urls by their file name (a folder listing comes in no fixed
     * order); the given list is left as it is.
     */
    public static ArrayList<String> sortImageNames(List<String> images) {
        ArrayList<String> sorted = new ArrayList<String>(images);
        java.util.Collections.sort(sorted, new java.util.Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.substring(left.lastIndexOf('/') + 1).compareTo(right.substring(right.lastIndexOf('/') + 1));
            }
        });
        return sorted;
    }

    /**
     * The file path of a resource file the user picked for import: the path of a file:// uri, or
     * the media store's path of a content:// one; "" when there is none.
     */
    public static String getImportFilePath(Context context, android.net.Uri uri) {
        return uri == null ? "" : cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils.getPath(context, uri.toString());
    }

    /**
     * Opens the "more" page of a subject card of the given resource type (fonts, wallpapers, or
     * the recommended themes) with the extras those pages read.
     */
    public static void jumpToMorePage(Activity activity, ThemeDataTypes.ResourceType type, int subjectId, String title,
                                      cn.dradaria.thememanager.model.data.ResSetInfoBean resSetInfo) {
        if (activity == null) {
            return;
        }
        String target = "MoreRecommendedActivity";
        if (type == ThemeDataTypes.ResourceType.FONT) {
            target = "MoreFontActivity";
        } else if (type == ThemeDataTypes.ResourceType.WALLPAPER) {
            target = "MoreWallpaperActivity";
        }
        Intent intent = new Intent().setClassName(activity, "cn.dradaria.thememanager.ui.activity." + target);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("subject_title", title);
        intent.putExtra("intent_from", resSetInfo == null ? null : resSetInfo.getResWhere());
        intent.putExtra("intent_res_set_bean", resSetInfo);
        activity.startActivity(intent);
    }
}
