package cn.dradaria.fitapp.notification;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceGroup;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The notification screen lists the phone's launcher apps under "sent to the watch" and "not
 * sent", from each app's push switch; the SMS app starts switched on.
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
}
