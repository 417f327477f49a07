package cn.dradaria.fitapp.home.settings;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Removing the watch from device management: the cloud forgets the binding, the phone forgets
 * the watch, and the pairing guide opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UnbindTest {
    private HealthCloudServerStandIn cloud;
    private ActivityController<DeviceManagementActivity> screen;

    @After
    public void close() {
        screen.pause().stop().destroy();
        cloud.stop();
    }

    @Test
    public void unbindForgetsTheWatchAndOpensTheGuide() throws Exception {
        cloud = HealthCloudTest.startCloud();
        PreferenceUtils.putString2("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean2("nubia_guide_bonded", true);
        PreferenceUtils.putString2("nubia_bonded_device_addr", "00:11:22:33:44:55");
        HealthCloudTest.call(cb -> DeviceManager.bindDevice(1, cb));

        // the watch is away: the plain unbind is offered
        screen = Robolectric.buildActivity(DeviceManagementActivity.class).setup();
        DeviceManagementActivity devices = screen.get();
        devices.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        Intent[] next = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            next[0] = shadowOf(devices).getNextStartedActivity();
            return next[0] != null;
        });
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("", PreferenceUtils.getString("nubia_bonded_device_addr", "x"));
        assertFalse(PreferenceUtils.getBoolean("nubia_guide_bonded", true));
        assertEquals(0, ((BoundDeviceData) HealthCloudTest.call(DeviceManager::getBoundInfo)).getIs_bound());
    }
}
