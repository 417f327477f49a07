package cn.dradaria.fitapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.music.MusicManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone's link state (ConnectionViewModel) as the music screen follows it: a hotspot turned on,
 * which takes Wi-Fi down, stops the transfer screen with a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkStateTest {

    @Test
    public void hotspotTurnedOnClosesTheMusicScreenWithANotice() {
        Application app = RuntimeEnvironment.getApplication();
        MusicManagementActivity music = Robolectric.buildActivity(MusicManagementActivity.class).setup().get();

        // turning the hotspot on takes Wi-Fi down
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.disable_ap), ((TextView) notice.findViewById(R.id.tv_dialog_title)).getText().toString());

        notice.findViewById(R.id.alert_dialog_positive).performClick();
        assertTrue(music.isFinishing());
    }
}
