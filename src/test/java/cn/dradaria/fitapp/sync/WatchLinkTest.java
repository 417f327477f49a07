package cn.dradaria.fitapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.watch.StandInWatch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The Bluetooth link to the stand-in watch, from the link service's start: framing, the send
 * queue's acknowledgement and resend, and the watch's messages reaching their handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final StandInWatch watch = new StandInWatch();
    private ServiceController<FitAppService> service;

    @Before
    public void startLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("SW100");
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        // a signed-in user who has paired this watch
        PreferenceUtils.putString2("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean2("nubia_guide_bonded", true);
        PreferenceUtils.putString2("nubia_bonded_device_addr", ADDRESS);
        // the host's RFCOMM socket to the watch, with the stand-in behind it
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        watch.info.put("battery", "55");
        service = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        await(() -> SyncManager2.getInstance().getBattery() == 55);
        // the network state follows the device info
        await(() -> hasCommand("message"));
    }

    @After
    public void stopLink() {
        service.destroy();
    }

    @Test
    public void linkServiceConnectsAndReadsTheWatchInfo() {
        assertEquals(3, SocketUtils.getState());
        assertTrue(SyncManager2.getInstance().isConnected());
        assertEquals("2 GB", SyncManager2.getInstance().getAvail());
        assertTrue(watch.settings.containsKey("message/networkinfo"));
    }

    @Test
    public void sentMessageIsAcknowledgedAndKeptByTheWatch() {
        int[] state = {-1};
        SyncManager2.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("bright=3"), s -> state[0] = s);
        await(() -> state[0] != -1);
        assertEquals(0, state[0]);
        assertTrue(watch.settings.get("account/setting").contains("bright=3"));
    }

    @Test
    public void unansweredFrameIsSentAgainUntilAcknowledged() {
        int[] state = {-1};
        watch.framesToIgnore = 2;
        SyncManager2.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("a"), s -> state[0] = s);
        await(() -> state[0] != -1);
        assertEquals(0, state[0]);
        assertEquals(0, watch.framesToIgnore);
    }

    @Test
    public void frameNeverAnsweredFailsAfterThreeSends() {
        int[] state = {-1};
        watch.framesToIgnore = 3;
        SyncManager2.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("b"), s -> state[0] = s);
        await(() -> state[0] != -1);
        assertEquals(1, state[0]);
        assertEquals(0, watch.framesToIgnore);
        // the queue moves on: the next message goes through
        int[] next = {-1};
        SyncManager2.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("c"), s -> next[0] = s);
        await(() -> next[0] != -1);
        assertEquals(0, next[0]);
    }

    @Test
    public void watchRecordsReachTheSportsHandler() throws Exception {
        watch.addRecord("sport", new JSONObject().put("time", 5000).put("steps", 1234));
        watch.addRecord("sport", new JSONObject().put("time", 90000).put("steps", 1));
        List<Object[]> events = new ArrayList<>();
        EventListener listener = (event, args) -> events.add(args);
        EventCenter.addListenerForEvent(listener, 12);
        SyncManager2.getInstance().sendRangeWithCallback("sport", 0, 10000, "s1", s -> { });
        await(() -> !events.isEmpty());
        EventCenter.removeListener(listener);
        assertEquals("sportdata", events.get(0)[0]);
        assertEquals("s1", events.get(0)[1]);
        assertTrue(((String) events.get(0)[2]).contains("1234"));
        assertTrue(!((String) events.get(0)[2]).contains("90000"));
    }

    @Test
    public void watchFrameLongerThanOneReadIsJoined() throws Exception {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            name.append("watch").append(i);
        }
        watch.info.put("name", name.toString());
        SyncManager2.getInstance().sendContactsRequest();
        await(() -> SyncManager2.getInstance().getName().equals(name.toString()));
    }

    private boolean hasCommand(String command) {
        for (JSONObject json : watch.received) {
            if (command.equals(json.optString("command"))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, and with it the program's clock, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
