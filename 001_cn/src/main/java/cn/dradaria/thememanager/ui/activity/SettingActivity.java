/*
 * Settings screen for downloads over mobile data, the cache size and cache clearing, and the app
 * version. onCreate stores the context, then init binds the views, creates and registers
 * SettingPresenter and fills in the switches and the version text. The cache size is only
 * requested there and arrives later through showCacheSize. Row clicks go to the presenter, which
 * answers through the ProgressBarView callbacks that switch between the size text and the clearing
 * progress bar. The presenter is unregistered in onDestroy.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.SettingPresenter;
import cn.dradaria.thememanager.ui.view.NubiaSwitch;
import cn.dradaria.thememanager.ui.viewinterface.ProgressBarView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class SettingActivity extends BaseFragmentActivity<SettingPresenter> implements
        NubiaSwitch.OnChangedListener, ProgressBarView {

    private RelativeLayout mobileDownloadLayout;
    private RelativeLayout autoUpdateLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout checkVersionLayout;

    private NubiaSwitch mobileDownloadSwitch;
    private NubiaSwitch autoUpdateSwitch;

    private ImageView newVersionImage;
    private TextView cacheSizeText;
    private TextView versionText;

    private ProgressBar clearProgress;

    private Context context;

    /**
     * Dispatches by view id; only the four rows bound in bindViews get this listener, and the
     * version row only records a statistics event.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.mobile_dowanload_layout) {
                presenter.toggleMobileDownload();
            } else if (id == R.id.auto_update_layout) {
                presenter.toggleAutoUpdate();
            } else if (id == R.id.clear_cache) {
                StatisticsHelper.onEvent(context, "TapSettingClearCache");
                presenter.clearCache(context.getApplicationContext());
            } else if (id == R.id.check_new_version) {
                StatisticsHelper.onEvent(context, "TapSettingCheckUpdate");
            } else if (id == R.id.tv_debug_mode) {
                startActivity(new Intent(SettingActivity.this, DebugModeActivity.class));
            }
        }
    };

    /**
     * bindViews must run before refreshSettings, which writes to the switches and the version
     * text, and the presenter must exist before refreshSettings queries it.
     */
    private void init() {

        bindViews();

        presenter = new SettingPresenter(this, getApplicationContext());
        presenter.register();
        refreshSettings();

    }

    private void refreshSettings() {
        boolean mobileDownload = presenter.isMobileDownloadOn();
        boolean autoUpdate = presenter.isAutoUpdateOn();

        String version = CommonUtil.getAppVersionName(getApplicationContext());
        // The presenter computes the size and delivers it through showCacheSize; nothing is
        // returned here.
        presenter.loadCacheSize(context.getApplicationContext());

        mobileDownloadSwitch.setChecked(mobileDownload);
        autoUpdateSwitch.setChecked(autoUpdate);

        // An empty or null version name clears the text.
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
        } else {
            versionText.setText("");
        }
    }

    private void bindViews() {
        mobileDownloadLayout = (RelativeLayout) findViewById(R.id.mobile_dowanload_layout);
        autoUpdateLayout = (RelativeLayout) findViewById(R.id.auto_update_layout);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.check_new_version);

        mobileDownloadSwitch = (NubiaSwitch) findViewById(R.id.mobile_dowanload_switch);
        // Only the mobile download switch reports changes to this activity; the auto-update switch
        // has no change listener, and its row is hidden below.
        mobileDownloadSwitch.setOnChangedListener(this);

        autoUpdateSwitch = (NubiaSwitch) findViewById(R.id.auto_update_switch);

        newVersionImage = (ImageView) findViewById(R.id.new_version_imageview);
        newVersionImage.setVisibility(View.GONE);

        cacheSizeText = (TextView) findViewById(R.id.cache_data_text);
        clearProgress = (ProgressBar) findViewById(R.id.clear_progressbar);
        clearProgress.setVisibility(View.GONE);

        versionText = (TextView) findViewById(R.id.current_version_text);

        mobileDownloadLayout.setOnClickListener(clickListener);
        autoUpdateLayout.setOnClickListener(clickListener);
        autoUpdateLayout.setVisibility(View.GONE);
        clearCacheLayout.setOnClickListener(clickListener);
        checkVersionLayout.setOnClickListener(clickListener);
    }

    @Override
    public void showCacheSize(long b) {
        clearProgress.setVisibility(View.GONE);
        cacheSizeText.setVisibility(View.VISIBLE);
        // Divides by 1024 and keeps one decimal: 2560 shows as 2.5MB and 100 as 0.1MB.
        cacheSizeText.setText(new DecimalFormat("0.0").format(b / (float) 1024) + "MB");
    }

    @Override
    public void onSwitchChanged(NubiaSwitch view, boolean isChecked) {
        if (view.equals(this.mobileDownloadSwitch)) {
            // The new state is written straight to preferences under "mobile_download_on_off",
            // without going through the presenter.
            ThemePreferences.getInstance().putBoolean("mobile_download_on_off", isChecked);
        }
    }

    @Override
    public void setMobileDownloadChecked(boolean isOpen) {
        ThemeLog.debug("SettingActivity", "onSwitchChanged   onoff: " + isOpen);
        // A statistics event records the ON or OFF state before the switch is set to match it.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("TapSettingMobileSwitchStatus", isOpen ? "ON" : "OFF");
        StatisticsHelper.onEventWithParams(context, "TapSettingMobileSwitch", map);

        mobileDownloadSwitch.setChecked(isOpen);
    }

    @Override
    public void setAutoUpdateChecked(boolean isOpen) {
        ThemeLog.debug("SettingActivity", "onSwitchChanged   onoff: " + isOpen);
        autoUpdateSwitch.setChecked(isOpen);
    }

    @Override
    public String getPageName() {
        return getClass().toString();
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting_title;
    }

    @Override
    public void showCacheCalculating() {
        cacheSizeText.setVisibility(View.GONE);
    }

    @Override
    public void showCacheClearing() {
        cacheSizeText.setVisibility(View.GONE);
        clearProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCacheCleared() {
        clearProgress.setVisibility(View.GONE);
        cacheSizeText.setVisibility(View.VISIBLE);
        // After clearing, the size is shown as 0MB without asking the presenter to measure again.
        cacheSizeText.setText("0MB");

        ToastUtils.showToast(context, R.string.on_clear_cache);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity_setting);
        // context must be set before init, because refreshSettings passes its application context
        // to the presenter.
        context = this;
        init();
    }

    @Override
    protected void onDestroy() {
        clickListener = null;
        super.onDestroy();
        presenter.unregister();
    }
}
