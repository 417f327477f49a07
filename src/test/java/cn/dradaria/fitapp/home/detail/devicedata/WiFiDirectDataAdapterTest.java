package cn.dradaria.fitapp.home.detail.devicedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.standin.watch.WifiDirectWatch;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The watch's faces reach the store through the repository and the Wi-Fi Direct adapter, over the
 * group that the host reports formed with the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectDataAdapterTest {
    private final WifiDirectWatch watch = new WifiDirectWatch();

    @After
    public void leave() throws Exception {
        // the program's teardown (FitAppService.onDestroy): the adapter closes the group and the manager
        DetailRepositoryFactory.createRepository(RuntimeEnvironment.getApplication()).destroyDataSource();
        watch.close();
    }

    @Test
    public void theWatchFacesAreListedOverWifiDirect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.init(app);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
        }
        watch.start(8987);
        WifiDirectManager manager = WifiDirectManager.getInstance(app);
        boolean[] joined = {false};
        manager.connectToWatch("02:00:00:00:00:01", ok -> joined[0] = ok);
        await(() -> joined[0]);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        await(manager::isSocketEstablish);

        List<String> names = new ArrayList<>();
        boolean[] answered = {false};
        DetailRepositoryFactory.createRepository(app).registerDialInfoCallback(dials -> {
            for (DialInfo dial : dials) {
                names.add(dial.getDialName());
            }
            answered[0] = true;
        });
        await(() -> answered[0]);
        assertEquals(watch.dials, names);
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
