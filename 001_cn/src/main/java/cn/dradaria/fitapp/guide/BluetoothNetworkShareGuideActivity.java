/*
 * Guides the user through Bluetooth network sharing on a ViewFlipper of pages and mirrors a remote
 * on/off state in a switch. Each request to SyncManager disables the switch until event 16 arrives
 * with the result, which sets the switch and re-enables it. A request is sent by onResume on
 * arrival and by a click on the row to toggle. pageIndex tracks the flipper page for back
 * navigation. Leaving the guide opens HomeActivity in a fresh task, and also opens the
 * notification guide when its listener is off.
 */
package cn.dradaria.fitapp.guide;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.notification.NotificationGuideActivity;
import cn.dradaria.fitapp.notification.NotificationHelper;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import org.json.JSONObject;

public class BluetoothNetworkShareGuideActivity extends AppBaseActivity {
    /**
     * Mirrors the flipper's displayed child so goToPreviousPage can stop at the first page.
     */
    private int pageIndex = 0;
    private ViewFlipper viewFlipper;
    private TextView backText;
    private Switch networkSwitch;
    private RelativeLayout connectLayout;
    /**
     * Handles only event 16. A "switchresult" equal to "connect" checks the switch, and any other
     * value, including a missing key, unchecks it.
     */
    private final EventListener eventListener = (event, objects) -> {
        if (event != 16) {
            return;
        }
        JSONObject jsonObject = (JSONObject) objects[0];
        String bt_net_flag = jsonObject.optString("switchresult");
        LogUtils.debug("BluetoothNetworkShareGuideActivity", "onEvent: set bt net result : " + bt_net_flag);
        if (networkSwitch != null) {
            // The change is posted with runOnUiThread so the switch is updated on the UI thread,
            // whichever thread delivers the event.
            runOnUiThread(() -> {
                networkSwitch.setChecked(("connect").equals(bt_net_flag));
                setSwitchEnabled(true);
            });
        }
    };

    private void goToPreviousPage() {
        if (pageIndex > 0) {
            pageIndex--;
            viewFlipper.setInAnimation(this, R.anim.anim_watch_settings_left_come_in);
            viewFlipper.setOutAnimation(this, R.anim.anim_watch_settings_right_get_out);
            viewFlipper.showPrevious();
        }
    }

    /**
     * Dims the switch to 30% and blocks row clicks while a request is pending, so a second toggle
     * cannot be sent before the result event re-enables it.
     */
    private void setSwitchEnabled(boolean arg) {
        if (arg) {
            networkSwitch.setAlpha(1.0f);
            connectLayout.setClickable(true);
        } else {
            networkSwitch.setAlpha(0.3f);
            connectLayout.setClickable(false);
        }
    }

    private void openNotificationGuide() {
        try {
            startActivity(new Intent(this, NotificationGuideActivity.class));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void goToNextPage() {
        pageIndex++;
        viewFlipper.setInAnimation(this, R.anim.anim_watch_settings_right_come_in);
        viewFlipper.setOutAnimation(this, R.anim.anim_watch_settings_left_get_out);
        viewFlipper.showNext();
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void initView(Bundle bundle) {
        setContentView(R.layout.guide_activity_bt_net_share);

        viewFlipper = findViewById(R.id.vf_network_settings);
        connectLayout = findViewById(R.id.network_share_connect_layout);
        networkSwitch = findViewById(R.id.bt_net_switch);
        // Requests the opposite of the shown state instead of flipping the switch locally; the
        // switch changes only when event 16 reports the result.
        connectLayout.setOnClickListener(v -> {
            boolean checkswitch = networkSwitch.isChecked();
            SyncManager.getInstance().sendFlag(1, !checkswitch);
            setSwitchEnabled(false);
        });
        View actionBar = findViewById(R.id.actionbar);
        if (actionBar != null) {
            backText = actionBar.findViewById(R.id.tv_back);
            if (backText != null) {
                backText.setText(R.string.network_share);
                backText.setOnClickListener(v -> goToPreviousPage());
            }
        }
    }

    @Override
    protected void initListener(Bundle bundle) {
        EventCenter.addListenerForEvent(eventListener, 16);
    }

    /**
     * NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task. finish runs even if
     * starting an activity fails.
     */
    public void goToMainPage(View view) {
        try {
            final Intent intent = new Intent(BluetoothNetworkShareGuideActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if (!NotificationHelper.isNotificationListenerEnabled(this)) {
                openNotificationGuide();
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        finish();
    }

    /**
     * super is not called, so Back only steps to the previous page and does nothing on the first
     * one.
     */
    @Override
    public void onBackPressed() {
        goToPreviousPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(eventListener);
        // The final switch state is sent with flag 2 when the screen is destroyed.
        boolean connected = networkSwitch.isChecked();
        // networkSwitch is assumed set, since initView runs before the activity can be destroyed.
        SyncManager.getInstance().sendFlag(2, connected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume requests the current state and disables the switch until the event reply
        // arrives.
        SyncManager.getInstance().sendFlag(0, true);
        setSwitchEnabled(false);
    }

    /**
     * Opens the system wireless settings and advances the flipper, so the next page is already
     * showing when the user returns.
     */
    public void startBtShareSettingUI(View view) {
        SystemUtils.openWirelessSettings(this);
        goToNextPage();
    }
}
