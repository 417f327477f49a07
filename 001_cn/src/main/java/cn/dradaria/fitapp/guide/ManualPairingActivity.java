/*
 * Pairs a watch over Bluetooth in one of two modes: manual mode runs discovery and shows matching
 * devices on a radar view for the user to tap, and scan mode connects to a known address taken
 * from the launch intent or from a scanned code's query string. readLaunchInfo picks the mode in
 * initView. The first window-focus callback that has focus registers the adapter-state receiver
 * and then either starts discovery through restartScan or calls bondDevice. Discovery results flow
 * from scanReceiver into the radar, a tap calls bondDevice, and connectionObserver turns the
 * SocketUtils connection state into success handling or a retry. onActivityResult parses the
 * scanner's result and checks the uid and the cloud bound info before pairDevice. cleanupPairing
 * undoes the receivers, the observer, discovery and any pending bond.
 */
package cn.dradaria.fitapp.guide;

import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.cloud.model.DeviceInfo;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PermissionUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;

import java.util.HashSet;
import java.util.List;

/**
 * 手动连接
 *
 */

public class ManualPairingActivity extends AppBaseActivity {

    /**
     * SCAN_PAIRING connects straight to deviceAddress. MANUAL_PAIRING keeps discovery running
     * until the user taps a device. Most state callbacks branch on this value to choose between
     * rescanning and reopening the scanner.
     */
    enum PairingMode {
        /**
         * 扫码连接
         */
        SCAN_PAIRING,
        /**
         * 手动连接
         */
        MANUAL_PAIRING
    }

    /**
     * 搜索动画界面
     */
    private RelativeLayout searchRootLayout;
    /**
     * Created lazily by showLoadingDialog and reused afterwards. dismissLoadingDialog is a no-op
     * while this is null.
     */
    private ProgressDialog loadingDialog;
    /**
     * Assigned by initRadarView and shown in both modes. The searching, selected and paired states
     * are all drawn on this one view.
     */
    private BluetoothDeviceRadarView radarView;
    /**
     * Makes onWindowFocusChanged act only once. cleanupPairing resets it to false, so the next
     * focus callback registers receivers and starts pairing again.
     */
    private boolean windowFocusHandled = false;
    /**
     * The device of the current connect attempt. bondDevice and the bond receiver assign it,
     * connectionObserver saves its address on success, and cleanupPairing cancels its bond.
     */
    private BluetoothDevice pairingDevice = null;
    /**
     * Addresses already placed on the radar in the current discovery round, so a device that is
     * reported repeatedly appears only once. It is created or cleared on DISCOVERY_STARTED,
     * cleared by restartScan and set to null by cleanupPairing.
     */
    private HashSet<String> foundAddresses = null;
    private IntentFilter scanFilter = null;
    private BluetoothStateReceiver stateReceiver = null;
    private boolean connecting = false;
    private CommonAlertDialog bluetoothOffDialog = null;
    private CommonAlertDialog noDataDialog = null;
    private CommonAlertDialog noNetworkDialog = null;
    /**
     * Defaults to manual. readLaunchInfo replaces it from the launch intent, and pairDevice
     * switches it to scan mode.
     */
    private PairingMode pairingMode = PairingMode.MANUAL_PAIRING;
    /**
     * Target address for scan mode. It comes from the "device_addr" extra or from the "btaddr"
     * query parameter of a scanned code.
     */
    private String deviceAddress = null;
    /**
     * -1 means no bound info has been received yet, which makes onActivityResult query the cloud.
     * Any other value is the last is_bound from the intent or the cloud, and 0 lets a scanned
     * device pair without a MAC comparison.
     */
    private int boundStatus = -1;
    /**
     * Device id that the cloud reports for the account's watch. onActivityResult and
     * queryBoundInfo compare the scanned address against it.
     */
    private String boundMacFromCloud;

    /**
     * 云端无可恢复数据
     */
    private void showNoDataDialog() {
        // The dialog is built once and then reused. The isShowing check below keeps repeated calls
        // from showing it twice.
        if (noDataDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.no_data_to_restore));
            // This button has no action of its own.
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
            });
            noDataDialog = builder.create();
            noDataDialog.setGravity(Gravity.CENTER);
            noDataDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            noDataDialog.setCanceledOnTouchOutside(false);
        }
        if (!noDataDialog.isShowing()) {
            noDataDialog.show();
        }
    }

    private void showNoNetworkDialog() {
        if (noNetworkDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.no_network_connected));
            builder.negativeButton(getString(R.string.bt_dialog_btn_refuse), R.color.color_white_100, () -> {
            });
            // The settings button is added only when the settings package is installed. Without it
            // the dialog has only the refuse button.
            if (SystemUtils.isPackageInstalled(this, "com.android.settings")) {
                builder.positiveButton(getString(R.string.network_setting), R.color.color_white_100, () -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    // A device with no handler for ACTION_SETTINGS gets a log entry here instead
                    // of a crash.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        LogUtils.error("ManualPairingActivity", "no activity to handle intent android.provider.Settings.ACTION_SETTINGS");
                    }
                });
            }
            noNetworkDialog = builder.create();
            noNetworkDialog.setGravity(Gravity.CENTER);
            noNetworkDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            noNetworkDialog.setCanceledOnTouchOutside(false);
        }
        if (!noNetworkDialog.isShowing()) {
            noNetworkDialog.show();
        }
    }

    /**
     * 回收资源
     */
    private void cleanupPairing() {
        // Receivers are removed before cancelDiscovery, for the same reason as in onDeviceClick.
        // Otherwise the resulting DISCOVERY_FINISHED would restart scanning during cleanup.
        unregisterReceivers();
        // After this, connection state changes no longer touch the radar or relaunch scanning or
        // the scanner.
        SocketUtils.getStateLiveData().removeObserver(connectionObserver);
        BluetoothAdapter adapter = BluetoothHelper.getInstance().getAdapter();
        adapter.cancelDiscovery();
        if (pairingDevice != null) {
            // Undoes a bond that a connect attempt may have started with the chosen device.
            BluetoothHelper.getInstance().cancelBond(pairingDevice);
        }
        if (foundAddresses != null) {
            foundAddresses.clear();
            foundAddresses = null;
        }
        if (radarView != null) {
            radarView.pauseWave();
        }
        if (bluetoothOffDialog != null && bluetoothOffDialog.isShowing()) {
            bluetoothOffDialog.dismiss();
        }
        dismissLoadingDialog();
        // Lets the next window-focus callback repeat the setup in onWindowFocusChanged.
        windowFocusHandled = false;
    }

    /**
     * Each receiver field is unregistered only when non-null and is then nulled, so a repeated
     * call skips the receivers already handled. Exceptions are logged and not rethrown.
     */
    private void unregisterReceivers() {
        try {
            if (stateReceiver != null) {
                unregisterReceiver(stateReceiver);
                stateReceiver.setPendingAddress(null);
                stateReceiver = null;
            }
            if (scanReceiver != null) {
                unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
            if (bondReceiver != null) {
                unregisterReceiver(bondReceiver);
                bondReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.error("ManualPairingActivity", "onDestroy Exception : " + e.getMessage());
        }
    }


    /**
     * Reacts to the adapter turning on or off. pendingAddress holds an address scanned while
     * Bluetooth was off, so bonding can resume once the adapter is on.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {

        private String pendingAddress = null;

        public void setPendingAddress(String pendingAddress) {
            this.pendingAddress = pendingAddress;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which matches neither case and falls to default.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    // Closes the "turning on" dialog that the enable button of
                    // showBluetoothOffDialog opened.
                    dismissLoadingDialog();
                    // Manual mode restarts discovery. Scan mode bonds the pending address if there
                    // is one, and otherwise does nothing.
                    if (pairingMode == PairingMode.MANUAL_PAIRING) {
                        restartScan();
                    } else if (pendingAddress != null) {
                        bondDevice(pendingAddress);
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    if (pairingMode == PairingMode.MANUAL_PAIRING) {
                        // radarView is set in initView, before this receiver is registered on
                        // focus.
                        radarView.stopSearching();
                    }
                    // The dialog offers to enable Bluetooth again. When the adapter comes back on,
                    // the STATE_ON branch resumes pairing.
                    showBluetoothOffDialog();
                    break;
                default:
                    break;
            }
        }
    }

    //将扫描设备的url地址中参数抽取出来（实现的方法比较简单，没按标准来区分,实际工程中按需求来）
    public static String getUrlParam(String url, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        //这里“？”需要转义
        String[] urls = url.split("[?]");
        String param = "";
        if (urls.length > 1) {
            String[] paramArray = urls[1].split("#");//去掉锚点部分
            param = paramArray[0];
        }
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        String[] params = param.split("&");
        for (int i = 0; i < params.length; i++) {
            String pair = params[i];
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            String[] p = pair.split("=");
            String k = p[0];
            String v = "";
            if (p.length > 1) {
                v = p[1];
            }
            if (k.equals(key)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Both lookups are null-checked, so a layout without this action bar is left unchanged.
     */
    private void setActionBarTitle(int textId) {
        View actionbar = findViewById(R.id.actionbar);
        if (actionbar != null) {
            final TextView tv = actionbar.findViewById(R.id.tv_back);
            if (tv != null) {
                tv.setText(textId);
            }
        }
    }

    /**
     * 配对错误处理
     *
     * @param errorCode    int
     * @param errorMessage 错误信息
     */
    private void onPairError(int errorCode, String errorMessage) {
        // This can be called from a callback thread. Logging happens immediately, but the dialog
        // and toast are posted to the UI thread.
        LogUtils.error("ManualPairingActivity", "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
        runOnUiThread(() -> {
            dismissLoadingDialog();
            ToastUtils.show(ManualPairingActivity.this, errorMessage);
        });

    }

    /**
     * 设置配对目标
     *
     * @param deviceAddress String
     * @param pairingMode   PairingMode
     */
    private void setPairingTarget(String deviceAddress, PairingMode pairingMode) {
        // A null or empty address returns early and leaves both the address and the mode
        // unchanged.
        if (deviceAddress == null || deviceAddress.length() <= 0) {
            return;
        }
        this.deviceAddress = deviceAddress;
        this.pairingMode = pairingMode;
    }

    /**
     * With isFromInitView true, this only refreshes boundStatus and boundMacFromCloud and never
     * pairs or shows a dialog. With false, addr must be non-empty, and the result is either
     * pairDevice or the bound tip dialog.
     */
    private void queryBoundInfo(boolean isFromInitView, String addr) {
        if (!isFromInitView && TextUtils.isEmpty(addr)) {
            LogUtils.debug("ManualPairingActivity", "getDeviceBoundInfo addr is null ");
            return;
        }
        DeviceManager.getBoundInfo(new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                onPairError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Object object) {

                // The dialog dismissal, pairDevice and the tip dialog go through runOnUiThread. The
                // rest of this callback runs on the thread that delivered it.
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                });
                LogUtils.debug("ManualPairingActivity", "getDeviceBoundInfo : " + object);
                // A result of another type only dismisses the loading dialog. The bound fields
                // keep their values.
                if (!(object instanceof BoundDeviceData)) {
                    return;
                }
                BoundDeviceData boundDeviceData = (BoundDeviceData) object;
                DeviceInfo deviceInfo = boundDeviceData.getWatch_device();
                // boundStatus is updated before any check, even for the refresh-only call from
                // readLaunchInfo.
                boundStatus = boundDeviceData.getIs_bound();
                // With is_bound 0, a scanned device pairs without comparing its address to the
                // cloud MAC.
                if (boundStatus == 0 && !isFromInitView) {
                    LogUtils.debug("ManualPairingActivity", "boundStatus is 0 and not from InitView");
                    runOnUiThread(() -> pairDevice());
                    return;
                }

                // With no watch record, boundMacFromCloud keeps its value and nothing is shown.
                if (deviceInfo == null) {
                    LogUtils.debug("ManualPairingActivity", "watchDeviceData is null ");
                    return;
                }
                boundMacFromCloud = deviceInfo.getDevice_id();

                if (isFromInitView) {//只从网络获取信息，不做处理
                    LogUtils.debug("ManualPairingActivity", "from initView , return");
                    return;
                }
                // addr is non-empty here, because the guard at the top returns for an empty addr
                // whenever isFromInitView is false. Example: a scanned address that differs from
                // the cloud's device id leads to the bound tip dialog.
                if (addr.equals(boundMacFromCloud)) {
                    LogUtils.debug("ManualPairingActivity", "addr equals boundMacFromCloud");
                    runOnUiThread(() -> pairDevice());
                } else {
                    runOnUiThread(() -> showBoundTipDialog(getString(R.string.nubia_device_bound_tip)));
                }
            }
        });
    }

    /**
     * 网络异常处理
     *
     * @param errorCode    int
     * @param errorMessage 错误信息
     */
    private void onNetworkError(int errorCode, String errorMessage) {
        // Shows only a toast. Callers dismiss the loading dialog themselves.
        LogUtils.error("ManualPairingActivity", "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
        SystemUtils.showToast(getString(R.string.nubia_wear_user_my_network_exception));
    }

    /**
     * 手表连接观察者
     */
    private Observer<Integer> connectionObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            onStateChanged(integer);
        }

        // Only the connected and connect-failed codes are acted on. Every other state only clears
        // the connecting flag.
        public void onStateChanged(Integer state) {
            connecting = false;
            if (state == SocketUtils.SocketState.STATE_CONNECTED.code()) {
                // A connected state with no pairingDevice has no effect.
                if (pairingDevice != null) {
                    // Stores the address of the connected watch under "nubia_bonded_device_addr".
                    PreferenceUtils.putString("nubia_bonded_device_addr", pairingDevice.getAddress());
                    LogUtils.debug("ManualPairingActivity", "manager.sendAccountMsg(connected)");
                    if (radarView != null) {
                        radarView.stopSearching();
                        radarView.clearDevices();
                        radarView.showPairedState();
                    }
                    setActionBarTitle(R.string.title_watch_general_setting);
                    SyncManager.getInstance().sendCommand("connected");
                }
            } else if (state == SocketUtils.SocketState.STATE_CONNECT_FAIL.code()) {
                // Recovery mirrors the start of this screen: manual mode rescans if Bluetooth is
                // on and asks to enable it if not, and scan mode reopens the scanner. The time-out
                // toast is shown in every case.
                if (pairingMode == PairingMode.MANUAL_PAIRING) {
                    if (BluetoothHelper.getInstance().isEnabled()) {
                        restartScan();
                    } else {
                        showBluetoothOffDialog();
                    }
                } else {
                    openScanPairing();
                }
                SystemUtils.showToast(getString(R.string.connect_time_out));
            }
        }
    };

    /**
     * Places the device on the radar with a click handler. Bonding starts only when the user taps
     * it. Like restartScan, this is synchronized on the activity.
     */
    private synchronized void startPairing(BluetoothDevice device) {
        radarView.addRandomDevice(device, new BluetoothDeviceRadarView.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(BluetoothDevice device) {
                // The scan receiver is removed before discovery is cancelled. Otherwise the
                // DISCOVERY_FINISHED broadcast caused by the cancel would reach
                // restartScan and start a new scan while the chosen device is being
                // connected.
                unregisterScanReceiver();
                BluetoothHelper.getInstance().getAdapter().cancelDiscovery();

                if (radarView != null) {
                    radarView.stopSearching();
                    radarView.clearDevices();
                    radarView.setOnTouchListener(null);
                    radarView.showSelectedState();
                }
                // Bonds with the tapped device's address, not with deviceAddress.
                bondDevice(device.getAddress());
            }
        });
    }

    /**
     * The observer is attached before connect, so the state change produced by this attempt is
     * delivered. LiveData ignores a repeated observe with the same observer and owner, so repeated
     * attempts do not add observers.
     */
    private void bondDevice(String address) {
        connecting = true;
        observeConnection();
        BluetoothAdapter adapter = BluetoothHelper.getInstance().getAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        pairingDevice = adapter.getRemoteDevice(address);
        SyncManager.getInstance().connect(pairingDevice, "guidemanual");
    }

    /**
     * A new dialog is built on each call. Its button closes the whole screen through
     * cleanupAndFinish.
     */
    private void showBoundTipDialog(String tip) {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(ManualPairingActivity.this, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        builder.message(tip);
        builder.singleButton(getString(R.string.iknow),
                R.color.color_white, () -> {
                    LogUtils.debug("ManualPairingActivity", "onDialogButtonClick");
                    cleanupAndFinish();
                });
        CommonAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * While the dialog is already showing, a new tip is ignored and the old message stays.
     */
    private void showLoadingDialog(String tip) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(tip);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * The mode depends only on whether the intent carries a non-empty "device_addr". A missing
     * intent leaves manual mode.
     */
    private void readLaunchInfo() {
        Intent intent = getIntent();
        PairingMode pairingMode = PairingMode.MANUAL_PAIRING;
        if (intent != null) {
            deviceAddress = intent.getStringExtra("device_addr");
            boundStatus = intent.getIntExtra("BOUNDSTATUS", -1);
            boundMacFromCloud = intent.getStringExtra("BOUNDMACFROMCLOUD");
            LogUtils.debug("ManualPairingActivity", "collectLaunchInfo boundStatus : " + boundStatus
                    + "boundMacFromCloud : " + boundMacFromCloud);
            if (boundStatus == -1) {//出错情况下，这里重新获取
                // The cloud lookup is started in the background to fill the bound fields. It is
                // allowed with a null address because the address guard in queryBoundInfo applies
                // only when isFromInitView is false.
                queryBoundInfo(true, null);
            }
            if (deviceAddress != null && deviceAddress.length() > 0) {
                pairingMode = PairingMode.SCAN_PAIRING;
            }
        }
        this.pairingMode = pairingMode;
    }

    /**
     * Called from initView and again from pairDevice. In scan mode there is no discovery, so the
     * radar goes straight to the selected state.
     */
    private void initRadarView() {
        radarView = findViewById(R.id.bluetooth_device_radar_view);
        if (pairingMode == PairingMode.SCAN_PAIRING) {
            radarView.showSelectedState();
        }
        searchRootLayout = findViewById(R.id._root_search);
    }

    /**
     * The receiver object is created once and reused. It is registered again on each focus setup
     * after cleanupPairing has unregistered it.
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver();
        }
        registerReceiver(stateReceiver, filter);
    }

    private void observeConnection() {
        SocketUtils.getStateLiveData().observe(this, connectionObserver);
    }

    /**
     * BluetoothHelper starts discovery, and its DISCOVERY_STARTED broadcast then resets
     * foundAddresses in scanReceiver.
     */
    private void resetRadar() {
        radarView.clearDevices();
        radarView.resetToSearching();
        BluetoothHelper.getInstance().startScan();
    }

    private IntentFilter discoveryFilter;

    /**
     * The filter is built once and reused on every registration.
     */
    private void registerScanReceiver() {
        if (discoveryFilter == null) {
            discoveryFilter = new IntentFilter();
            discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        }
        registerReceiver(scanReceiver, discoveryFilter);
    }


    /**
     * Unlike unregisterReceivers, this leaves the field set. An exception from a receiver that is
     * not registered is ignored.
     */
    private void unregisterScanReceiver() {
        if (scanReceiver != null) {
            try {
                unregisterReceiver(scanReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    private void unregisterBondReceiver() {
        try {
            unregisterReceiver(bondReceiver);
        } catch (Exception e) {
            LogUtils.error("ManualPairingActivity", e.getMessage());
        }
    }

    /**
     * Feeds discovery results to the radar. DISCOVERY_FINISHED restarts discovery, so scanning
     * repeats until this receiver is removed by a device tap or by cleanupPairing.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            switch (action) {
                case BluetoothDevice.ACTION_FOUND: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        return;
                    }
                    int deviceType = device.getType();
                    String deviceAddress = device.getAddress();
                    String deviceName = device.getName();
                    // The RSSI is only logged and is not used to filter or rank devices.
                    short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);

                    LogUtils.info("ManualPairingActivity", "deviceName = " + deviceName + ",deviceType = " + deviceType);
                    LogUtils.info("ManualPairingActivity", "rssi = " + rssi);

                    // Devices without a name or address cannot be matched and are dropped.
                    if (deviceName == null || deviceAddress == null) {
                        return;
                    }

                    // Only names containing one of the three listed substrings pass. All other
                    // devices are ignored.
                    if (!(deviceName.contains("SW100") ||
                            deviceName.contains("nubia \u03b1") ||
                            deviceName.contains("nubia\u00b7\u03b1"))) {
                        break;
                    }
                    // Only classic and dual-mode devices are offered. LE-only devices are skipped.
                    if ((BluetoothDevice.DEVICE_TYPE_CLASSIC == deviceType || BluetoothDevice.DEVICE_TYPE_DUAL == deviceType)) {
                        if (foundAddresses.contains(deviceAddress)) {
                            break;
                        }
                        synchronized (this) {
                            startPairing(device);
                            foundAddresses.add(deviceAddress);
                        }
                    }
                    break;
                }
                // Each round starts with an empty radar and an empty address set.
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                    radarView.clearDevices();
                    if (foundAddresses == null) {
                        foundAddresses = new HashSet<>();
                    } else {
                        foundAddresses.clear();
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    restartScan();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * pairingRequested records whether a pairing request was seen. BOND_NONE after a request is
     * treated as a failed attempt and handled like a connect failure. BOND_NONE without a request
     * retries bondDevice with deviceAddress.
     */
    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        private boolean pairingRequested = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.info("ManualPairingActivity", "action = " + action);
            switch (action) {
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    pairingRequested = true;
                    LogUtils.debug("ManualPairingActivity", "PAIRING");
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = dev.getBondState();
                    LogUtils.info("ManualPairingActivity", "state = " + state);
                    switch (state) {
                        case BluetoothDevice.BOND_NONE:
                            LogUtils.debug("ManualPairingActivity", "BOND_NONE");
                            if (pairingRequested) {
                                radarView.stopRotateAnimation();
                                if (pairingMode == PairingMode.MANUAL_PAIRING) {
                                    if (BluetoothHelper.getInstance().isEnabled()) {
                                        restartScan();
                                    } else {
                                        showBluetoothOffDialog();
                                    }
                                } else {
                                    openScanPairing();
                                }
                            } else {
                                LogUtils.warn("ManualPairingActivity", "retry pair device");
                                bondDevice(deviceAddress);
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            LogUtils.debug("ManualPairingActivity", "BOND_BONDING");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            // Once bonded, the receiver removes itself and clears the flag, then
                            // connects the bonded device. It connects only if the helper reports
                            // at least one bonded device.
                            unregisterBondReceiver();
                            pairingRequested = false;
                            List<BluetoothDevice> bondedDevices = BluetoothHelper.getInstance().getBondedDevices();
                            if (bondedDevices.size() > 0) {
                                LogUtils.debug("ManualPairingActivity", "bondedDevices size " + bondedDevices.size());
                                pairingDevice = dev;
                                SyncManager.getInstance().connect(pairingDevice, "guidemanual");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 回收资源并关闭界面
     */
    private void cleanupAndFinish() {
        // Used by the bound tip dialog and by onActivityResult for unusable results.
        LogUtils.debug("ManualPairingActivity", "cleanupAndFinish");
        cleanupPairing();
        finish();
    }

    /**
     * Callers set deviceAddress first. setPairingTarget ignores an empty address, so the mode
     * changes only when an address is present. The title and radar are refreshed for scan mode
     * before the connect starts.
     */
    private void pairDevice() {
        LogUtils.debug("ManualPairingActivity", "pairDevice");
        setPairingTarget(deviceAddress, PairingMode.SCAN_PAIRING);
        initActionBar();
        initRadarView();
        bondDevice(deviceAddress);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Built once and reused. The enable button shows a loading dialog and asks to turn Bluetooth
     * on. BluetoothStateReceiver dismisses that loading dialog on STATE_ON.
     */
    private void showBluetoothOffDialog() {
        if (bluetoothOffDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.bt_dialog_message_enable));
            builder.negativeButton(getString(R.string.bt_dialog_btn_refuse), R.color.color_white_100,
                    () -> {
                    });
            builder.positiveButton(getString(R.string.bt_dialog_btn_enable), R.color.color_white_100,
                    () -> {
                        showLoadingDialog(getString(R.string.turnning_bluetooth));
                        BluetoothHelper.getInstance().enableWithTip();
                    });
            bluetoothOffDialog = builder.create();
            bluetoothOffDialog.setGravity(Gravity.CENTER);
            bluetoothOffDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            bluetoothOffDialog.setCanceledOnTouchOutside(false);
        }
        if (!bluetoothOffDialog.isShowing()) {
            bluetoothOffDialog.show();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * setContentView must come before the view lookups. readLaunchInfo must run before
     * initActionBar and initRadarView, because both read pairingMode.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity_manual_pairing);
        readLaunchInfo();
        initActionBar();
        initRadarView();

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    /**
     * The title text doubles as the back control. A tap runs cleanupPairing and then finishes, the
     * same steps as cleanupAndFinish without its log line.
     */
    public void initActionBar() {
        View actionbar = findViewById(R.id.actionbar);
        if (actionbar != null) {
            final TextView tv = actionbar.findViewById(R.id.tv_back);
            if (tv != null) {
                tv.setText(pairingMode == PairingMode.SCAN_PAIRING ? R.string.pairing
                        : R.string.manual_pair);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanupPairing();
                        finish();
                    }
                });
            }

        }
    }

    /**
     * Called from focus setup, failure recovery, DISCOVERY_FINISHED and STATE_ON. It re-registers
     * the scan receiver, which onDeviceClick removes, then clears the seen set and restarts
     * discovery.
     */
    public synchronized void restartScan() {

        registerScanReceiver();

        if (foundAddresses != null) {
            foundAddresses.clear();
        }
        resetRadar();
    }

    /**
     * Without camera permission this screen just finishes. Request code 1000 is the only code that
     * onActivityResult handles. REORDER_TO_FRONT brings an existing scanner activity forward
     * instead of stacking a new one.
     */
    public void openScanPairing() {
        final boolean networkable = PermissionUtils.checkPermission(this, "android.permission.CAMERA");
        LogUtils.debug("ManualPairingActivity", "scanWatch has camera permission : " + networkable);
        if (!networkable) {
            finish();
            return;
        }
        final Intent scanIntent = new Intent(this, ScanPairingActivity.class);
        scanIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(scanIntent, 1000);
    }

    public void goToSettingsPage(View ignoredView) {
        startActivity(new Intent(this, WatchGeneralSettingsActivity.class));
    }

    /**
     * With no active network, only the dialog is shown and no request is made.
     */
    public void goToSyncDataPage(View ignored) {
        if (SystemUtils.hasActiveNetwork()) {
            getAccountFromCloud();
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * The loading dialog stays up until the callback arrives. SyncDataActivity opens only when
     * birthday, weight and height are all non-blank; gender and wear hand are passed without
     * checks. A result that is not a UserProfile is reported as network error 4.
     */
    public void getAccountFromCloud() {
        LogUtils.debug("ManualPairingActivity", "enter getAccountFromCloud()");
        showLoadingDialog(getString(R.string.nubia_loading_connect_to_the_server));
        UserCenterMgr.getAccountInfoFromCloud(new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                });
                onNetworkError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Object object) {
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                });
                if (object instanceof UserProfile) {
                    UserProfile userProfile = (UserProfile) object;
                    String birthday = userProfile.getBirthday();
                    String weight = userProfile.getWeight();
                    String height = userProfile.getHeight();
                    int gender = userProfile.getGender();
                    int wearHand = userProfile.getWear_hand();
                    //如果获取到的从服务器获取到的云数据为空
                    if (SystemUtils.isNotBlank(birthday) && SystemUtils.isNotBlank(weight)
                            && SystemUtils.isNotBlank(height)) {
                        final Intent intent = new Intent(ManualPairingActivity.this, SyncDataActivity.class);
                        intent.putExtra("birthday", birthday);
                        intent.putExtra("weight", weight);
                        intent.putExtra("height", height);
                        intent.putExtra("gender", gender);
                        intent.putExtra("wearHand", wearHand);
                        startActivity(intent);
                    } else {
                        runOnUiThread(() -> showNoDataDialog());
                    }
                } else {
                    // Unlike the error path, no loading dialog is dismissed here, because that was
                    // already done above.
                    onNetworkError(4, "");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("ManualPairingActivity", "onActivityResult requestCode : " + requestCode + " ; resultCode : " + resultCode);
        // Only request code 1000, which openScanPairing starts, is handled. Any other result
        // cleans up and closes this screen, as does a result without data or extras.
        if (requestCode != 1000) {
            cleanupAndFinish();
            return;
        }
        if (data == null) {
            LogUtils.debug("ManualPairingActivity", "onActivityResult intent is null , return");
            cleanupAndFinish();
            return;
        }
        if (data.getExtras() == null) {
            LogUtils.debug("ManualPairingActivity", "onActivityResult intent.getExtras() is null , return");
            cleanupAndFinish();
            return;
        }
        // Example: a code with "btaddr" set and no "uid" takes the new-device path below.
        final String urlFromQr = data.getExtras().getString("ZXING_RESULT");
        LogUtils.debug("ManualPairingActivity", "Scanned: " + urlFromQr);
        String address = getUrlParam(urlFromQr, "btaddr");
        String uid = getUrlParam(urlFromQr, "uid");
        String version = getUrlParam(urlFromQr, "version");
        LogUtils.debug("ManualPairingActivity", "version: " + version);
        // The version is stored before the address check, so it is saved even for a code without
        // an address, and a null version is stored as is.
        PreferenceUtils.putString("WEARABLE_PRODUCT_MODEL_KEY", version);
        // An empty address only logs, and this screen stays open.
        if (TextUtils.isEmpty(address)) {
            LogUtils.error("ManualPairingActivity", "address is empty");
            return;
        }

        final boolean enabled = BluetoothHelper.getInstance().isEnabled();
        if (!enabled) {
            LogUtils.error("ManualPairingActivity", "showBlueToothOffDialog");
            // stateReceiver exists only after focus setup. Without it, the scanned address is not
            // kept for when Bluetooth comes on.
            if (stateReceiver != null) {
                stateReceiver.setPendingAddress(address);
            }
            showBluetoothOffDialog();
            return;
        }
        // Set before every branch below, so pairDevice and queryBoundInfo both target the scanned
        // address.
        deviceAddress = address;
        if (TextUtils.isEmpty(uid)) {
            LogUtils.debug("ManualPairingActivity", "new devices goToPairingPage");
            pairDevice();
            return;
        }

        //如果扫码时，发现该设备已被绑定，并且绑定用户不是该用户，弹框提醒该效果已被绑定
        if (!uid.equals(UserCenterMgr.getUserId())) {
            LogUtils.debug("ManualPairingActivity", "uid different , showDeviceBoundAlert");
            showBoundTipDialog(getString(R.string.nubia_device_bound_tip));
            return;
        }

        //手表未被绑定过，直接进入下一个界面
        if (boundStatus == 0) {
            LogUtils.debug("ManualPairingActivity", "boundStatus is 0 ,goToPairingPage");
            pairDevice();
            return;
        }

        //匹配成功后直接进入下一个界面
        if (address.equals(boundMacFromCloud)) {

            LogUtils.debug("ManualPairingActivity", "addr is equals goToPairingPage");
            pairDevice();
            return;
        }
        //尚未获取到绑定信息，需去服务器获取
        if (-1 == boundStatus) {
            showLoadingDialog(getString(R.string.nubia_loading_please_wait));
            LogUtils.debug("ManualPairingActivity", "not have bound info FromCloud");
            queryBoundInfo(false, address);
        } else {
            LogUtils.error("ManualPairingActivity", "user bound other device mac , showDeviceBoundAlert");
            showBoundTipDialog(getString(R.string.nubia_device_bound_tip));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanupPairing();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is set before hasFocus is checked, so a first callback without focus also uses
        // up the single run.
        if (windowFocusHandled) {
            return;
        }
        windowFocusHandled = true;
        if (hasFocus) {
            registerStateReceiver();
            if (pairingMode == PairingMode.MANUAL_PAIRING) {
                if (BluetoothHelper.getInstance().isEnabled()) {
                    restartScan();
                } else {
                    showBluetoothOffDialog();
                }
            } else if (pairingMode == PairingMode.SCAN_PAIRING) {
                // With Bluetooth on, scan mode connects directly to the launch address. With it
                // off, scan mode opens the scanner instead of the enable dialog.
                if (BluetoothHelper.getInstance().isEnabled()) {
                    bondDevice(deviceAddress);
                } else {
                    openScanPairing();
                }
            }
        }
    }
}
