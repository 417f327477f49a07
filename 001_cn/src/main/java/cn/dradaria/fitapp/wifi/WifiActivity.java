/*
 * Reads a JSON command from the "wifiData" extra, both when the activity is first shown and on
 * each new intent, and either opens a connect dialog or closes the open one. The dialog field
 * holds at most one dialog, because showConnectDialog dismisses any previous one first. The
 * dialog's listener sends the outcome back through SyncManager as a "connect_wifi" pair and clears
 * the field. onDestroy cancels any dialog that is still open.
 */
package cn.dradaria.fitapp.wifi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a connect dialog for the "connect_wifi" JSON carried in the "wifiData" extra. The user's
 * result is sent back through SyncManager under the same command name.
 */
public class WifiActivity extends AppBaseActivity {

    private AlertDialog dialog;

    private final WifiConnectDialog.ConnectListener connectListener = new WifiConnectDialog.ConnectListener() {
        @Override
        public void onSuccess(WifiConnectDialog dialog) {
            // Success reports the chosen configuration and the reenter flag; failure and cancel
            // report only SSID and security.
            boolean reenter = dialog.isReenter();
            WifiConfig config = dialog.getHolder().getConfig();
            SyncManager.getInstance().sendPair("connect_wifi", WifiConfigJson.buildConnectMessage(reenter, config).toString());
            // Clear the field only if it still points at this dialog, so a newer dialog stored by
            // showConnectDialog is kept.
            if (WifiActivity.this.dialog == dialog) {
                WifiActivity.this.dialog = null;
            }
            WifiActivity.this.finish();
        }

        @Override
        public void onFailure(WifiConnectDialog dialog) {
            WifiConfig config = dialog.getHolder().getConfig();
            SyncManager.getInstance().sendPair("connect_wifi", WifiConfigJson.buildCancelMessage(config.ssid, config.security).toString());
            if (WifiActivity.this.dialog == dialog) {
                WifiActivity.this.dialog = null;
            }
            WifiActivity.this.finish();
        }

        @Override
        public void onCancel(WifiConnectDialog dialog) {
            WifiConfig config = dialog.getHolder().getConfig();
            SyncManager.getInstance().sendPair("connect_wifi", WifiConfigJson.buildCancelMessage(config.ssid, config.security).toString());
            // Unlike success and failure, a cancel does not finish the activity.
            WifiActivity.this.dialog = null;
        }
    };

    private void cancelConnectDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }



    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String wifiData = intent.getStringExtra("wifiData");
        // An empty or missing extra is logged and ignored, and any open dialog stays as it is.
        if (TextUtils.isEmpty(wifiData)) {
            LogUtils.warn("WifiActivity", "handleIntent: null wifi data");
            return;
        }
        try {
            JSONObject json = new JSONObject(wifiData);
            String cmd = json.optString("cmd");
            // Other commands are dropped; malformed JSON only prints its stack trace.
            if ("connect_wifi".equals(cmd)) {
                String type = json.optString("type");
                handleWifiCommand(json, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleWifiCommand(JSONObject json, String type) {
        if("connect".equals(type)) {
            // Missing keys fall back to false from optBoolean and to a null object from
            // optJSONObject.
            boolean reenter = json.optBoolean("isReenter");
            JSONObject wifiConfig = json.optJSONObject("wifiConfig");
            WifiConfig config = WifiConfigJson.parseWifiConfig(wifiConfig);
            showConnectDialog(reenter, config);
        } else if ("cancel".equals(type)) {
            // A cancel with no dialog open does nothing.
            if (dialog != null) {
                String ssid = json.optString("SSID");
                int security = json.optInt("security");
                // The cast holds because showConnectDialog only stores a WifiConnectDialog.
                WifiConfig config = ((WifiConnectDialog)dialog).getHolder().getConfig();
                // Close only when both SSID and security index match the shown config. A missing
                // security key reads as 0 through optInt, so a dialog for SSID "Home" with
                // security 2 ignores a cancel that lacks a security value.
                if (config.ssid.equals(ssid) && config.security == security) {
                    dismissConnectDialog();
                    finish();
                } else {
                    LogUtils.warn("WifiActivity", "handleWifiConnect: " + config.ssid + " - " + ssid + " and " + config.security + " - " + security + " not match");
                }
            }
        }
    }

    private void showConnectDialog(boolean reenter, WifiConfig config) {
        // A second connect command replaces the open dialog instead of stacking another on top.
        dismissConnectDialog();
        dialog = new WifiConnectDialog(this, connectListener, config, reenter);
        dialog.show();
    }

    private void dismissConnectDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initView(Bundle bundle) {
        handleIntent(getIntent());
    }

    @Override
    protected void initListener(Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        // Cancel the dialog before the activity goes away so it is not left attached to a
        // destroyed window.
        cancelConnectDialog();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest command for later calls.
        setIntent(intent);
        handleIntent(intent);
    }


}
