/*
 * Tracks the phone's connectivity toward a paired watch and publishes it as a stream of
 * ConnectionState values. start() first writes states for the current hotspot, Bluetooth, Wi-Fi
 * and airplane-mode conditions, then registers broadcast receivers and a socket-state observer
 * that keep writing states; onCleared removes them again. Separately, startConnectTimer polls once
 * a second, turning on Bluetooth and Wi-Fi and opening the Bluetooth link to the stored device,
 * and reports one outcome to a StateListener on the main thread. The timer, its task and the retry
 * budget are shared fields changed only under the synchronized start and stop methods.
 */
package cn.dradaria.fitapp.home;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SyncTaskForwarder;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionViewModel extends AndroidViewModel {

    private final static String tag = "ConnectionViewModel";

    public final MusicLiveData<ConnectionState> state = new MusicLiveData<>();

    private BroadcastReceiver wifiReceiver = null;

    private final Application app;
    private final StateRepository repository;

    /**
     * Filled by the repository subscription made in observeConnected.
     */
    private final SingleLiveEvent<Boolean> connectedState = new SingleLiveEvent<>();

    private boolean wifiConnected = false;
    private boolean bluetoothConnected = false;
    /**
     * Connection attempts left for the polling task; stopConnectTimer restores it to 3.
     */
    private int retryCount = 3;

    private Timer connectTimer = null;
    private TimerTask connectTask = null;

    private SyncTaskForwarder deviceSubscription;

    private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing "state" extra reads as false and is reported as airplane mode
                // disabled.
                boolean state = extras.getBoolean("state");

                if (state) {
                    ConnectionViewModel.this.state.setValue(ConnectionState.PHONE_AIR_PLANE_MODE_ENABLED);
                } else {
                    ConnectionViewModel.this.state.setValue(ConnectionState.PHONE_AIR_PLANE_MODE_DISABLED);
                }
            }
        }
    };

    private BroadcastReceiver apReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and, like every code other than the two handled, is
            // ignored.
            int wifiApState = intent.getIntExtra("wifi_state", 0);
            switch (wifiApState) {
                case 11:// ap未启用
                    state.setValue(ConnectionState.PHONE_WIFI_AP_DISABLED);
                    break;
                case 13:// ap启用
                    state.setValue(ConnectionState.PHONE_WIFI_AP_ENABLED);
                    break;
                default:
                    break;
            }
        }
    };

    private void registerWifiReceiver(Context context) {
        // wifi connect state
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Guards against a null action before comparing it.
                if (SystemUtils.isNotBlank(action) && action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    // A missing extra counts as disabled; the transitional enabling and disabling
                    // states are ignored.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    switch (state) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            ConnectionViewModel.this.state.setValue(ConnectionState.PHONE_WIFI_DISCONNECTED);
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            ConnectionViewModel.this.state.setValue(ConnectionState.PHONE_WIFI_CONNECTED);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // Registered on the given context but unregistered through app; start() passes app, so the
        // two match.
        context.registerReceiver(wifiReceiver, wifiFilter);
    }

    private void registerAirplaneReceiver(Context context) {
        IntentFilter airplaneFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        context.registerReceiver(airplaneReceiver, airplaneFilter);
    }

    private void registerApReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        context.registerReceiver(apReceiver, intentFilter);
    }

    private void unregisterWifiReceiver() {
        // This receiver only exists after start(); the other two exist from construction, so
        // unregistering them before start() throws IllegalArgumentException, which is caught and
        // logged.
        if (wifiReceiver != null) {
            try {
                app.unregisterReceiver(wifiReceiver);
            } catch (Exception ex) {
                LogUtils.error(tag, ex.getMessage());
            }
        }
    }

    private void unregisterAirplaneReceiver() {
        try {
            app.unregisterReceiver(airplaneReceiver);
        } catch (Exception ex) {
            LogUtils.error(tag, ex.getMessage());
        }
    }

    private void unregisterApReceiver() {
        try {
            app.unregisterReceiver(apReceiver);
        } catch (Exception ex) {
            LogUtils.error(tag, ex.getMessage());
        }
    }

    private void observeSocket() {
        SocketUtils.getStateLiveData().observeForever(socketObserver);
    }

    private void stopObservingSocket() {
        SocketUtils.getStateLiveData().removeObserver(socketObserver);
    }

    /**
     * Does nothing; it is added and removed together with the repository subscription.
     */
    private Observer<Boolean> connectedObserver = status -> {
    };

    private void observeConnected() {
        connectedState.observeForever(connectedObserver);
        // The returned forwarder is the handle stopObservingConnected needs to unregister the
        // task.
        this.deviceSubscription = repository.observeWifiState(connectedState);
    }

    private void stopObservingConnected() {
        if (deviceSubscription != null) {
            repository.unregisterTask(deviceSubscription);
        }
        connectedState.removeObserver(connectedObserver);
    }

    private Observer<Integer> socketObserver = status -> {
        // The integer is an ordinal of SocketState; null is treated as STATE_NONE.
        SocketUtils.SocketState socketState = status != null ? SocketUtils.SocketState.values()[status] : SocketUtils.SocketState.STATE_NONE;
        LogUtils.info(tag, "observe socket status Change, status : " + socketState);
        boolean enabled = BluetoothHelper.getInstance().isEnabled();
        switch (socketState) {
            case STATE_CONNECTED:
                // Two values are written in turn, so observers see the phone and then the watch
                // side reported as connected.
                state.setValue(ConnectionState.PHONE_BLUETOOTH_CONNECTED);
                state.setValue(ConnectionState.WATCH_BLUETOOTH_CONNECTED);
                break;
            case STATE_CONNECT_FAIL:
            case STATE_DISCONNECT:
            case STATE_NONE:
                // With phone Bluetooth on, the lost link is reported as the watch being
                // disconnected, otherwise as the phone's Bluetooth being off.
                state.setValue(enabled ? ConnectionState.WATCH_BLUETOOTH_DISCONNECTED : ConnectionState.PHONE_BLUETOOTH_DISCONNECTED);
                break;
            default:
                break;
        }
    };

    private void requestBluetoothConnect() {
        String address = getBondedDeviceAddress();
        // With no stored address (empty default) no connection is attempted.
        if (!StringUtil.isNullOrEmpty(address)) {
            BluetoothDevice bluetoothDevice = BluetoothHelper.getInstance().getAdapter().getRemoteDevice(address);
            if (bluetoothDevice != null) {
                SyncManager.getInstance().connect(bluetoothDevice, "share");
            }
        }
    }

    private void reconnectBluetooth() {
        BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
        // Only turns the adapter on; the connection itself is requested on a later tick through
        // requestBluetoothConnect.
        if (!bluetoothHelper.isEnabled()) {
            bluetoothHelper.enableSilently();
        }
    }

    private static String getBondedDeviceAddress() {
        return PreferenceUtils.getString("nubia_bonded_device_addr", "");
    }

    public enum ConnectionState {
        PHONE_WIFI_CONNECTED,
        PHONE_WIFI_DISCONNECTED,
        PHONE_BLUETOOTH_CONNECTED,
        PHONE_BLUETOOTH_DISCONNECTED,
        WIFI_DIRECT_CONNECTED,
        WIFI_DIRECT_DISCONNECTED,
        PHONE_WIFI_AP_ENABLED,
        PHONE_WIFI_AP_DISABLED,
        PHONE_AIR_PLANE_MODE_ENABLED,
        PHONE_AIR_PLANE_MODE_DISABLED,
        WATCH_WIFI_CONNECTED,
        WATCH_WIFI_DISCONNECTED,
        WATCH_BLUETOOTH_CONNECTED,
        WATCH_BLUETOOTH_DISCONNECTED
    }

    public ConnectionViewModel(Application app, StateRepository repository) {
        super(app);
        this.app = app;
        this.repository = repository;
    }

    public interface StateListener {
        void onStateChanged(ConnectionViewModel.ConnectionState state);

        void onReady();
    }

    /**
     * A call while a timer already exists returns without scheduling, keeping the first caller's
     * listener.
     */
    public synchronized void startConnectTimer(final ConnectionViewModel.StateListener listener) {
        if (connectTimer == null) {
            LogUtils.info(tag, "new connect timer");
            connectTimer = new Timer();
        } else {
            return;
        }
        if (connectTask == null) {
            LogUtils.info(tag, "new connect timer task");
            connectTask = new TimerTask() {
                @Override
                public void run() {
                    // Hotspot is checked before airplane mode; either ends polling and is reported
                    // without trying to connect.
                    if (MediaPathUtils.isHotspotEnabled(app)) {
                        stopConnectTimer();
                        // run() executes on the Timer's background thread, so listener callbacks
                        // are posted through FitAppApplication.
                        FitAppApplication.post(() -> listener.onStateChanged(ConnectionState.PHONE_WIFI_AP_ENABLED));
                    } else if (SystemUtils.isAirplaneModeOn(app)) {
                        stopConnectTimer();
                        FitAppApplication.post(() -> listener.onStateChanged(ConnectionState.PHONE_AIR_PLANE_MODE_ENABLED));
                    } else {
                        // bluetooth check
                        bluetoothConnected = BluetoothHelper.getInstance().isEnabled();
                        if (!bluetoothConnected) {
                            reconnectBluetooth();
                        }

                        wifiConnected = SystemUtils.isWifiEnabled(app);
                        if (!wifiConnected) {
                            // If Wi-Fi cannot be enabled, polling stops and Wi-Fi disconnected is
                            // reported.
                            boolean result = SystemUtils.enableWifi(app);
                            if (!result) {
                                stopConnectTimer();
                                FitAppApplication.post(() -> listener.onStateChanged(ConnectionState.PHONE_WIFI_DISCONNECTED));
                                return;
                            }
                        }

                        // Post-decrement gives three requests: with retryCount 3, ticks one to
                        // three see 3, 2 and 1 and call requestBluetoothConnect, and the fourth
                        // failing tick sees 0 and reports the watch disconnected, about three
                        // seconds after starting.
                        if (bluetoothConnected && SocketUtils.getState() != 3) {
                            if (retryCount-- > 0) {
                                requestBluetoothConnect();
                            } else {
                                stopConnectTimer();
                                FitAppApplication.post(() -> listener.onStateChanged(ConnectionState.WATCH_BLUETOOTH_DISCONNECTED));
                                return;
                            }
                        }
                        // wifiConnected holds the state sampled before enableWifi, so after Wi-Fi
                        // is switched on here readiness is only reported on a later tick, 500 ms
                        // after polling stops.
                        if (bluetoothConnected && wifiConnected && SocketUtils.getState() == 3) {
                            stopConnectTimer();
                            FitAppApplication.postDelayed(listener::onReady, 500);
                        }
                    }
                }
            };
        }
        if (connectTimer != null) {
            LogUtils.info(tag, "connect timer schedule");
            // First run immediately, then every 1000 ms.
            connectTimer.schedule(connectTask, 0, 1000);
        }
    }

    public MusicLiveData<ConnectionState> getState() {
        return state;
    }

    /**
     * Also called from inside the task on the timer thread; synchronized so it cannot interleave
     * with startConnectTimer.
     */
    public synchronized void stopConnectTimer() {
        LogUtils.info(tag, "stop connect timer");
        if (connectTimer != null) {
            // Cancelling a Timer from its own task is allowed; the run in progress still finishes.
            connectTimer.cancel();
            connectTimer = null;
        }
        if (connectTask != null) {
            connectTask.cancel();
            connectTask = null;
        }
        retryCount = 3;
    }

    @Override
    protected void onCleared() {
        unregisterWifiReceiver();
        unregisterAirplaneReceiver();
        unregisterApReceiver();
        stopObservingSocket();
        stopObservingConnected();
        stopConnectTimer();
        super.onCleared();
    }

    public void start() {
        // When several conditions hold, each is written in this order, so airplane mode is the
        // last value written.
        if (MediaPathUtils.isHotspotEnabled(app)) {
            state.setValue(ConnectionState.PHONE_WIFI_AP_ENABLED);
        }

        if (!BluetoothHelper.getInstance().isEnabled()) {
            state.setValue(ConnectionState.PHONE_BLUETOOTH_DISCONNECTED);
        }

        if (!SystemUtils.isWifiEnabled(app)) {
            state.setValue(ConnectionState.PHONE_WIFI_DISCONNECTED);
        }

        if (SystemUtils.isAirplaneModeOn(app)) {
            state.setValue(ConnectionState.PHONE_AIR_PLANE_MODE_ENABLED);
        }

        // Live updates begin only after the snapshot above has been written.
        registerWifiReceiver(app);
        registerAirplaneReceiver(app);
        observeSocket();
        registerApReceiver(app);
        observeConnected();
    }
}
