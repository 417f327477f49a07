package cn.dradaria.fitapp.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.settings.manual.WearManualActivity;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeActivity;
import cn.dradaria.fitapp.home.settings.music.MusicManagementActivity;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementActivity;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab of home: each of its rows opens its screen, the chat-account row is removed,
 * and a music import with the watch away keeps picture management closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private ActivityController<HomeActivity> screen;

    /** Home is left as the user leaves it: its fragments stop the timers they started. */
    @After
    public void leaveHome() {
        screen.pause().stop().destroy();
    }

    @Test
    public void eachRowOfTheSettingsTabOpensItsScreen() {
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        WatchSettingsFragment tab = settingsTab(home);
        assertNull(tab.findPreference(home.getString(R.string.wechat_login_management_actionbar_title)));

        int[] rows = {R.string.settings_account_management, R.string.settings_device_management,
                R.string.settings_sync_management, R.string.settings_picture_management,
                R.string.settings_music_management, R.string.settings_marquee, R.string.settings_user_manual};
        Class<?>[] screens = {AccountManagementActivity.class, DeviceManagementActivity.class,
                SyncManagementActivity.class, PictureManagementActivity.class, MusicManagementActivity.class,
                MarqueeActivity.class, WearManualActivity.class};
        ListView list = tab.getListView();
        for (int i = 0; i < rows.length; i++) {
            Preference row = tab.findPreference(home.getString(rows[i]));
            list.performItemClick(null, indexOf(list, row), 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void musicImportWithTheWatchAwayKeepsPictureManagementClosed() {
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        WatchSettingsFragment tab = settingsTab(home);
        StateRepository.MusicImportState music = ViewModelFactory.getViewModel(home, WatchSettingsViewModel.class)
                .getMusicTransferState();
        music.setBusy(true);
        music.setReady(false);
        shadowOf(Looper.getMainLooper()).idle();

        // Home's own start asks for the permissions it lacks: that request is not the row's doing.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        ListView list = tab.getListView();
        Preference pictures = tab.findPreference(home.getString(R.string.settings_picture_management));
        list.performItemClick(null, indexOf(list, pictures), 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.importing_music_notice), ShadowToast.getTextOfLatestToast());
    }

    private static WatchSettingsFragment settingsTab(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.home_vp);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WatchSettingsFragment) {
                return (WatchSettingsFragment) fragment;
            }
        }
        return null;
    }

    private static int indexOf(ListView list, Preference row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                return i;
            }
        }
        return -1;
    }
}
