package cn.dradaria.fitapp.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Joins the watch's Wi-Fi Direct group: connect() asks the P2P service to connect to the address
 * and reports the request's outcome through onConnectResult; once the system broadcasts that the
 * group is formed, its connection info goes to onConnectionInfoAvailable.
 */
public class WifiConnection {
    private final Context context;
    private final WifiP2pManager p2pManager;
    private final WifiP2pManager.Channel channel;
    private final WifiBase.WifiDirectCallback callback;
    private BroadcastReceiver receiver;

    public WifiConnection(Context context, WifiP2pManager manager, WifiP2pManager.Channel channel,
            WifiBase.WifiDirectCallback callback) {
        this.context = context;
        this.p2pManager = manager;
        this.channel = channel;
        this.callback = callback;
    }

    public void start() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                if (networkInfo != null && networkInfo.isConnected() && info != null) {
                    callback.onConnectionInfoAvailable(info);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    public void connect(String deviceAddress) {
        if (p2pManager == null) {
            callback.onConnectResult(false);
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        p2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                callback.onConnectResult(true);
            }

            @Override
            public void onFailure(int reason) {
                callback.debug("WifiConnection", "connect failed, reason = " + reason);
                callback.onConnectResult(false);
            }
        });
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (p2pManager != null) {
            p2pManager.removeGroup(channel, null);
        }
    }
}
