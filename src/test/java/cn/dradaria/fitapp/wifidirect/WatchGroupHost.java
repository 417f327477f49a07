package cn.dradaria.fitapp.wifidirect;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Test host (a Robolectric shadow, named in a test's @Config): the phone's Wi-Fi P2P service
 * toward the stand-in watch, the part that Robolectric's own shadow leaves out. A service discovery
 * finds the watch's pairing service at the watch's Wi-Fi Direct address, and a connect to that
 * address forms the group with the watch as owner on this machine, reported by the broadcast that
 * a phone's P2P service sends.
 */
@Implements(WifiP2pManager.class)
public class WatchGroupHost extends ShadowWifiP2pManager {
    /** The Wi-Fi Direct address of the watch in reach (the one it reports on a wakeup). */
    public static volatile String watchAddress;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WifiP2pManager.DnsSdServiceResponseListener services;

    @Implementation
    protected void setDnsSdResponseListeners(WifiP2pManager.Channel channel,
            WifiP2pManager.DnsSdServiceResponseListener servListener, WifiP2pManager.DnsSdTxtRecordListener txtListener) {
        services = servListener;
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel channel, WifiP2pServiceRequest req,
            WifiP2pManager.ActionListener listener) {
        main.post(listener::onSuccess);
    }

    @Implementation
    protected void removeServiceRequest(WifiP2pManager.Channel channel, WifiP2pServiceRequest req,
            WifiP2pManager.ActionListener listener) {
        main.post(listener::onSuccess);
    }

    @Implementation
    protected void clearServiceRequests(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            main.post(listener::onSuccess);
        }
    }

    @Implementation
    protected void discoverServices(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        main.post(listener::onSuccess);
        String address = watchAddress;
        if (address != null && services != null) {
            WifiP2pDevice watch = new WifiP2pDevice();
            watch.deviceAddress = address;
            watch.deviceName = "watch";
            main.post(() -> services.onDnsSdServiceAvailable("watch", "_pairing_p2p._tcp.local.", watch));
        }
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        super.connect(channel, config, listener);
        if (config.deviceAddress == null || !config.deviceAddress.equalsIgnoreCase(watchAddress)) {
            return;
        }
        main.post(WatchGroupHost::reportGroupFormed);
    }

    /** The broadcast a phone's P2P service sends: the group formed, the watch owning it at this machine. */
    public static void reportGroupFormed() {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
    }
}
