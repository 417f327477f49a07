/*
 * Shows the paired watch's name, connection state, battery level, free storage and version,
 * reading every value from the SyncManager singleton. initView inflates the layout, registers a
 * "deviceinfo" message listener with SyncManager and fills the views once. Each later "deviceinfo"
 * message posts refreshDeviceInfo through FitAppApplication.post, so the views are rewritten from
 * current SyncManager values. onDestroy removes the same listener, which pairs the registration
 * with the activity's lifetime.
 */
package cn.dradaria.fitapp.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.sync.NamedCallback;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;

public class DeviceInfoActivity extends AppBaseActivity {
    private TextView nameView;
    private TextView stateView;
    private TextView batteryView;
    private TextView storageView;
    private TextView versionView;
    private View unbindButton;

    /**
     * Any "deviceinfo" message triggers a full refresh. The payload is ignored and every value is
     * re-read from SyncManager.
     */
    private NamedCallback listener = new NamedCallback("deviceinfo") {
        @Override
        public void handle(String data) {
            FitAppApplication.post(new Runnable() {
                @Override
                public void run() {
                    refreshDeviceInfo();
                }
            });
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.device_info);
        SyncManager.getInstance().addMsgListener(listener);
        nameView = findViewById(R.id.device_info_name);
        stateView = findViewById(R.id.device_info_state);
        batteryView = findViewById(R.id.device_info_current_battery);
        storageView = findViewById(R.id.device_info_current_storage);
        versionView = findViewById(R.id.device_info_current_version);
        unbindButton = findViewById(R.id.device_info_unbind_watch);
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Fills the views once at start-up so they show values before any "deviceinfo" message
        // arrives.
        refreshDeviceInfo();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    private void refreshDeviceInfo() {
        nameView.setText(SyncManager.getInstance().getName());
        // SocketUtils.getStateText is passed to getString, so it yields a string resource id
        // rather than text.
        String txt  = getString(SocketUtils.getStateText());
        stateView.setText(txt);
        int battery = SyncManager.getInstance().getBattery();
        // The integer is shown as a percentage, for example 80 becomes "80%".
        batteryView.setText("" + battery + "%");
        storageView.setText(SyncManager.getInstance().getAvail());
        versionView.setText(SyncManager.getInstance().getVersion());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SyncManager.getInstance().removeMsgListener(listener);
    }
}
