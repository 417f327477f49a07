/*
 * Settings screen with four switches for automatic update options, each read from and written to
 * SettingsTracker. onCreate sets the layout and then initViews finds the views, creates the
 * tracker, loads the stored values into the switches and shows the two sub-options only while
 * automatic update is on. One shared listener routes each switch change to its tracker setter by
 * view id.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.presenter.SettingsTracker;
import cn.dradaria.thememanager.ui.view.NubiaSwitch;

import java.util.HashMap;

public class AutoUpdateSettingActivity extends BaseFragmentActivity<SettingsTracker> {

    private NubiaSwitch autoUpdateSwitch;
    private NubiaSwitch screenOffSwitch;
    private NubiaSwitch lowTempSwitch;
    private NubiaSwitch silenceSwitch;
    private RelativeLayout screenOffLayout;
    private RelativeLayout lowTempLayout;

    private void initViews() {
        setTitleRes(R.string.setting);
        // searchButton is an inherited field; this screen hides it.
        searchButton = (RelativeLayout) findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);

        // The tracker must exist before the switches are filled from it below.
        presenter = new SettingsTracker();
        presenter.onAttach();

        SwitchChangeListener listener = new SwitchChangeListener();
        autoUpdateSwitch = (NubiaSwitch) findViewById(R.id.auto_update_switch);
        screenOffSwitch = (NubiaSwitch) findViewById(R.id.auto_update_on_screen_off_switch);
        lowTempSwitch = (NubiaSwitch) findViewById(R.id.auto_update_on_low_temperture_switch);
        silenceSwitch = (NubiaSwitch) findViewById(R.id.silence_update_switch);
        autoUpdateSwitch.setOnChangedListener(listener);
        screenOffSwitch.setOnChangedListener(listener);
        lowTempSwitch.setOnChangedListener(listener);
        silenceSwitch.setOnChangedListener(listener);

        screenOffLayout = (RelativeLayout) findViewById(R.id.auto_update_on_screen_off_layout);
        lowTempLayout = (RelativeLayout) findViewById(R.id.auto_update_on_low_temperture_layout);

        autoUpdateSwitch.setChecked(presenter.isAutoUpdateEnabled());
        screenOffSwitch.setChecked(presenter.isAutoUpdateOnScreenOff());
        lowTempSwitch.setChecked(presenter.isAutoUpdateOnLowTemperature());
        silenceSwitch.setChecked(presenter.isSilenceUpdateEnabled());

        // Visibility starts from the stored value, then follows the main switch in the listener.
        setSubOptionsVisible(presenter.isAutoUpdateEnabled());
    }

    // The sub options are only shown while auto update is on.
    private void setSubOptionsVisible(boolean visible) {
        screenOffLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
        lowTempLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_update_setting);
        initViews();
    }

    /**
     * Dispatches by view id; only the main switch also toggles the sub-options and logs an
     * analytics event whose value is "true" or "false".
     */
    class SwitchChangeListener implements NubiaSwitch.OnChangedListener {
        @Override
        public void onSwitchChanged(NubiaSwitch nubiaSwitch, boolean isChecked) {
            int resId = nubiaSwitch.getId();
            if (resId == R.id.auto_update_switch) {
                setSubOptionsVisible(isChecked);
                presenter.setAutoUpdate(isChecked);
                HashMap<String, String> params = new HashMap<>();
                params.put("setting_auto", String.valueOf(isChecked));
                AnalyticsHelper.trackEventWithValues(AutoUpdateSettingActivity.this, "setting", params);
            } else if (resId == R.id.auto_update_on_screen_off_switch) {
                presenter.setUpdateOnScreenOff(isChecked);
            } else if (resId == R.id.auto_update_on_low_temperture_switch) {
                // The low-temperature switch writes overheat protection and the silence switch
                // writes self-upgrade.
                presenter.setOverheatProtection(isChecked);
            } else if (resId == R.id.silence_update_switch) {
                presenter.setSelfUpgrade(isChecked);
            }
        }
    }


}
