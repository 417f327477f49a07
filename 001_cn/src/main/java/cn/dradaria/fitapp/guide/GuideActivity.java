/*
 * Runs the first-run pairing guide. A user whose preference flag marks a watch as bonded goes
 * straight to HomeActivity; anyone else sees the guide screen while a cloud query fills
 * boundStatus and boundMac. Tapping start checks camera permission and launches
 * ScanPairingActivity. Its QR result is parsed by getUrlParameter and run through a chain of
 * checks in onActivityResult, which ends in ManualPairingActivity, a bound-device warning, a
 * Bluetooth prompt or a second cloud query. The Bluetooth prompt can register a state receiver
 * that opens pairing once the adapter reports on, and a logout dialog clears the account and
 * returns to LoginHomeActivity.
 */
package cn.dradaria.fitapp.guide;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.cloud.model.DeviceInfo;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PermissionUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

public class GuideActivity extends AppBaseActivity {

    /**
     * Starts HomeActivity; if that activity cannot be found, the exception is caught and only its
     * stack trace is printed.
     */
    public void goToHome() {
        try {
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes this guide and anything beneath it, so Back from
            // home does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Hands the address and the current cloud state to ManualPairingActivity; before the first
     * successful query, the extras carry -1 and null.
     */
    public void openManualPairing(String addr) {
        try {
            Intent intent = new Intent(this, ManualPairingActivity.class);
            intent.putExtra("BOUNDSTATUS", boundStatus);
            intent.putExtra("BOUNDMACFROMCLOUD", boundMac);
            intent.putExtra("device_addr", addr);
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference flag is read first; when it is true the activity jumps home and returns
     * before setContentView, so no guide view is inflated and no cloud query is made.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        boolean bonded = PreferenceUtils
                .getBoolean("nubia_guide_bonded", false);
        if (bonded) {
            goToHome();
            return;
        }
        setContentView(R.layout.guide_activity);
        ImageView iv_guide = findViewById(R.id.iv_guide);
        TextView logout = findViewById(R.id.guide_logout);
        iv_guide.setBackground(getDrawable(R.drawable.nubia_guide));
        logout.setVisibility(View.VISIBLE);
        // Device sync starts first, then the bound-state query runs with isFromInitView true,
        // which only records boundStatus and boundMac for a later scan.
        startDeviceSync();
        queryDeviceBoundInfo(true, null);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    /**
     * Device id of the watch the cloud lists for this user; null until a reply carries watch data,
     * and left unchanged when a later reply has none.
     */
    private String boundMac;
    /**
     * Cloud is_bound value, -1 until a query succeeds; onActivityResult reads 0 as free to pair
     * and -1 as a reason to query again before deciding.
     */
    private int boundStatus = -1;

    /**
     * Returns the value of key from the query part of url, or null when key is empty, there is no
     * query, or no pair has that name. Example: "x?btaddr=AA&uid=7#top" gives params
     * "btaddr=AA&uid=7", and key "uid" returns "7".
     */
    public static String getUrlParameter(String url, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String params = "";
        String[] urlParts = url.split("[?]");
        if (urlParts.length > 1) {
            // Only the text between the first and second '?' is used, and any '#' fragment after
            // it is dropped.
            params = urlParts[1].split("#")[0];
        }

        if (TextUtils.isEmpty(params)) {
            return null;
        }

        String[] pairs = params.split("&");
        String value = null;
        for (String pair : pairs) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            // A matching pair without '=', such as "uid", yields an empty string rather than null.
            value = "";
            // Only the piece after the first '=' is kept, so "a=b=c" gives "b" for key "a".
            String[] nameValue = pair.split("=");
            String name = nameValue[0];
            if (nameValue.length > 1) {
                value = nameValue[1];
            }
            // The first pair with a matching name wins; later duplicates are never read.
            if (name.equals(key)) {
                return value;
            }
        }
        return null;
    }

    public void openScanPairing() {
        Intent intent = new Intent(this, ScanPairingActivity.class);
        LogUtils.debug("GuideActivity", "scan : " + boundStatus + "boundMacFromCloud : " + boundMac);
        intent.putExtra("BOUNDSTATUS", boundStatus);
        intent.putExtra("BOUNDMACFROMCLOUD", boundMac);
        // Request code 1000 is the one case handled in onActivityResult.
        this.startActivityForResult(intent, 1000);
    }

    /**
     * The View argument is unused; this only opens the confirmation dialog.
     */
    public void logout(View v) {
        LogUtils.error("GuideActivity", "logout");
        showLogoutDialog();
    }

    /**
     * Only request 1000 is handled. The scanned text meets each rule in order, and the first that
     * applies decides: no address, Bluetooth off, no uid (new device), uid of another account,
     * cloud status 0, address equal to the bound watch, status still unknown, and finally a
     * different watch already bound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("GuideActivity",
                "onActivityResult requestCode : " + requestCode + " ; resultCode : " + resultCode);
        switch (requestCode) {
            case 1000:
                if (data == null) {
                    LogUtils.debug("GuideActivity", "onActivityResult intent is null , return");
                    return;
                }
                if (data.getExtras() == null) {
                    LogUtils.debug("GuideActivity",
                            "onActivityResult intent.getExtras() is null , return");
                    return;
                }
                String scannedQRCode = data.getExtras().getString("ZXING_RESULT");
                LogUtils.debug("GuideActivity", "Scanned: " + scannedQRCode);
                // For "...?btaddr=AA&uid=7&version=2" these three calls give "AA", "7" and "2";
                // absent keys give null.
                String barcodeAddress = GuideActivity.getUrlParameter(scannedQRCode, "btaddr");
                String barcodeUid = GuideActivity.getUrlParameter(scannedQRCode, "uid");
                String barcodeVersion = GuideActivity.getUrlParameter(scannedQRCode, "version");
                LogUtils.debug("GuideActivity", "version: " + barcodeVersion);
                // The model key is written before the address is checked, so a code without a
                // usable address still replaces the stored value.
                PreferenceUtils.putString("WEARABLE_PRODUCT_MODEL_KEY", barcodeVersion);
                if (TextUtils.isEmpty(barcodeAddress)) {
                    LogUtils.error("GuideActivity", "address is empty");
                    return;
                }
                boolean isEnabled = BluetoothHelper.getInstance().isEnabled();
                // 检测蓝牙开关是否开启，否则提示开启
                if (!isEnabled) {
                    LogUtils.error("GuideActivity", "showBlueToothOffDialog");
                    showBluetoothOffDialog(barcodeAddress);
                    return;
                }
                // 二维码中没有uid，说明是新设备，直接配对
                if (TextUtils.isEmpty(barcodeUid)) {
                    LogUtils.debug("GuideActivity", "new devices goToPairingPage");
                    openManualPairing(barcodeAddress);
                    return;
                }

                // 判断当前登录的账号与要绑定的设备的账号不一致
                if (!barcodeUid.equals(UserCenterMgr.getUserId())) {
                    LogUtils.debug("GuideActivity", "uid different , showDeviceBoundAlert");
                    showBoundDeviceDialog(getString(R.string.nubia_device_bound_tip));
                    return;
                }

                // Status 0 from the cloud lets pairing proceed whatever boundMac holds.
                if (boundStatus == 0) {
                    LogUtils.debug("GuideActivity", "boundStatus is 0 ,goToPairingPage");
                    openManualPairing(barcodeAddress);
                    return;
                }
                // Re-pairing the watch already bound to this account is allowed.
                if (barcodeAddress.equals(boundMac)) {
                    LogUtils.debug("GuideActivity", "addr is equals goToPairingPage");
                    openManualPairing(barcodeAddress);
                    return;
                }
                // -1 means no query has succeeded yet, so a new query with the scanned address
                // decides in its callback; onError leaves -1, so the next scan queries again.
                if (-1 == boundStatus) {
                    showLoadingDialog(getString(R.string.nubia_loading_please_wait));
                    LogUtils.debug("GuideActivity", "boundMacFromCloud isEmpty ");
                    queryDeviceBoundInfo(false, barcodeAddress);
                } else {
                    LogUtils.error("GuideActivity", "user bound other device mac , showDeviceBoundAlert");
                    showBoundDeviceDialog(getString(R.string.nubia_device_bound_tip));
                }
                break;
        }
    }

    /**
     * Without camera permission a permission dialog is shown and the scanner is not launched; the
     * user has to tap again after granting it.
     */
    public void start(View view) {
        LogUtils.debug("GuideActivity", "start has camera permission : " +
                PermissionUtils.hasPermission(this, Manifest.permission.CAMERA));
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            showPermissionDialog(getString(R.string.nubia_permissions_of_camera), false);
            return;
        }
        openScanPairing();
    }

    /**
     * Holds whichever of the Bluetooth-off or logout dialog was built last; onDestroy dismisses
     * only this one.
     */
    private CommonAlertDialog alertDialog = null;
    /**
     * Set while waiting for Bluetooth to turn on after the user accepts the prompt, and cleared
     * when unregistered.
     */
    private BroadcastReceiver bluetoothStateReceiver;

    /**
     * Dismisses the stored dialog and unregisters any pending Bluetooth receiver, so neither
     * outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        unregisterBluetoothReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the cloud which watch the logged-in user has bound. From initView it only records the
     * answer; after a scan, boundMacFromCloud holds the scanned address and the reply decides
     * between pairing and the bound-device warning.
     */
    private void queryDeviceBoundInfo(final boolean isFromInitView, final String boundMacFromCloud) {
        // A scan-triggered query without an address is dropped before any network call.
        if (!isFromInitView && TextUtils.isEmpty(boundMacFromCloud)) {
            LogUtils.debug("GuideActivity", "getDeviceBoundInfo addr is null ");
            return;
        }
        // 向云端请求当前登录用户绑定的手表信息
        DeviceManager.getBoundInfo(new ResultCallback() {
            @Override
            public void onError(int code, String info) {
                // Errors leave boundStatus and boundMac as they were.
                handleErrorCode(code, info);
            }

            @Override
            public void onSuccess(Object object) {
                // The dismiss and the bound-device dialog are posted to the UI thread. The rest of
                // this method runs on whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        dismissLoadingDialog();
                    }
                });
                LogUtils.debug("GuideActivity", "getDeviceBoundInfo : " + object);
                // 通过云端返回的对象判断是否已经绑定了手表
                if (!(object instanceof BoundDeviceData)) {
                    return;
                }
                BoundDeviceData boundDeviceData = (BoundDeviceData) object;
                DeviceInfo watchDeviceData = boundDeviceData.getWatch_device();
                // boundStatus is stored before the watch check, so a reply without watch data
                // still updates it while boundMac keeps its old value.
                boundStatus = boundDeviceData.getIs_bound();
                // After a scan, status 0 goes straight to pairing even if the reply carries a
                // watch.
                if (boundStatus == 0 && !isFromInitView) {
                    LogUtils.debug("GuideActivity", "boundStatus is 0 and not from InitView");
                    openManualPairing(boundMacFromCloud);
                    return;
                }
                if (watchDeviceData == null) {
                    LogUtils.debug("GuideActivity", "watchDeviceData is null ");
                    return;
                }
                boundMac = watchDeviceData.getDevice_id();
                if (isFromInitView) {
                    LogUtils.debug("GuideActivity", "from initView , return");
                    return; // 从initview进来的不区分当前用户绑定的手表，和当前前扫的手表是不是同一个
                }
                // Example: a scanned "AA" with cloud watch "AA" pairs, while cloud watch "BB"
                // shows the warning.
                if (boundMacFromCloud.equals(boundMac)) {
                    LogUtils.debug("GuideActivity", "addr equals boundMacFromCloud");
                    openManualPairing(boundMacFromCloud);
                } else {
                    // 蓝牙地址不匹配,说明之前绑定过其他的智能手表
                    runOnUiThread(() -> showBoundDeviceDialog(getString(R.string.nubia_device_bound_tip)));
                }
            }
        });
    }

    /**
     * Logs the code, then on the UI thread closes the loading dialog and toasts the message text.
     */
    private void handleErrorCode(int code, final String msg) {
        LogUtils.error("GuideActivity",
                "resolveErrorCode errorCode : " + code + " ; errorMessage : " + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                ToastUtils.show(GuideActivity.this, msg);
            }
        });
    }

    private ProgressDialog loadingDialog;

    /**
     * Reuses one lazily created dialog; while it is already showing the call returns early, so a
     * new msg is not applied.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Builds a new single-button dialog on each call; the button only logs.
     */
    private void showBoundDeviceDialog(String msg) {
        CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(GuideActivity.this, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        builder.message(msg);
        builder.singleButton(getString(R.string.iknow), R.color.color_white,
                new CommonAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        LogUtils.debug("GuideActivity", "onDialogButtonClick");
                    }
                });
        builder.create().show();
    }

    /**
     * The dialog is built again whenever alertDialog is null or not showing, so it always uses
     * the current address.
     */
    private void showBluetoothOffDialog(String addr) {
        // While a stored dialog is showing it is kept as is, and its buttons still use the address
        // they were built with.
        if (alertDialog == null || !alertDialog.isShowing()) {
            CommonAlertDialog.Builder builder =
                    new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.bt_dialog_message_enable));
            builder.negativeButton(getString(R.string.bt_dialog_btn_refuse),
                    R.color.color_white_100, () -> {
                    });

            builder.positiveButton(getString(R.string.bt_dialog_btn_enable),
                    R.color.color_white_100, () -> {
                        // Bluetooth is checked again at click time because the user may have
                        // enabled it in the meantime.
                        if (BluetoothHelper.getInstance().isEnabled()) {
                            openManualPairing(addr);
                        } else {
                            showLoadingDialog(getString(R.string.turnning_bluetooth));
                            // The receiver is registered before the enable request, so the
                            // STATE_ON broadcast cannot arrive unobserved.
                            registerBluetoothReceiver(addr);
                            BluetoothHelper.getInstance().enableWithTip();
                        }
                    });

            alertDialog = builder.create();
            alertDialog.setGravity(Gravity.CENTER);
            alertDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            alertDialog.setCanceledOnTouchOutside(false);
        }

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Listens for adapter state changes and opens pairing for addr once the adapter reports on;
     * transitional and off states are ignored.
     */
    private void registerBluetoothReceiver(final String addr) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, which matches no case and falls to the empty
                // default.
                int bluetoothState = intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_ON:
                        // Unregistering first means later broadcasts cannot open pairing a second
                        // time.
                        unregisterBluetoothReceiver();
                        dismissLoadingDialog();
                        openManualPairing(addr);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    default:

                }
            }
        };
        this.registerReceiver(bluetoothStateReceiver, intentFilter);
    }

    private void startDeviceSync() {
        DetailRepositoryFactory.createRepository(FitAppApplication.getInstance()).startDeviceSync();
    }

    /**
     * Offers one custom row that logs out and a cancel button; both close the dialog through the
     * alertDialog field, which this call sets.
     */
    private void showLogoutDialog() {
        CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(GuideActivity.this, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        builder.title(getString(R.string.nubia_guide_logout_tip));

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.content_dialog_item, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        LinearLayout content_layout = view.findViewById(R.id.content_layout);
        tv_content.setText(R.string.nubia_guide_logout_button);
        builder.customView(view);

        // The account is cleared and the login screen launched before the dialog is dismissed.
        content_layout.setOnClickListener(v -> {
            clearAccountInfo();
            alertDialog.dismiss();
        });
        builder.singleButton(getString(R.string.cancel), R.color.color_white_100, () -> {
            alertDialog.dismiss();
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Closes any loading dialog, logs the user out, restarts the task at LoginHomeActivity and
     * stops FitAppService.
     */
    private void clearAccountInfo() {
        LogUtils.error("GuideActivity", "clearAccountInfo()");
        dismissLoadingDialog();
        UserCenterMgr.logout();
        // clear LoginSettingsActivity
        Intent intent = new Intent(GuideActivity.this, LoginHomeActivity.class);
        // CLEAR_TASK removes this activity too, so no guide screen remains behind the login
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        stopService(new Intent(GuideActivity.this, FitAppService.class));
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A null field makes this a no-op, so onDestroy can call it after the STATE_ON path has
     * already unregistered; exceptions from unregisterReceiver are only logged.
     */
    private void unregisterBluetoothReceiver() {
        try {
            if (bluetoothStateReceiver != null) {
                unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.error("GuideActivity", e.getMessage());
        }
    }
}
