/*
 * Sets up Wi-Fi Direct. init turns Wi-Fi on if it is off, obtains the WifiP2pManager and a Channel
 * bound to the main looper, and registers a receiver that passes P2P state changes to the
 * callback. getManager and getChannel return null until init has run, and both stay null on a
 * device without P2P. stop unregisters the receiver, and each call to init registers a new one.
 */
package cn.dradaria.fitapp.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import cn.dradaria.fitapp.utils.LogUtils;

public class WifiBase implements WifiP2pManager.ChannelListener {
    private WifiP2pManager p2pManager = null;
    private WifiP2pManager.Channel channel = null;
    private Context context;
    private P2pStateReceiver stateReceiver;
    private WifiDirectCallback callback;

    public interface WifiDirectCallback {
        void onConnectResult(boolean success);

        void onWifiStateChanged(int state);

        void onConnectionInfoAvailable(WifiP2pInfo info);

        void gotService(P2pServiceInfo serviceInfo);

        void debug(String tag, String msg);
    }

    WifiBase(Context context, WifiDirectCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns false only when the P2P service is unavailable. The receiver is registered in both
     * cases, so stop must still be called.
     */
    public boolean init() {
        boolean ok = true;

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null && !wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
        }

        p2pManager = (WifiP2pManager)context.getSystemService(android.content.Context.WIFI_P2P_SERVICE);
        if (p2pManager == null) {
            LogUtils.debug("WifiBase", "This device does not support Wi-Fi Direct");
            ok = false;
        } else {
            // This object is the ChannelListener, and onChannelDisconnected is empty, so a lost
            // channel is not re-initialized.
            channel = p2pManager.initialize(context, context.getMainLooper(), this);
        }

        stateReceiver = new P2pStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        // System broadcasts of P2P state changes reach this receiver.
        context.registerReceiver(stateReceiver, filter);

        return ok;
    }

    public void stop() {
        if (stateReceiver != null) {
            // Clearing the field makes a repeated stop a no-op.
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    public WifiP2pManager.Channel getChannel() {
        return channel;
    }

    public WifiP2pManager getManager() {
        return p2pManager;
    }

    @Override
    public void onChannelDisconnected() {
    }

    private class P2pStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(intent.getAction())){
                // A missing extra reads as -1 and is still forwarded to the callback.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (callback != null) {
                    callback.onWifiStateChanged(state);
                }
            }
        }
    }
}
