package cn.dradaria.fitapp.guide;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Setting up a paired watch. First-run setup: the chosen profile goes to the cloud, the watch is
 * bound there, the settings go to the watch, and once the watch has gone through its setup steps
 * the app is marked paired and opens home. Restore: a known profile is sent to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSetupTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final StandInWatch watch = new StandInWatch();
    private HealthCloudServerStandIn cloud;
    private ServiceController<FitAppService> service;
    private ActivityController<?> screen;

    @Before
    public void connectWatch() throws Exception {
        cloud = HealthCloudTest.startCloud();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        // signed in, watch paired over Bluetooth (the link service connects it), setup not yet done
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", ADDRESS);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        watch.info.put("battery", "55");
        service = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        // this watch's own link is up (an earlier test's link state may still be around)
        await(() -> SyncManager.getInstance().getBattery() == 55 && SocketUtils.getState() == 3
                && watch.received.stream().anyMatch(m -> "deviceinfo".equals(m.optString("command"))));
        PreferenceUtils.putBoolean("nubia_guide_bonded", false);
    }

    @After
    public void disconnect() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        service.destroy();
        cloud.stop();
    }

    @Test
    public void profileReachesCloudAndWatchThenHomeOpens() throws Exception {
        ActivityController<WatchGeneralSettingsActivity> controller =
                Robolectric.buildActivity(WatchGeneralSettingsActivity.class).setup();
        screen = controller;
        WatchGeneralSettingsActivity setup = controller.get();
        setup.findViewById(R.id.vf_right_wrist).performClick();
        setup.findViewById(R.id.btn_set_password_next).performClick();
        setup.findViewById(R.id.vf_girl).performClick();
        // gender, birthday, height, weight: on to the password offer, which is skipped
        for (int i = 0; i < 4; i++) {
            setup.findViewById(R.id.btn_set_password_next).performClick();
        }
        setup.findViewById(R.id.tv_confirm_set_pwd_skip).performClick();

        await(() -> watch.settings.containsKey("account/setting"));
        String settings = new JSONObject(watch.settings.get("account/setting")).getString("msg");
        assertTrue(settings, settings.startsWith("WRIST:0:GENDER:0:HEIGHT:"));
        assertTrue(settings, settings.endsWith(":UID:user-1"));
        UserProfile profile = (UserProfile) HealthCloudTest.call(UserCenterMgr::getAccountInfoFromCloud);
        assertEquals(2, profile.getWear_hand());
        assertEquals(2, profile.getGender());
        assertEquals(1, ((BoundDeviceData) HealthCloudTest.call(DeviceManager::getBoundInfo)).getIs_bound());

        // the watch answers the settings, then the data sync, then the end of setup
        for (String step : new String[]{"settingdone", "synccomplete"}) {
            await(() -> watch.received.stream().anyMatch(m -> step.equals(
                    m.optJSONObject("data") == null ? null : m.optJSONObject("data").optString("msg"))));
        }
        Intent[] home = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(setup).getNextStartedActivity();
            while (next != null && home[0] == null) {
                if (next.getComponent() != null && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                    home[0] = next;
                }
                next = shadowOf(setup).getNextStartedActivity();
            }
            return home[0] != null;
        });
        assertTrue(PreferenceUtils.getBoolean("nubia_guide_bonded", false));
    }

    @Test
    public void restoreSendsTheProfileToTheWatch() throws Exception {
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), SyncDataActivity.class)
                .putExtra("wearHand", 2).putExtra("gender", 1).putExtra("birthday", "1990-5-4")
                .putExtra("height", "170").putExtra("weight", "65");
        screen = Robolectric.buildActivity(SyncDataActivity.class, profile).setup();
        await(() -> watch.settings.containsKey("account/setting"));
        assertEquals("WRIST:0:GENDER:1:BIRTHDAY:1990-5-4:HEIGHT:170:WEIGHT:65:UID:user-1",
                new JSONObject(watch.settings.get("account/setting")).getString("msg"));
    }

    @Test
    public void leavingDuringTheSyncAnimationSendsNoCompletion() {
        // frames follow the clock, so the ten-second animation is still running when the user leaves
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(SyncDataActivity.class, new Intent()).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // a step sent now reaches the watch after anything the animation's end sent
        SyncManager.getInstance().sendCommand("left");
        await(() -> watch.received.stream().anyMatch(m -> m.toString().contains("\"msg\":\"left\"")));
        assertFalse(watch.received.stream().anyMatch(m -> m.toString().contains("synccomplete")));
    }
}
