package cn.dradaria.fitapp.home.store;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.wifidirect.WatchGroupHost;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.standin.watch.StandInWatch;
import cn.dradaria.standin.watch.WifiDirectWatch;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.WearTransferReceiver;
import cn.dradaria.wearstore.model.AppListMessage;
import cn.dradaria.wearstore.model.WearDialInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The store tab's bridge: a store's WEAR_TRANSFER request waits in the tab's connect poll for the
 * watch link, goes over the Wi-Fi Direct channel to the stand-in watch, and its answer comes back to
 * the store as WEAR_TRANSFER_RESULT (or as a WEAR_EVENT when the watch cannot be reached).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchStoreBridgeTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final StandInWatch watch = new StandInWatch();
    private Application app;
    private ServiceController<FitAppService> link;
    private ActivityController<HomeActivity> home;

    /** What the store's receiver was told, in the order it was told. */
    private final List<Object> told = new CopyOnWriteArrayList<>();
    private final WearTransferReceiver store = new WearTransferReceiver() {
        @Override
        public void onAddDialResult(ArrayList<WearDialInfo> dials) {
            told.add(dials);
        }

        @Override
        public void onApplyDialResult(boolean result) {
            told.add(result);
        }

        @Override
        public void onGetAppListResult(AppListMessage apps) {
            told.add(apps);
        }

        @Override
        public void onGetDialListResult(ArrayList<WearDialInfo> dials) {
            told.add(dials);
        }

        @Override
        public void onGetCurrentDialResult(String name) {
            told.add(name);
        }

        @Override
        public void onDeleteDialResult(ArrayList<WearDialInfo> dials) {
            told.add(dials);
        }

        @Override
        public void onSocketDisconnected() {
            told.add("disconnected");
        }
    };

    private BluetoothDevice device;

    @Before
    public void pairedWatch() {
        app = RuntimeEnvironment.getApplication();
        device = pairWatch(app);
    }

    /** A signed-in user's paired watch, with the phone's Bluetooth and Wi-Fi on. */
    static BluetoothDevice pairWatch(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", ADDRESS);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        return device;
    }

    /** The host's RFCOMM socket to the watch. */
    private ShadowBluetoothSocket watchSocket() throws Exception {
        return shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
    }

    /** The link service runs, as home starts it, and connects to the paired watch. */
    private void startLink() {
        link = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
    }

    /** Home opens with its store tab, which first tells the store its channel state: none yet. */
    private void openHome() {
        IntentFilter filter = new IntentFilter("android.intent.action.WEAR_TRANSFER_RESULT");
        filter.addAction("android.intent.action.WEAR_EVENT");
        LocalBroadcastManager.getInstance(app).registerReceiver(store, filter);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> told.contains("disconnected"));
        told.clear();
    }

    @After
    public void leave() throws Exception {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(store);
        home.pause().stop().destroy();
        link.destroy();
    }

    /**
     * The phone on Wi-Fi (the store downloads without asking first), the paired watch linked over Bluetooth
     * (its device info in) and the phone in its Wi-Fi Direct group, with the Wi-Fi Direct watch on its port;
     * gives the link service.
     */
    static ServiceController<FitAppService> linkAndJoinGroup(Application app, BluetoothDevice device,
            StandInWatch watch, WifiDirectWatch wifiWatch) throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        ServiceController<FitAppService> link = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        await(() -> "2 GB".equals(SyncManager.getInstance().getAvail()));
        wifiWatch.start(8987);
        inWatchGroup(app, watch.p2pAddress);
        return link;
    }

    /** The host reports the phone in the watch's Wi-Fi Direct group, the watch owning it at this machine. */
    static void inWatchGroup(Application app, String watchAddress) throws Exception {
        WifiDirectManager manager = WifiDirectManager.getInstance(app);
        boolean[] joined = {false};
        manager.connectToWatch(watchAddress, ok -> joined[0] = ok);
        await(() -> joined[0]);
        WatchGroupHost.reportGroupFormed();
        await(manager::isSocketEstablish);
    }

    /**
     * A watch out of reach: the link's connect never completes, so after its ten tries the store tab
     * asks the user to turn on the watch's Bluetooth and tells the store only that the watch is
     * disconnected.
     */
    @Test
    public void watchOutOfReachEndsInDisconnected() throws Exception {
        ShadowBluetoothSocket socket = watchSocket();
        socket.setConnectException(new IOException("watch out of reach"));
        socket.blockConnect();
        startLink();
        openHome();
        WearTransferManager.getInstance().addDial(app, new WearDialInfo("dial.zip", "/none/dial.zip", null, 1L, "", "ocean"));
        await(() -> !told.isEmpty());
        assertEquals(app.getString(R.string.turn_on_wearable_phone_bluetooth), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("disconnected"), told);
        // the pending connect then fails
        device.createRfcommSocketToServiceRecord(AppConstants.uuid).close();
        socket.unblockConnect();
    }

    /** In airplane mode the poll stops at once and asks for Bluetooth and WLAN; nothing goes to the watch. */
    @Test
    public void airplaneModeAsksForBluetoothAndWlan() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        startLink();
        openHome();
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        assertEquals(app.getString(R.string.turn_on_bluetooth_wlan), title.getText().toString());
        assertTrue(told.isEmpty());
    }
}
