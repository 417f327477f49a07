/*
 * Tracks the watch connection state as an integer in a static LiveData and starts connection
 * attempts. setState publishes the code and dispatches event 2 with it. It also drives
 * ReconnectManager: connected stops reconnecting, and fail or disconnect starts it.
 * establishConnection checks Bluetooth and the bonded flag, then posts a debounced connectRunnable
 * for idle states. That runnable checks login and the stored address, then finds or pairs the
 * bonded device and hands it to SyncManager.connect. Before init creates the LiveData, getState
 * returns 0 and setState only logs and dispatches.
 */
package cn.dradaria.fitapp.sync;

import android.arch.lifecycle.MutableLiveData;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.util.List;

/**
 * some utilities of socket
 */
public class SocketUtils {

    /**
     * code is the value stored in the LiveData; summary is a string resource, shared by every
     * state that is not connecting or connected.
     */
    public enum SocketState {
        STATE_NONE(0, R.string.home_frag_status_unconnect),
        STATE_LISTEN(1, R.string.home_frag_status_unconnect),
        STATE_CONNECTING(2, R.string.home_frag_status_connecting),
        STATE_CONNECTED(3, R.string.home_frag_status_connected),
        STATE_CONNECT_FAIL(4, R.string.home_frag_status_unconnect), // when connect fail, show unconnect status.
        STATE_DISCONNECT(5, R.string.home_frag_status_unconnect);
        private final int code;
        private final int summary;

        SocketState(int code, int summary) {
            this.code = code;
            this.summary = summary;
        }

        public int code() {
            return this.code;
        }

        public int summary() {
            return this.summary;
        }
    }

    /**
     * Fetched by the first setState call, which therefore does not start or stop reconnecting. For
     * example, init's setState(0) fetches the manager, and a later setState(5) calls
     * startReconnect.
     */
    private static ReconnectManager reconnectManager;
    /**
     * Read when connectRunnable fires, so within the 1 s delay the last caller's source wins.
     */
    private static String lastSource;
    // integer livedata, used to save socket state.
    private static MutableLiveData<Integer> stateLiveData;

    public synchronized static int getState() {
        // Off the main thread, setState posts the value, so this can return the previous code
        // until the main looper applies it.
        return stateLiveData != null ? stateLiveData.getValue() : 0;
    }

    public synchronized static void setState(int state) {
        if (stateLiveData != null) {
            if (isMainThread()) {
                stateLiveData.setValue(state);
            } else {
                stateLiveData.postValue(state);
            }
        }
        LogUtils.info("SocketUtils", "socket state change to " + state);
        // start auto connect
        if (reconnectManager != null) {
            // NONE, LISTEN and CONNECTING leave reconnecting as it is.
            if (SocketState.STATE_CONNECTED.code() == state) {
                reconnectManager.stopReconnect();
            } else if (SocketState.STATE_CONNECT_FAIL.code() == state || SocketState.STATE_DISCONNECT.code() == state) {
                reconnectManager.startReconnect();
            }
        }
        else {
            reconnectManager = ReconnectManager.getInstance();
        }
        EventCenter.dispatchEvent(2, state);
    }


    public synchronized static void establishConnection(String source) {
        LogUtils.info("SocketUtils", "establishConnection from " + source + ",status=" + getState());
        // With Bluetooth off, the fail state goes to setState, which then calls startReconnect
        // once the manager is fetched.
        if (!BluetoothHelper.getInstance().isEnabled()) {
            LogUtils.error("SocketUtils", "establishConnection bluetooth is not able:" + source);
            setState(SocketState.STATE_CONNECT_FAIL.code);
            return;
        }
        if (!PreferenceUtils.getBoolean("nubia_guide_bonded", false)) {
            LogUtils.info("SocketUtils", "NUBIA_GUIDE_BONDED false ");
            setState(SocketState.STATE_NONE.code());
            return;
        }

        // Only idle states start a connect, so an attempt that is connecting or connected is not
        // restarted. Removing and reposting the runnable merges calls made within 1 s into a
        // single connect.
        if (getState() == SocketState.STATE_NONE.code() || getState() == SocketState.STATE_DISCONNECT.code()|| getState() == SocketState.STATE_CONNECT_FAIL.code()) {
            // do connect
            lastSource = source;
            FitAppApplication.removeCallbacks(connectRunnable);
            FitAppApplication.postDelayed(connectRunnable, 1000);
        }
    }

    private static Runnable connectRunnable = new Runnable() {

        @Override
        public void run() {
            connectDevice(lastSource);
        }
    };

    public static MutableLiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }

    public static void onDisconnected(int index) {
        // index is only logged.
        setState(SocketState.STATE_DISCONNECT.code());
        LogUtils.error("SocketUtils", "disconnected" + "," + "reason" + index);
    }

    static void connectDevice(String source) {
        connectWatch(source);
    }

    public static void init() {
        stateLiveData = new MutableLiveData<>();
        SocketUtils.setState(SocketState.STATE_NONE.code());
    }

    private static void connectWatch(String source) {
        connectWatchInner(source);
    }

    public static int getStateText() {
        // Maps any code other than LISTEN, CONNECTING or CONNECTED (including 0 before init) to
        // the unconnected text.
        int state = SocketUtils.getState();
        int txt = R.string.unconnect;
        if (SocketState.STATE_LISTEN.code() == state) {
            txt = R.string.listen;
        } else if (SocketState.STATE_CONNECTING.code() == state) {
            txt = R.string.connecting;
        } else if (SocketState.STATE_CONNECTED.code() == state) {
            txt = R.string.connected;
        }
        return txt;
    }

    private static BluetoothDevice findDevice(String addr) {
        // Matches the address case-insensitively among system-bonded devices; returns null when
        // none matches.
        BluetoothDevice device = null;
        List<BluetoothDevice> dList = BluetoothHelper.getInstance().getBondedDevices();
        for (BluetoothDevice d : dList) {
            if (d.getAddress().equalsIgnoreCase(addr)) {
                device = d;
                break;
            }
        }
        return device;
    }

    // when connect fail, change state to fail.
    public static void onConnectFail() {
        setState(SocketState.STATE_CONNECT_FAIL.code);
        LogUtils.error("SocketUtils", "connectFail");
    }

    private static void connectWatchInner(String source) {
        // Returns without changing state when not logged in, so no failure reaches
        // ReconnectManager from here.
        if (!UserCenterMgr.isLogin()) {
            LogUtils.debug("SocketUtils", "connectWatch not Login");
            return;
        }
        String addr = getBondedAddress();
        if (!SystemUtils.isNotBlank(addr)) {
            // no bonded address.
            showNoPairToast();
            return;
        }
        BluetoothDevice device = findDevice(addr);
        if (device == null) {
            // system settings cannot find this device, try to pair it.
            BluetoothHelper helper = BluetoothHelper.getInstance();
            helper.setContext(FitAppApplication.getInstance());
            helper.pair(addr, dv -> SyncManager.getInstance().connect(dv, source));
        } else {
            SyncManager.getInstance().connect(device, source);
        }
    }

    public static String getBondedAddress() {
        // Returns "" when nothing is stored, and the clear-address handler also writes "".
        return PreferenceUtils.getString("nubia_bonded_device_addr", "");
    }

    public static void turnOn() {
        establishConnection("bluetoothTurnOn");
    }

    public static void broadcastBluetoothOff() {
        // Sent through LocalBroadcastManager, so only receivers inside this app process get it.
        Intent intent = new Intent("NUBIA_BLUETOOTH_OFF");
        LocalBroadcastManager.getInstance(FitAppApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static BluetoothDevice findWatch() {
        // Returns the first bonded device whose name contains one of the listed fragments; devices
        // without a name are skipped, and null is returned after logging when none matches.
        List<BluetoothDevice> list = BluetoothHelper.getInstance().getBondedDevices();
        BluetoothDevice device = null;
        for (BluetoothDevice d : list) {
            String name = d.getName();
            if (name != null) {
                // notice, we have different devices' names. do consider them.
                if (name.contains("SW100") || name.contains("nubia α") || name.contains("nubia·α")) {
                    device = d;
                    break;
                }
            }
        }
        if (device == null && list.size() > 0) {
            LogUtils.error("SocketUtils", "no watch bonded devices:" + list.get(0).getName());
        } else if (device == null) {
            LogUtils.error("SocketUtils", "no bonded devices");
        }
        return device;
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void showNoPairToast() {
        // Shows the toast only while the bonded flag is set and then clears the flag. Later calls
        // stay silent, and establishConnection then sets STATE_NONE until the flag is set again.
        if (PreferenceUtils.getBoolean("nubia_guide_bonded", false)) {
            PreferenceUtils.putBoolean("nubia_guide_bonded", false);
            Toast.makeText(FitAppApplication.getInstance(), R.string.no_pair_device_find, Toast.LENGTH_LONG).show();
        }
    }

}
