package cn.dradaria.fitapp.notification;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.preference.PreferenceManager;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.standin.watch.StandInWatch;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The notification screen lists the phone's launcher apps under "sent to the watch" and "not
 * sent", from each app's push switch; the SMS app starts switched on. Notification access is
 * granted to this app's listener, which hands the allowed apps' notifications to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private void addLauncherApp(Application app, String packageName) {
        ComponentName name = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @Test
    public void launcherAppsAreSortedByTheirPushSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted this app notification access
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".Listener");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        addLauncherApp(app, "com.example.sms");
        addLauncherApp(app, "com.example.game");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        NotificationFragment fragment = (NotificationFragment) activity.getFragmentManager()
                .findFragmentById(cn.dradaria.fitapp.R.id.notification_content);
        PreferenceGroup allowed = (PreferenceGroup) fragment.findPreference("notification_allow_app");
        PreferenceGroup refused = (PreferenceGroup) fragment.findPreference("notification_disallow_app");
        await(() -> allowed.getPreferenceCount() + refused.getPreferenceCount() >= 2);
        assertEquals("com.example.sms", allowed.getPreference(0).getKey());
        boolean gameRefused = false;
        for (int i = 0; i < refused.getPreferenceCount(); i++) {
            gameRefused |= "com.example.game".equals(refused.getPreference(i).getKey());
        }
        assertTrue(gameRefused);
    }

    @Test
    public void accessGrantedInTheSystemListOpensTheScreenAndAllowedAppsReachTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInWatch watch = new StandInWatch();
        ServiceController<FitAppService> link = WatchLinkTest.startLink(watch);
        try {
            // no access yet: the guide sends the user to the system's list of notification listeners
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
            ActivityController<NotificationGuideActivity> guide = Robolectric.buildActivity(NotificationGuideActivity.class).setup();
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            // the list holds the services that listen under the system's permission; the user switches this app's on
            List<ResolveInfo> listed = app.getPackageManager().queryIntentServices(
                    new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
            assertEquals(1, listed.size());
            ServiceInfo listener = listed.get(0).serviceInfo;
            assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    new ComponentName(listener.packageName, listener.name).flattenToString());
            guide.pause().stop().restart();
            assertEquals(NotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // the SMS app (on from the start) and a chat app are switched on, a game is not
            ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.example.sms", true)
                    .putBoolean("com.example.chat", true).apply();
            assertEquals(NotificationMonitorService.class.getName(), listener.name);
            NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
            service.onNotificationPosted(posted("com.example.game", 6, "Level up", "Come back"));
            service.onNotificationPosted(posted("com.example.chat", 7, "Anna", "See you at six"));
            await(() -> watch.received.stream().anyMatch(m -> "mms".equals(m.optString("command"))
                    && "Anna See you at six".equals(m.optJSONObject("data").optString("body"))
                    && m.optJSONObject("data").optInt("notification_id") == 7));
            assertTrue(watch.received.stream().noneMatch(m -> m.toString().contains("Level up")));
        } finally {
            link.destroy();
        }
    }

    private static StatusBarNotification posted(String packageName, int id, String title, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(packageName, packageName, id, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }
}
