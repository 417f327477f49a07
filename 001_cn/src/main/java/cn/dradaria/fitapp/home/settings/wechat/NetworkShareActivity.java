/*
 * Drives the bt_net_switch by sending SyncManager flags and updating the switch from EventCenter
 * event 16 replies. onResume sends flag 0 and disables the connect row; each reply sets the switch
 * from its "switchresult" field and re-enables the row. Tapping the row sends flag 1 with the
 * opposite of the switch state and disables the row until the next reply. onDestroy stops
 * listening and sends flag 2 with the final switch state.
 */
package cn.dradaria.fitapp.home.settings.wechat;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import org.json.JSONObject;

public class NetworkShareActivity extends AppBaseActivity implements View.OnClickListener {

    private static final String TAG = "NetworkShareActivity";

    private RelativeLayout phoneBluetoothLayout;
    private RelativeLayout connectLayout;
    private Switch btSwitch;

    private final EventListener eventListener = (eventId, args) -> {
        if(eventId == 16) {
            JSONObject jsonObject = (JSONObject) args[0];
            String switchResult = jsonObject.optString("switchresult");
            LogUtils.debug(TAG, "onEvent: set bt net result : " + switchResult);

            // The event can arrive before initView has found the switch.
            if (btSwitch != null) {
                // Any value other than "connect", including the empty string optString returns for
                // a missing key, leaves the switch off.
                boolean checked = "connect".equals(switchResult);
                // View changes go through runOnUiThread whichever thread delivers the event.
                runOnUiThread(() -> {
                    btSwitch.setChecked(checked);
                    setConnectEnabled(true);
                });
            }
        }
    };


    @Override
    protected void initData(Bundle parmasBundle) {

    }

    @Override
    protected void initView(Bundle parmasBundle) {
        setContentView(R.layout.activity_network_share);
        initActionBar();

        phoneBluetoothLayout = findViewById(R.id.phone_bluetooth_network_share_layout);
        connectLayout = findViewById(R.id.network_share_connect_layout);
        btSwitch = findViewById(R.id.bt_net_switch);
        phoneBluetoothLayout.setOnClickListener(this);
        connectLayout.setOnClickListener(this);
    }

    private void initActionBar() {
        View actionbar = findViewById(R.id.actionbar);
        if (actionbar != null) {
            TextView tvBack = actionbar.findViewById(R.id.tv_back);

            if (tvBack != null) {
                tvBack.setText(R.string.network_share);

                tvBack.setOnClickListener(v -> finish());
            }
        }
    }

    @Override
    protected void initListener(Bundle parmasBundle) {
        EventCenter.addListenerForEvent(eventListener, 16);
    }

    /**
     * The row is dimmed to alpha 0.3 and made unclickable while a request waits for its reply, so
     * a second tap cannot send another flag before the first is answered.
     */
    private void setConnectEnabled(boolean enabled) {
        if (enabled) {
            btSwitch.setAlpha(1.0f);
            connectLayout.setClickable(true);
        } else {
            btSwitch.setAlpha(0.3f);
            connectLayout.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_share_connect_layout:
                // Requests the opposite state: a checked switch sends false. The switch itself
                // only changes when the reply arrives.
                SyncManager.getInstance().sendFlag(1, !btSwitch.isChecked());
                setConnectEnabled(false);
                break;
            case R.id.phone_bluetooth_network_share_layout:
                SystemUtils.openWirelessSettings(NetworkShareActivity.this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(eventListener);
        // Reports the switch state the screen ends with.
        SyncManager.getInstance().sendFlag(2, btSwitch.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyncManager.getInstance().sendFlag(0, true);
        // The row stays disabled on each return to the screen until event 16 answers flag 0.
        setConnectEnabled(false);
    }
}
