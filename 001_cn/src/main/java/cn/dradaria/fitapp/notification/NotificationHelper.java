package cn.dradaria.fitapp.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.util.List;

/**
 * Notification access and the per-app push switches, which the notification screens store in the
 * default shared preferences under each package name ("defaultContacts" names the contacts app).
 */
public class NotificationHelper {

    /**
     * Calls and contacts reach the watch only when the stored contacts app is switched on.
     */
    public static boolean isContactsPushAllowed() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                cn.dradaria.fitapp.FitAppApplication.getInstance());
        String contacts = sp.getString("defaultContacts", "");
        return !TextUtils.isEmpty(contacts) && sp.getBoolean(contacts, false);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Disables and enables this app's notification listener services, so the system binds them
     * again.
     */
    public static void restartNotificationListener(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.service.notification.NotificationListenerService").setPackage(context.getPackageName());
        for (ResolveInfo info : pm.queryIntentServices(intent, 0)) {
            ComponentName name = new ComponentName(context, info.serviceInfo.name);
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Opens the system screen where the user grants this app notification access.
     */
    public static void openNotificationAccessSettings() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cn.dradaria.fitapp.FitAppApplication.getInstance().startActivity(intent);
    }

    /**
     * The master switch of the notification screen (key "notification_allow_notify").
     */
    public static boolean isPushSwitchOn() {
        return PreferenceManager.getDefaultSharedPreferences(cn.dradaria.fitapp.FitAppApplication.getInstance())
                .getBoolean("notification_allow_notify", true);
    }

    /**
     * A package's messages reach the watch when the master switch and its own switch are on.
     */
    public static boolean isPushAllowed(String packageName) {
        return !TextUtils.isEmpty(packageName) && isPushSwitchOn()
                && PreferenceManager.getDefaultSharedPreferences(cn.dradaria.fitapp.FitAppApplication.getInstance())
                .getBoolean(packageName, false);
    }

    /**
     * The contacts app stored by the notification screen, "" when none is stored yet.
     */
    public static String getDefaultDialerPackage() {
        return PreferenceManager.getDefaultSharedPreferences(cn.dradaria.fitapp.FitAppApplication.getInstance())
                .getString("defaultContacts", "");
    }

    /**
     * Calendar apps are synced as a calendar file, not as notifications.
     */
    public static boolean isCalendarPackage(String packageName) {
        return packageName != null && packageName.toLowerCase().contains("calendar");
    }

    public static boolean isExcluded(String packageName) {
        return isCalendarPackage(packageName);
    }

    /**
     * The switch a package gets the first time it is listed: on for the SMS app and the contacts
     * and dialer apps, off for the rest.
     */
    public static boolean isAllowedPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        String sms = Telephony.Sms.getDefaultSmsPackage(cn.dradaria.fitapp.FitAppApplication.getInstance());
        String lower = packageName.toLowerCase();
        return packageName.equals(sms) || lower.contains("contacts") || lower.contains("dialer");
    }

    public static boolean isEnabledByDefault(String packageName) {
        return isAllowedPackage(packageName);
    }

    public static List<ResolveInfo> getLauncherActivities(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return pm.queryIntentActivities(intent, 0);
    }

    public static Drawable getActivityIcon(PackageManager pm, ActivityInfo activityInfo) {
        return activityInfo.loadIcon(pm);
    }
}
