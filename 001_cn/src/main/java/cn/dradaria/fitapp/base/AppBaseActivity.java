/*
 * Base activity that wraps shared behavior around each subclass's setup. onCreate registers an
 * in-process receiver for the account status action and shows an enable-Bluetooth dialog whenever
 * BluetoothHelper's off signal emits. It then adds the activity to the application's list and
 * calls initData, initView and initListener in that order. On each resume, unless isSplash is set,
 * it checks storage, phone state, coarse location and SMS permissions in turn and shows a dialog
 * for the first one missing. That dialog's buttons lead to the app's settings page or close every
 * activity, and onDestroy undoes the registrations and dismisses any showing dialog.
 */
package cn.dradaria.fitapp.base;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.receive.AccountReceiver;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PermissionUtils;

/**
 * 描述：基础Activity
 */

public abstract class AppBaseActivity extends AppCompatActivity {

    /**
     * Subclasses set this to true to skip the permission checks in onResume, which is the only
     * place it is read.
     */
    protected boolean isSplash = false;
    /**
     * Created and registered in onCreate, and unregistered in onDestroy through the same
     * localBroadcastManager.
     */
    private AccountReceiver accountReceiver;
    /**
     * Both dialogs are built lazily on first show and then reused; permissionDialog is reset to
     * null when dismissed so the next show builds one with the new message.
     */
    private CommonAlertDialog bluetoothDialog = null, permissionDialog = null;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Called from onCreate after initView and before initListener; returns quietly when there is
     * no window.
     */
    private void applyNavigationBarColor() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setNavigationBarColor(getResources().getColor(R.color.color_black_100));
    }

    private void registerAccountReceiver() {
        accountReceiver = new AccountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CN_NUBIA_ACCOUNT_STATUS_CHANGE");
        // LocalBroadcastManager delivers only broadcasts sent within this process, so only in-app
        // senders of this action reach the receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(accountReceiver, filter);
    }

    private void observeBluetoothState() {
        // The emitted value is ignored; every emission asks for the dialog, and
        // showBluetoothDialog keeps repeats from stacking.
        BluetoothHelper.getInstance().getOffSignal().observe(this, (value) -> {
            showBluetoothDialog();
        });
    }

    // 蓝牙已关闭
    private void showBluetoothDialog() {
        // Built once per activity and cached; later calls only re-show it.
        if (bluetoothDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
                    this,
                    R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.bt_dialog_message_enable));
            builder.negativeButton(getString(R.string.bt_dialog_btn_refuse),
                    R.color.color_white_100, () -> {
                        // nothing
                    });
            builder.positiveButton(getString(R.string.bt_dialog_btn_enable),
                    R.color.color_white_100, () -> {
                        BluetoothHelper.getInstance().enableWithTip();
                    });
            bluetoothDialog = builder.create();
            bluetoothDialog.setGravity(Gravity.CENTER);
            bluetoothDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            // The builder marks the dialog cancelable, yet touches outside it do not cancel it.
            bluetoothDialog.setCanceledOnTouchOutside(false);
        }
        // Prevents a second show when the off signal fires again while the dialog is already open.
        if (!bluetoothDialog.isShowing()) {
            bluetoothDialog.show();
        }
    }

    /**
     * Opens the system details page for this package so the user can grant permissions; if
     * starting it throws, the message is logged instead of crashing the activity.
     */
    private void goToAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.debug(AppBaseActivity.class.getSimpleName(), "goIntentSetting e : " + e.getMessage());
        }
    }

    /**
     * The message is formatted into the permission tip string. If a dialog already exists it is
     * shown as it is, so the message and cancelFinish of this call only take effect after
     * dismissPermissionDialog has cleared it.
     */
    public void showPermissionDialog(String message, boolean cancelFinish) {
        if (permissionDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
                    this, R.style.Theme_Nubia_Dialog);
            builder.titleWithColor(String.format(getString(R.string.nubia_permissions_tip), message),
                    R.color.color_white);
            builder.positiveButton(getString(R.string.nubia_login_go_to_set),
                    R.color.nubia_dialog_red_button, () -> {
                        // Dismissing also clears the cached dialog, so the onResume check that
                        // runs after returning from settings builds a fresh one if a permission is
                        // still missing.
                        goToAppSettings();
                        dismissPermissionDialog();
                    });
            builder.negativeButton(getString(R.string.cancel), R.color.color_white, () -> {
                dismissPermissionDialog();
                // With cancelFinish, refusing ends this activity and asks the application to
                // finish every tracked activity; onResume always passes true, so declining closes
                // the app's screens.
                if (cancelFinish) {
                    finish();
                    FitAppApplication.getInstance().finishAllActivities();
                }
            });
            permissionDialog = builder.create();
            permissionDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            permissionDialog.setGravity(Gravity.CENTER);

        }
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    public void dismissPermissionDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            // Nulling the reference makes the next showPermissionDialog rebuild the dialog with
            // its own message and buttons.
            permissionDialog = null;
        }
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initListener(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(AppBaseActivity.class.getSimpleName(), "onCreate");
        // The receiver and Bluetooth observer are set up before subclass initialization. The
        // activity joins the application's list before initData, so finishAllActivities can reach
        // it.
        registerAccountReceiver();
        observeBluetoothState();
        FitAppApplication.getInstance().addActivity(this);
        initData(savedInstanceState);
        initView(savedInstanceState);
        applyNavigationBarColor();
        initListener(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // accountReceiver and localBroadcastManager are assigned together in
        // registerAccountReceiver, so one null check covers both.
        if (accountReceiver != null) {
            localBroadcastManager.unregisterReceiver(accountReceiver);
        }
        FitAppApplication.getInstance().removeActivity(this);
        // Showing dialogs are dismissed so they do not outlive the destroyed activity's window;
        // the cached references are left in place.
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSplash) {
            LogUtils.debug(AppBaseActivity.class.getSimpleName(), "isSplash : " + isSplash);
            return;
        }
        // Checks run in a fixed order and stop at the first missing permission, so at most one
        // dialog shows per resume. For example, with storage granted but phone state denied, the
        // phone-state dialog shows and location and SMS are not checked until a later resume. Each
        // step that passes dismisses any dialog left from an earlier step.
        if (PermissionUtils.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.hasPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            dismissPermissionDialog();
        } else {
            showPermissionDialog(getString(R.string.nubia_permissions_of_storage), true);
            return;
        }
        if (PermissionUtils.hasPermission(this,
                Manifest.permission.READ_PHONE_STATE)) {
            dismissPermissionDialog();
        } else {
            showPermissionDialog(getString(R.string.nubia_permissions_of_read_phone_state), true);
            return;
        }
        if (PermissionUtils.hasPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            dismissPermissionDialog();
        } else {
            showPermissionDialog(getString(R.string.nubia_permissions_of_location), true);
            return;
        }

        // This is the last check, so no return is needed after its dialog is shown.
        if (PermissionUtils.hasPermission(this,
                Manifest.permission.READ_SMS)) {
            dismissPermissionDialog();
        } else {
            showPermissionDialog(getString(R.string.nubia_permissions_of_sms), true);
        }

    }
}
