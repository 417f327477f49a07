/*
 * Base activity for the eSIM screens: it turns watch replies into UI actions and sends commands to
 * the watch. initView registers a listener for EventCenter event 11 and onDestroy removes it. Each
 * event string is posted through FitAppApplication.post: a string containing "imei" is parsed as
 * JSON into eid and imei, and any other string is matched against fixed reply codes that open or
 * close the confirmation dialog, else it is reported as error 1001. Subclasses override
 * refreshView to show the results and call requestEsimInfo or startScan. A scan returns through
 * onActivityResult with request code 1000, and its text is sent to the watch as hex.
 */
package cn.dradaria.fitapp.esim;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.guide.ScanPairingActivity;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PermissionUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import org.json.JSONObject;

public class EsimMainActivity extends AppBaseActivity {


    /**
     * Holds the confirmation dialog opened by the "BF200103" reply, so a later success reply can
     * dismiss it.
     */
    private Dialog dialog;
    public String eid;
    public String imei;
    private EventListener messageListener = new EventListener() {
        @Override
        public void onEvent(int eventtype, Object... params) {
            FitAppApplication.post(new Runnable() {
                @Override
                public void run() {
                    // Only event type 11 is handled, and params[0] is cast to String.
                    if (eventtype == 11) {
                        String msg = (String) params[0];
                        // Any message containing the substring "imei" is treated as the JSON info
                        // reply; every other message goes to the reply-code matching.
                        if (msg != null && msg.contains("imei")) {
                            readAllMessages(msg);
                        } else {
                            onMessageRead(msg);
                        }
                    }
                }
            });
        }
    };

    private void sendMessage(String message) {
        LogUtils.info("EsimActivity", "sendMsg " + message);
        SyncManager.getInstance().sendSimple(message);
    }

    private void onMessageRead(String msg) {
        LogUtils.debug("EsimActivity", "MESSAGE_READ readMessage=" + msg);
        // Messages containing "BF3E10" return early, with no dialog change and no error refresh.
        if (msg.contains("BF3E10")) {
            return;
        }
        // "BF200103" opens the confirmation dialog; "BF200104" is matched with no action, so it
        // doesn't fall through to the error refresh.
        if (isCompleteReply(msg)) {
            showConfirmationDialog();
        } else if (isCancelReply(msg)) {

        } else if ("BF200100".equals(msg)) {
            LogUtils.error("EsimActivity", "already exist");
        } else if ("BF2001058000".equalsIgnoreCase(msg) || "BF2006900100910102".equalsIgnoreCase(msg)) {
            // Both success replies close the confirmation dialog only if it is still showing.
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        } else {
            // Any reply not matched above is reported to the subclass as failure code 1001.
            refreshView(1001);
        }
    }

    private boolean isCancelReply(String msg) {
        return "BF200104".equals(msg);
    }

    private boolean isCompleteReply(String msg) {
        return "BF200103".equals(msg);
    }

    private void readAllMessages(String msg) {
        LogUtils.debug("EsimActivity", "messageReadAll " + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // optString returns "" for a missing key, so only malformed JSON reaches the catch and
            // gives 1001.
            this.eid = jsonObject.optString("eid");
            this.imei = jsonObject.optString("imei");
            refreshView(1000);
        } catch (Exception e) {
            LogUtils.error("EsimActivity", "messageReadAll Exception e=" + e.getMessage());
            refreshView(1001);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        EventCenter.addListenerForEvent(messageListener, 11);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }


    private void showConfirmationDialog() {
        dialog = EsimDialogHelper.showConfirmationDialog(this);
    }

    public void startScan() {
        LogUtils.debug("EsimActivity", "startScan has camera permission : " + PermissionUtils.hasPermission(this, Manifest.permission.CAMERA));
        // Without camera permission a permission dialog is shown and no scan starts.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            showPermissionDialog(getString(R.string.nubia_permissions_of_camera), false);
            return;
        }
        Intent scanIntent = new Intent(this, ScanPairingActivity.class);
        scanIntent.putExtra("comeFrom", "eSIM");
        // Request code 1000 is the value onActivityResult checks for.
        startActivityForResult(scanIntent, 1000);
    }
    /**
     * Hook for subclasses; 1000 means eid and imei were parsed, and 1001 means failure.
     */
    public void refreshView(int code){

    }

    public void requestEsimInfo() {
        // The watch answers "BFBF" with the JSON that carries "imei" and "eid".
        sendMessage("BFBF");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("EsimActivity", "onActivityResult requestCode : " + requestCode + " ; resultCode : " + resultCode);
        if (requestCode == 1000) {
            if (data == null) {
                LogUtils.debug("EsimActivity", "onActivityResult intent is null , return");
                return;
            }
            if (data.getExtras() != null) {
                String contents = data.getExtras().getString("ZXING_RESULT");
                if (TextUtils.isEmpty(contents)) {
                    LogUtils.debug("EsimActivity", "Cancelled scan");
                } else {
                    LogUtils.debug("EsimActivity", "Scanned " + contents);
                    // The length is the character count of the scan in unpadded upper-case hex,
                    // for example 26 characters give "1A" and 5 give "5", followed by the
                    // hex-encoded contents.
                    sendMessage("BF20" + Integer.toHexString(contents.length()).toUpperCase() + SystemUtils.stringToHex(contents).toUpperCase());
                }

            } else {
                LogUtils.debug("EsimActivity", "onActivityResult intent.getExtras() is null , return");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the base teardown so no further events reach this
        // activity.
        EventCenter.removeListener(messageListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
