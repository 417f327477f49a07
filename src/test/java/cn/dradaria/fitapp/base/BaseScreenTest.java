package cn.dradaria.fitapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.sleep.SleepActivity;
import cn.dradaria.fitapp.utils.BluetoothHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every screen of the app (AppBaseActivity) asks for the permissions it lacks and offers to turn
 * Bluetooth back on when it goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The helper is one per process: an earlier test's, listening on that test's Application, goes. */
    @Before
    public void freshBluetoothHelper() {
        BluetoothHelper.releaseInstance();
    }

    @Test
    public void aMissingPermissionIsAskedForAndCancellingCloses() {
        SleepActivity screen = Robolectric.buildActivity(SleepActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String asked = ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString();
        assertTrue(asked, asked.contains(app.getString(R.string.nubia_permissions_of_storage)));

        dialog.findViewById(R.id.alert_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMissingLocationIsAskedForThoughTheLaterOnesAreGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        Robolectric.buildActivity(SleepActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String asked = ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString();
        assertTrue(asked, asked.contains(app.getString(R.string.nubia_permissions_of_location)));
    }

    @Test
    public void bluetoothGoingOffIsOfferedToBeTurnedOn() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_SMS);
        Robolectric.buildActivity(SleepActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());

        BluetoothAdapter.getDefaultAdapter().disable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.bt_dialog_message_enable),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());

        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(app.getString(R.string.nubia_open_bluetooth_tip), ShadowToast.getTextOfLatestToast());
    }
}
