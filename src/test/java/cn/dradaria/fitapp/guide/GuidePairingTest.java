package cn.dradaria.fitapp.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pairing guide: a scanned watch code (btaddr, uid) is checked against the signed-in user and
 * the watch the cloud has bound to the account; only a match opens manual pairing.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidePairingTest {
    private HealthCloudServerStandIn cloud;
    private ActivityController<GuideActivity> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = HealthCloudTest.startCloud();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PreferenceUtils.putString("USER_ID_KEY", "1001");
        PreferenceUtils.putBoolean("nubia_guide_bonded", false);
        // the account already has the watch AA:BB:CC:DD:EE:01 bound in the cloud
        PreferenceUtils.putString("nubia_bonded_device_addr", "AA:BB:CC:DD:EE:01");
        HealthCloudTest.call(cb -> DeviceManager.bindDevice(1, cb));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        cloud.stop();
    }

    /** Opens the guide, taps start and hands the scanner's code back; returns what was opened next. */
    private Intent scan(String code) throws Exception {
        controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        Button start = (Button) ((android.view.ViewGroup) guide.findViewById(R.id.iv_guide).getParent()).getChildAt(2);
        // the scanner is handed what the guide's start-up query learnt from the cloud
        Intent scanner = null;
        for (int i = 0; i < 100 && (scanner == null || scanner.getIntExtra("BOUNDSTATUS", -1) == -1); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            start.performClick();
            scanner = shadowOf(guide).getNextStartedActivity();
        }
        assertEquals(ScanPairingActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(1, scanner.getIntExtra("BOUNDSTATUS", -1));
        shadowOf(guide).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("ZXING_RESULT", code));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(guide).getNextStartedActivity();
            if (next != null || ShadowDialog.getLatestDialog() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void theAccountsOwnWatchIsPaired() throws Exception {
        Intent next = scan("https://w.example/p?btaddr=AA:BB:CC:DD:EE:01&uid=1001&version=W1");
        assertNotNull(next);
        assertEquals(ManualPairingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", next.getStringExtra("device_addr"));
        assertEquals("W1", PreferenceUtils.getString("WEARABLE_PRODUCT_MODEL_KEY"));
    }

    @Test
    public void aWatchOfAnotherAccountOrBesideTheBoundOneIsRefused() throws Exception {
        assertTrue(refused("https://w.example/p?btaddr=AA:BB:CC:DD:EE:01&uid=2002"));
        tearDownGuide();
        assertTrue(refused("https://w.example/p?btaddr=AA:BB:CC:DD:EE:09&uid=1001"));
    }

    @Test
    public void aSecondWatchScannedWhileBluetoothIsOffIsTheOnePaired() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        scan("https://w.example/p?btaddr=AA:BB:CC:DD:EE:07");
        GuideActivity guide = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_negative).performClick();
        // the user scans another new watch, and this time lets Bluetooth be turned on
        ((android.view.ViewGroup) guide.findViewById(R.id.iv_guide).getParent()).getChildAt(2).performClick();
        shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ZXING_RESULT", "https://w.example/p?btaddr=AA:BB:CC:DD:EE:08"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ManualPairingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:08", next.getStringExtra("device_addr"));
    }

    private boolean refused(String code) throws Exception {
        Intent next = scan(code);
        return next == null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing();
    }

    private void tearDownGuide() {
        controller.pause().stop().destroy();
        controller = null;
        ShadowDialog.reset();
    }
}
