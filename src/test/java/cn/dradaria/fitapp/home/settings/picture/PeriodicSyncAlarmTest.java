package cn.dradaria.fitapp.home.settings.picture;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The 8:00/20:00 sync alarm: boot arms it for the next slot; when it fires with the watch and
 * Wi-Fi ready, the sync chain brings the watch's day to the health cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicSyncAlarmTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final StandInWatch watch = new StandInWatch();
    private HealthCloudServerStandIn cloud;
    private ServiceController<FitAppService> service;
    private Application app;

    @Before
    public void connectWatch() throws Exception {
        cloud = HealthCloudTest.startCloud();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", ADDRESS);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        watch.info.put("battery", "55");
        service = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        await(() -> SyncManager.getInstance().getBattery() == 55);
    }

    @After
    public void disconnect() {
        cloud.stop();
        service.destroy();
    }

    @Test
    public void bootArmsTheNextSlotAndTheAlarmSyncsTheWatch() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar slot = Calendar.getInstance();
        int hour = slot.get(Calendar.HOUR_OF_DAY);
        if (hour >= 20) {
            slot.add(Calendar.DAY_OF_YEAR, 1);
        }
        slot.set(Calendar.HOUR_OF_DAY, hour >= 8 && hour < 20 ? 20 : 8);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        long expected = SystemClock.elapsedRealtime() + slot.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 5000);

        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
        watch.addRecord("health", new JSONObject().put("time", now).put("time_tick", now).put("date", today)
                .put("step_count", 4321).put("total_calorie", 210).put("total_mileage", 3100)
                .put("hour_data", new JSONArray().put(new JSONObject().put("hour_of_day", 9).put("step_count", 4321)
                        .put("total_calorie", 210).put("total_mileage", 3100)))
                .put("user_id", "user-1").put("uploaded", false));
        // the alarm goes off
        alarm.operation.send();
        await(() -> cloud.getDays("sport").containsKey(today));
        assertEquals(4321, cloud.getDays("sport").get(today).getAsJsonObject("sport").get("step_count").getAsInt());
    }
}
