package cn.dradaria.wear.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.thememanager.model.business.localfile.Md5Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's shared helpers: request signing, network state, formats, image options, dialogs.
 */
public class CommonUtils {

    /** Salt that md5WithDefaultSalt appends to the signed text. */
    private static final String DEFAULT_SALT = "neostore";
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime;
    private static boolean autoDownload = true;
    private static boolean runningStatus;
    /** The id of service.DownloadService's foreground notification. */
    private static final int DOWNLOAD_NOTIFICATION_ID = 48;

    // ---- request signing ----

    /** key=value pairs sorted by key and joined with '&'; Sign itself never takes part. */
    public static String joinSortedParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if ("Sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Lower-case hex MD5 of text followed by the default salt. */
    public static String md5WithDefaultSalt(String text) {
        try {
            return Md5Util.toHexString(MessageDigest.getInstance("MD5").digest((text + DEFAULT_SALT).getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // ---- device and network ----

    public static ConnectionType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return ConnectionType.TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectionType.TYPE_WIFI : ConnectionType.TYPE_MOBILE;
    }

    public static NetworkType getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NET_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NET_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NET_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.NET_2G;
            default:
                return NetworkType.NET_3G;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static int getVersionCode() {
        try {
            Context context = AppContext.getApplication();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCode(String packageName) {
        PackageInfo info = packageInfo(packageName);
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo packageInfo(String packageName) {
        try {
            return AppContext.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageInfo(packageName) != null;
    }

    public static boolean hasPackage(String packageName) {
        return isPackageInstalled(packageName);
    }

    public static boolean isPptvModel() {
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.ROOT).contains("PPTV");
    }

    public static boolean isCustomizedModel() {
        return isPptvModel();
    }

    public static boolean isPartnerBuild() {
        return false;
    }

    public static boolean isEnvironmentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean useLocalAvatar() {
        return AccountManager.getInstance().getAvatarBitmap() != null;
    }

    /** An app whose source is empty or the store's own came from the store. */
    public static boolean isFromStoreSource(AppInfoBean info) {
        return info != null && (TextUtils.isEmpty(info.getSource()) || "0".equals(info.getSource()));
    }

    // ---- lists and json ----

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** The first limit items that are not installed yet, in their order. */
    public static <T extends cn.dradaria.wear.model.AppItem> List<T> selectItems(List<T> list, int limit) {
        List<T> selected = new ArrayList<>();
        if (list == null) {
            return selected;
        }
        for (T item : list) {
            if (selected.size() >= limit) {
                break;
            }
            if (item.getAppInfo() == null || !isPackageInstalled(item.getAppInfo().getPackageName())) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** Fills list up with spare items so that its size is a multiple of factor. */
    public static <T> List<T> padListToFactor(List<T> list, List<T> spare, int factor) {
        if (factor <= 0) {
            return list;
        }
        Iterator<T> it = spare.iterator();
        while (list.size() % factor != 0 && it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /** One object with the keys of all the given objects; a later object's key wins. */
    public static JSONObject mergeJson(JSONObject... objects) {
        JSONObject merged = new JSONObject();
        for (JSONObject object : objects) {
            if (object == null) {
                continue;
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    merged.put(key, object.get(key));
                } catch (JSONException e) {
                    // a key that can't be read is left out
                }
            }
        }
        return merged;
    }

    // ---- formats ----

    public static String formatSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + units[group];
    }

    /** Speed text for a byte count per second. */
    public static String formatRate(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(time));
    }

    /** Seconds as h:mm:ss, or m:ss below an hour. */
    public static String formatDurationText(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%d:%02d", m, s);
    }

    /** The format with value put in, value in the given text style. */
    public static SpannableStringBuilder buildHighlightedText(Context context, String format, String value, int style) {
        String text = String.format(format, value);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = text.indexOf(value);
        if (start >= 0) {
            builder.setSpan(new TextAppearanceSpan(context, style), start, start + value.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    // ---- images ----

    public static DisplayImageOptions getDefaultImageOptions(Context context) {
        return createImageOptions(R.drawable.ns_default_icon_162px);
    }

    public static DisplayImageOptions createImageOptions(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions createRoundedImageOptions(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(12)).build();
    }

    public static DisplayImageOptions createImageOptionsWithDelay(int delay, int placeholder) {
        return new DisplayImageOptions.Builder().delayBeforeLoading(delay).showImageOnLoading(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    // ---- clicks, screens, dialogs ----

    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean tooSoon = now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        return tooSoon;
    }

    /** A campaign (ActivityVO) asks for its lucky-draw report when its IsNeedReport is 1. */
    public static boolean isNeedReport(Bundle activity) {
        return activity != null && activity.getInt("IsNeedReport") == 1;
    }

    public static void setAutoDownload(boolean idle) {
        autoDownload = idle;
    }

    public static void updateRunningStatus(boolean running) {
        runningStatus = running;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            NeoStoreLog.errorWithTag("CommonUtils", "no activity for " + intent);
        }
    }

    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, 0);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void showContentDialog(Context context, String content, OnClickListener listener) {
        showConfirmDialog(context, content, context.getString(R.string.cancel),
                context.getString(R.string.button_ok), listener);
    }

    /** A message with a cancel button (footer_close_button, left out when null) and a confirm button. */
    public static void showConfirmDialog(Context context, String message, String cancel, String confirm,
            OnClickListener listener) {
        showConfirmDialog(context, message, cancel, confirm, listener, null, null);
    }

    /** The same, with listeners for back/outside cancel and for dismissal (either may be null). */
    public static void showConfirmDialog(Context context, String message, String cancel, String confirm,
            OnClickListener listener, com.orhanobut.dialogplus.OnCancelListener cancelListener,
            com.orhanobut.dialogplus.OnDismissListener dismissListener) {
        View view = View.inflate(context, R.layout.ns_dialog_confirm, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        TextView close = (TextView) view.findViewById(R.id.footer_close_button);
        if (cancel == null) {
            close.setVisibility(View.GONE);
        } else {
            close.setText(cancel);
        }
        ((TextView) view.findViewById(R.id.footer_confirm_button)).setText(confirm);
        DialogPlus.newDialog(context).setContentHolder(new ViewHolder(view)).setOnClickListener(listener)
                .setOnCancelListener(cancelListener).setOnDismissListener(dismissListener).create().show();
    }

    public static void showLoginDialog(final Context context, String message) {
        showConfirmDialog(context, message, context.getString(R.string.cancel), context.getString(R.string.login),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        dialog.dismiss();
                        if (view.getId() == R.id.footer_confirm_button) {
                            AccountManager.getInstance().autoLogin();
                        }
                    }
                });
    }

    public static void showLoginDialogWithBean(Activity activity, String message, AppDownloadTask task) {
        if (activity != null) {
            showLoginDialog(activity, message);
        }
    }

    public static void showCertificationDialog(Context context) {
        showConfirmDialog(context, context.getString(R.string.certification_hint), null,
                context.getString(R.string.button_ok), new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        dialog.dismiss();
                    }
                });
    }

    public static void reportMessageOpen(Activity activity, String label) {
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("from_push", false)) {
            cn.dradaria.wear.AnalyticsHelper.trackEvent(activity, label);
        }
    }

    public static void cancelDownloadNotification() {
        NotificationManager nm = (NotificationManager) AppContext.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(DOWNLOAD_NOTIFICATION_ID);
    }

    // ---- files and packages ----

    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".wear.fileprovider", file);
    }

    public static Uri getFileUriFromPath(Context context, String path) {
        return getFileUri(context, new File(path));
    }

    public static void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(AppContext.getApplication(), new String[] {path}, null, null);
    }

    public static void recordUninstall(String packageName) {
        AppStoreModel.getInstance().getHistoryRecordManager().onAppUninstalled(packageName, packageName,
                AccountManager.getInstance().getUserId());
    }

    /** Uninstalls the apps listed under the collaboration_apps preference. */
    public static void uninstallCollaborationApps() {
        for (String pkg : PreferenceUtils.getPermissionString("collaboration_apps", "").split(",")) {
            if (!pkg.isEmpty()) {
                runCommand(new String[] {"pm", "uninstall", pkg});
            }
        }
    }

    /** Runs a command and gives what it printed, "" when it could not run. */
    public static String runCommand(String[] command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            java.io.InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            process.waitFor();
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
