package cn.dradaria.fitapp.home.store;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.standin.watch.StandInWatch;
import cn.dradaria.standin.watch.WifiDirectWatch;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.WearTransferReceiver;
import cn.dradaria.wearstore.model.WearDialInfo;

import java.util.ArrayList;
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

/**
 * Store requests that wait together in the store tab's connect poll are each answered by the watch.
 * (Its own class: the host forms the Wi-Fi Direct group once per test process, see WatchStoreBridgeTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestsBridgeTest {
    private final StandInWatch watch = new StandInWatch();
    private final WifiDirectWatch wifiWatch = new WifiDirectWatch();
    private final List<Object> told = new CopyOnWriteArrayList<>();
    private final WearTransferReceiver store = new WearTransferReceiver() {
        @Override
        public void onGetCurrentDialResult(String name) {
            told.add(name);
        }

        @Override
        public void onGetDialListResult(ArrayList<WearDialInfo> dials) {
            told.add(dials);
        }
    };
    private Application app;
    private ServiceController<FitAppService> link;
    private ActivityController<HomeActivity> home;

    @Before
    public void watchLinkedAndHomeOpen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = WatchStoreBridgeTest.pairWatch(app);
        link = WatchStoreBridgeTest.linkAndJoinGroup(app, device, watch, wifiWatch);
        LocalBroadcastManager.getInstance(app).registerReceiver(store,
                new IntentFilter("android.intent.action.WEAR_TRANSFER_RESULT"));
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void leave() throws Exception {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(store);
        home.pause().stop().destroy();
        link.destroy();
        wifiWatch.close();
    }

    /** The store asks for the face in use and the watch's faces while the phone's Wi-Fi is still off. */
    @Test
    public void twoRequestsInOneWaitAreBothAnswered() {
        // the store tab turns Wi-Fi on and goes on at its next look, a second later
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        WearTransferManager.getInstance().getCurrentDial(app);
        WearTransferManager.getInstance().getDialList(app);
        await(() -> told.size() == 2);
        assertTrue(told.contains("classic"));
    }
}
