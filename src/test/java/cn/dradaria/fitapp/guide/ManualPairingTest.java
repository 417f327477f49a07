package cn.dradaria.fitapp.guide;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Pairing the scanned watch: the phone connects to it, keeps its address and tells it so; the user
 * then sets it up as new, or, with a profile in the cloud, restores that to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualPairingTest {
    private static final String ADDRESS = "00:11:22:33:44:66";
    private final StandInWatch watch = new StandInWatch();
    private HealthCloudServerStandIn cloud;
    private ActivityController<ManualPairingActivity> screen;

    @After
    public void close() {
        screen.pause().stop().destroy();
        cloud.stop();
    }

    @Test
    public void scannedWatchIsConnectedAndTheProfileRestored() throws Exception {
        cloud = HealthCloudTest.startCloud();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        UserProfile profile = new UserProfile();
        profile.setBirthday("1990-5-4");
        profile.setHeight("170");
        profile.setWeight("65");
        profile.setGender(1);
        profile.setWear_hand(2);
        HealthCloudTest.call(cb -> UserCenterMgr.updateAccountInfoToCloud(profile, cb));
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

        // the guide hands on the scanned address of a watch the account has not bound yet
        Intent scanned = new Intent(app, ManualPairingActivity.class).putExtra("device_addr", ADDRESS)
                .putExtra("BOUNDSTATUS", 0);
        screen = Robolectric.buildActivity(ManualPairingActivity.class, scanned).setup();
        screen.windowFocusChanged(true);
        ManualPairingActivity pairing = screen.get();
        await(() -> SocketUtils.getState() == 3 && watch.received.stream().anyMatch(m ->
                m.optJSONObject("data") != null && "connected".equals(m.optJSONObject("data").optString("msg"))));
        assertEquals(ADDRESS, PreferenceUtils.getString("nubia_bonded_device_addr", ""));

        // the radar page's buttons: set up as a new watch, or restore from the backup
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return pairing.findViewById(R.id.set_as_new).isShown();
        });
        pairing.findViewById(R.id.set_as_new).performClick();
        assertEquals(WatchGeneralSettingsActivity.class.getName(),
                shadowOf(pairing).getNextStartedActivity().getComponent().getClassName());
        pairing.findViewById(R.id.restore_from_backup).performClick();
        Intent[] next = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            next[0] = shadowOf(pairing).getNextStartedActivity();
            return next[0] != null;
        });
        assertEquals(SyncDataActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1990-5-4", next[0].getStringExtra("birthday"));
        assertEquals("170", next[0].getStringExtra("height"));
        assertEquals(2, next[0].getIntExtra("wearHand", -1));
    }
}
