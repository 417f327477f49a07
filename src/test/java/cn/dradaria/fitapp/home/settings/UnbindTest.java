package cn.dradaria.fitapp.home.settings;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.settings.wechat.NetworkShareActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Device management: the connected watch shown; removing it (the cloud forgets the binding, the
 * phone forgets the watch, a connected watch is reset, and the pairing guide opens); the watch's
 * use of the phone's network over Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class UnbindTest {
    private HealthCloudServerStandIn cloud;
    private ActivityController<DeviceManagementActivity> screen;
    private ServiceController<FitAppService> link;

    @After
    public void close() {
        screen.pause().stop().destroy();
        if (link != null) {
            link.destroy();
        }
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Test
    public void unbindForgetsTheWatchAndOpensTheGuide() throws Exception {
        cloud = HealthCloudTest.startCloud();
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", "00:11:22:33:44:55");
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

    @Test
    public void connectedWatchIsShownAndResetWhenUnbound() throws Exception {
        cloud = HealthCloudTest.startCloud();
        StandInWatch watch = new StandInWatch();
        link = WatchLinkTest.startLink(watch);
        HealthCloudTest.call(cb -> DeviceManager.bindDevice(1, cb));
        screen = Robolectric.buildActivity(DeviceManagementActivity.class).setup();
        DeviceManagementActivity devices = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(devices.getString(R.string.connected), text(devices, R.id.device_contect_status_content));
        assertEquals("55%", text(devices, R.id.device_battery_content));
        assertEquals("2 GB", text(devices, R.id.device_capacity_content));

        // battery at 55%: the unbind that also resets the watch is offered
        devices.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(devices).getNextStartedActivity()) != null);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
        List<String> told = new ArrayList<>();
        for (JSONObject message : watch.received) {
            told.add(message.optJSONObject("data") == null ? "" : message.optJSONObject("data").optString("type"));
        }
        assertTrue(told.toString(), told.indexOf("clearwearmacaddress") < told.indexOf("factoryreset"));
        assertEquals("", PreferenceUtils.getString("nubia_bonded_device_addr", "x"));
        assertEquals(0, ((BoundDeviceData) HealthCloudTest.call(DeviceManager::getBoundInfo)).getIs_bound());
    }

    @Test
    public void networkShareSwitchFollowsTheWatch() throws Exception {
        StandInWatch watch = new StandInWatch();
        link = WatchLinkTest.startLink(watch);
        screen = Robolectric.buildActivity(DeviceManagementActivity.class).setup();
        screen.get().findViewById(R.id.network_share_layout).performClick();
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        ActivityController<NetworkShareActivity> share = Robolectric.buildActivity(NetworkShareActivity.class, started)
                .setup();
        Switch shared = share.get().findViewById(R.id.bt_net_switch);
        View row = share.get().findViewById(R.id.network_share_connect_layout);
        // the screen asks the watch, and shows its answer
        await(() -> shared.isChecked() && row.isClickable());

        row.performClick();
        assertFalse(row.isClickable());
        await(() -> !shared.isChecked() && row.isClickable());
        assertFalse(watch.btNetShared);
        share.pause().stop().destroy();
    }

    private static String text(DeviceManagementActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
