/*
 * Runs a camera code-scanning screen for pairing and returns the decoded text to the activity that
 * started it, under the extra "ZXING_RESULT" with RESULT_OK. initView wires the scanner view,
 * onStart opens the camera and starts detection, and onStop closes the camera, so scanning runs
 * only while the screen is visible. Bound status and the cloud-side MAC are read from the launch
 * intent and only forwarded to ManualPairingActivity. A launch with comeFrom "eSIM" changes the
 * title and tip text and hides the manual-pairing link.
 */
package cn.dradaria.fitapp.guide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sellelin.qrcode.core.QRCodeView;
import cn.sellelin.qrcode.zxing.ZXingView;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;

/**
 * <pre>
 *     desc   : 扫描配对
 * </pre>
 */
public class ScanPairingActivity extends AppBaseActivity implements QRCodeView.Delegate {

    private ZXingView scanView;
    private CommonAlertDialog enableDialog = null;

    /**
     * Stays -1 when the launch intent has no extras or no BOUNDSTATUS, and is forwarded to manual
     * pairing unchanged.
     */
    private int boundStatus = -1;
    private String boundMacFromCloud; // 从云端返回的已经绑定的设备的mac地址.

    /**
     * 读取启动时传入的绑定状态和已绑定设备的mac地址
     */
    private void readIntentInfo() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            boundStatus = intent.getIntExtra("BOUNDSTATUS", -1);
            boundMacFromCloud = intent.getStringExtra("BOUNDMACFROMCLOUD");
            LogUtils.debug("ScanPairingActivity", "getIntentInfo boundStatus : " + boundStatus + "boundMacFromCloud : " + boundMacFromCloud);
        }
    }

    /**
     * True only for an exact, case-sensitive "eSIM"; a missing intent, missing extras or any other
     * string gives false. initActionBar calls this twice.
     */
    private boolean isFromEsim() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return false;
        }
        String comeFrom = intent.getStringExtra("comeFrom");
        if ("eSIM".equals(comeFrom)) {
            return true;
        }

        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        scanView.stopSpot();
        Log.i("ScanPairingActivity", "result:" + result);
        Intent intent = new Intent();
        intent.putExtra("ZXING_RESULT", result);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.i("ScanPairingActivity", "onScanQRCodeOpenCameraError");
        finish();
    }

    /**
     * initialize the view references
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.guide_activity_scan_pairing);

        initActionBar();

        // Bluetooth is checked only here, once per creation; turning it off later while scanning
        // brings up no dialog.
        if (!BluetoothHelper.getInstance().isEnabled()) {
            // 蓝牙未开启, 显示开启蓝牙对话框
            showBluetoothDialog();
        }

        // 读取传入的绑定信息
        readIntentInfo();

        scanView = findViewById(R.id.zxing_barcode_scanner);
        // Registers this activity for the success, brightness and camera-error callbacks; onStart
        // dereferences scanView, so it relies on this assignment having run first.
        scanView.setDelegate(this);
    }


    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    /**
     * 设置标题栏的标题和返回按钮, 以及来自eSIM时的提示
     */
    public void initActionBar() {
        View mActionBar = findViewById(R.id.actionbar);
        if (mActionBar != null) {
            TextView mTitle = mActionBar.findViewById(R.id.tv_back);
            if (mTitle != null) {
                mTitle.setText(isFromEsim() ? R.string.nubia_esim_scan_code_download : R.string.scan_and_pair);
                mTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }

        TextView scanTips = findViewById(R.id.scan_tips);
        TextView scaleManual = findViewById(R.id.scale_manual);
        // The manual link is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (isFromEsim()) {
            scanTips.setText(R.string.nubia_esim_open_offline_tips);
            scaleManual.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 手动配对
     *
     * @param view view
     */
    public void manualPairing(View view) {
        // An ActivityNotFoundException is only printed, and the user stays on the scanner.
        try {
            Intent intent = new Intent(this, ManualPairingActivity.class);
            intent.putExtra("BOUNDSTATUS", boundStatus);
            intent.putExtra("BOUNDMACFROMCLOUD", boundMacFromCloud);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The scanner view is released before super.onDestroy, and an open Bluetooth dialog is
        // dismissed so its window does not outlive the activity.
        scanView.onDestroy();
        super.onDestroy();
        if(enableDialog != null && enableDialog.isShowing()){
            enableDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, paired with stopCamera in onStop, so coming back from manual
        // pairing resumes scanning.
        scanView.startCamera();
        scanView.startSpot();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    private void showBluetoothDialog() {
        // Built once and reused; the isShowing check stops a second call from showing it twice.
        // Refusing only closes it, enabling calls BluetoothHelper.enableWithTip, and outside
        // touches do not close it.
        if (null == enableDialog) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(ScanPairingActivity.this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.bt_dialog_message_enable));
            builder.negativeButton(getString(R.string.bt_dialog_btn_refuse), R.color.color_white_100, () -> { });
            builder.positiveButton(getString(R.string.bt_dialog_btn_enable), R.color.color_white_100, () -> BluetoothHelper.getInstance().enableWithTip());
            enableDialog = builder.create();
            enableDialog.setGravity(Gravity.CENTER);
            enableDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            enableDialog.setCanceledOnTouchOutside(false);
        }
        if (!enableDialog.isShowing()) {
            enableDialog.show();
        }
    }


}
