/*
 * Settings screen with four switches (save data, delete install package, application update,
 * content recommend) and rows for cache, download threads, feedback, about, auto update, download
 * address and logout. onCreate inflates the layout, initViews finds the views, creates
 * SettingsPresenter and wires three listeners, and loadSettings then fills the switches from the
 * presenter. A direct switch toggle goes through SwitchChangeListener to the presenter. A tap on a
 * switch's row goes through ToggleClickListener, which flips the switch itself, informs the
 * presenter and logs an analytics event. Other rows go through SettingClickListener. The presenter
 * calls back through PagerView: selectPageIndex updates the thread count label, setPagingEnabled
 * shows or hides the logout row, and showPageEnd closes the screen.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.presenter.SettingsPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.FileUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.thread.BackgroundThread;
import cn.dradaria.thememanager.ui.view.NubiaSwitch;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.PagerView;

import com.orhanobut.dialogplus.DialogPlus;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseFragmentActivity<SettingsPresenter> implements PagerView {
    private NubiaSwitch saveDataSwitch = null;
    private NubiaSwitch deleteInstallPackageSwitch = null;
    private NubiaSwitch applicationUpdateSwitch = null;
    private NubiaSwitch contentRecommendSwitch = null;
    private RelativeLayout downloadAddressLayout;
    private RelativeLayout autoUpdateLayout;
    private RelativeLayout exitLayout;

    private TextView cacheSizeText;
    private TextView downloadThreadNumText;

    /**
     * These four flags mirror the switches. They are set in loadSettings and by row taps, but a
     * direct switch toggle does not update them.
     */
    private boolean saveDataEnabled = false;
    private boolean deleteInstallPackageEnabled = false;
    private boolean applicationUpdateEnabled = false;
    private boolean contentRecommendEnabled = false;
    private int downloadThreadCount;

    /**
     * 初始化界面
     */
    private void initViews() {

        setTitleRes(R.string.setting);
        // The shared title bar's search button has no use on this screen, so it is hidden.
        searchButton = (RelativeLayout)findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);
        downloadThreadCount = 5;
        // The presenter is created here rather than in onCreate, so loadSettings, which reads from
        // it, must run after initViews.
        presenter = new SettingsPresenter(this);
        presenter.onAttach();
        SettingClickListener settingsListener = new SettingClickListener();
        SwitchChangeListener switchChangeListener = new SwitchChangeListener();
        saveDataSwitch = (NubiaSwitch) findViewById(R.id.save_data_switch);
        deleteInstallPackageSwitch = (NubiaSwitch) findViewById(R.id.delete_install_package_switch);
        applicationUpdateSwitch = (NubiaSwitch) findViewById(R.id.application_update_switch);
        contentRecommendSwitch = (NubiaSwitch) findViewById(R.id.content_recommend_switch);

        findViewById(R.id.check_new_version_layout).setOnClickListener(settingsListener);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        // Measuring the image cache directory happens off the main thread. The formatted size is
        // then posted back with runOnUiThread, because the TextView may only be changed on the UI
        // thread.
        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                final String size = FileUtils.formatDirectorySize(ImageLoaderManager.getCacheDirPath());
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeText.setText(size);
                    }
                });
            }
        }).start();

        String version = CommonUtils.getAppVersionName(this);
        // The version row keeps its layout text when no version name is found.
        if (!TextUtils.isEmpty(version)) {
            TextView tv=(TextView)findViewById(R.id.tv_version_name);
            tv.setText(this.getString(R.string.str_current_version)+version);
        }

        findViewById(R.id.clear_cache_layout).setOnClickListener(settingsListener);
        findViewById(R.id.thread_cnt_setting).setOnClickListener(settingsListener);
        downloadThreadNumText = (TextView) findViewById(R.id.tv_download_thread_num);
        ((RelativeLayout) findViewById(R.id.feedback_layout)).setOnClickListener(settingsListener);
        RelativeLayout about=(RelativeLayout) findViewById(R.id.tv_about);
        about.setOnClickListener(settingsListener);
		// On customized models the about row is hidden; its click listener stays attached but the
		// row cannot be tapped.
		if(CommonUtils.isCustomizedModel()) {
			about.setVisibility(View.GONE);
        }
        exitLayout = (RelativeLayout) findViewById(R.id.exit_setting);
        exitLayout.setOnClickListener(settingsListener);
        downloadAddressLayout = (RelativeLayout) findViewById(R.id.download_address_layout);
        downloadAddressLayout.setOnClickListener(settingsListener);

        saveDataSwitch.setOnChangedListener(switchChangeListener);
        deleteInstallPackageSwitch.setOnChangedListener(switchChangeListener);
        applicationUpdateSwitch.setOnChangedListener(switchChangeListener);
        contentRecommendSwitch.setOnChangedListener(switchChangeListener);

        ToggleClickListener listener = new ToggleClickListener();
        RelativeLayout autoUpdateLayout = (RelativeLayout) findViewById(R.id.auto_update_layout);
        RelativeLayout saveTrafficLayout = (RelativeLayout) findViewById(R.id.save_data_layout);
        RelativeLayout deleteInstallPackageLayout = (RelativeLayout) findViewById(R.id.delete_install_package_layout);
        TextView downloadAddressText = (TextView) findViewById(R.id.download_address_subtitle);
        // The subtitle is a fixed string plus a fixed path, not a value read from the settings.
        downloadAddressText.setText(getString(R.string.sdcard) + "AppMarket/apk");
        RelativeLayout applicationUpdateLayout = (RelativeLayout) findViewById(R.id.application_update_layout);
        RelativeLayout contentRefreshLayout = (RelativeLayout) findViewById(R.id.content_recommend_layout);
        autoUpdateLayout.setOnClickListener(listener);
        saveTrafficLayout.setOnClickListener(listener);
        deleteInstallPackageLayout.setOnClickListener(listener);
        applicationUpdateLayout.setOnClickListener(listener);
        contentRefreshLayout.setOnClickListener(listener);
        // This is the same view as the local autoUpdateLayout above. A View keeps only one click
        // listener, so the SettingClickListener set next replaces the ToggleClickListener, and a
        // tap on this row opens the auto update settings.
        this.autoUpdateLayout = (RelativeLayout) findViewById(R.id.auto_update_layout);
        this.autoUpdateLayout.setOnClickListener(settingsListener);
    }

    /**
     * Only values 0 to 3 have a label; any other value leaves the current text. Called with
     * ModelDelegate's getDownloadThreadMode from loadSettings and with the page index from selectPageIndex.
     */
    private void updateDownloadThreadNum(int theme) {
        switch (theme) {
            case 0:
                downloadThreadNumText.setText(R.string.thread_cnt_dialog_c0);
                break;
            case 1:
                downloadThreadNumText.setText(R.string.thread_cnt_dialog_c1);
                break;
            case 2:
                downloadThreadNumText.setText(R.string.thread_cnt_dialog_c2);
                break;
            case 3:
                downloadThreadNumText.setText(R.string.thread_cnt_dialog_c3);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the presenter's stored values into the flags and then onto the switches. The thread
     * count label comes from ModelDelegate's mode, and only modes 0 to 3 change its text.
     */
    private void loadSettings() {
        saveDataEnabled = presenter.isSaveDataEnabled();
        deleteInstallPackageEnabled = presenter.isDeleteInstallPackageEnabled();
        applicationUpdateEnabled = presenter.isApplicationUpdateEnabled();
        contentRecommendEnabled = presenter.isContentRecommendEnabled();
        saveDataSwitch.setChecked(saveDataEnabled);
        deleteInstallPackageSwitch.setChecked(deleteInstallPackageEnabled);
        applicationUpdateSwitch.setChecked(applicationUpdateEnabled);
        contentRecommendSwitch.setChecked(contentRecommendEnabled);
        presenter.refreshSettings();
        updateDownloadThreadNum(ModelDelegate.getInstance().getDownloadThreadMode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        // Must follow initViews, which creates the presenter and finds the switches that
        // loadSettings writes to.
        loadSettings();

    }
    private void onSaveDataEnabled() {
    }

    /**
     * 清除缓存操作
     */
    public void clearCache() {
        // The task runs on the shared thread pool. The label is emptied and the toast shown at
        // once, without waiting for the deletion to finish.
        new ClearCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The size string returned by the task is never written back, so the label stays empty
        // after clearing.
        cacheSizeText.setText("");
        ToastUtils.showToast(R.string.clear_cache_result, Toast.LENGTH_SHORT);

        Map<String, Object> attr = new HashMap<String, Object>();
        String where = "设置页_清除缓存";
        attr.put("where", where);
        // Click analytics are keyed by "where"; the same pattern is used for the check-new-version
        // row.
        BigDataReporter.reportClick(attr);
    }

    public void applySaveData(boolean isChecked) {
        presenter.onDataSaverChanged(isChecked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void showPageEnd() {
        finish();
    }

    @Override
    public void selectPageIndex(int pageIndex) {
        // The presenter reports the chosen thread count option through this PagerView callback,
        // and the index is passed straight on as the label's mode.
        NeoStoreLog.debugWithTag(tag, "onDownloadThreadNumRefresh");
        updateDownloadThreadNum(pageIndex);
    }

    public void applyDeleteInstallPackage(boolean isChecked) {
        presenter.onAutoDeleteChanged(isChecked);
    }

    public void applyApplicationUpdate(boolean isChecked) {
        presenter.onUpdateRemindChanged(isChecked);
    }

    public void applyContentRecommend(boolean isChecked) {
        presenter.onRecommendRemindChanged(isChecked);
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        // Shows the logout row when enabled is true and removes it from the layout otherwise.
        exitLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes a direct switch change to the presenter by switch id. The auto update switch id is
     * matched but does nothing.
     */
    private class SwitchChangeListener implements NubiaSwitch.OnChangedListener {

        @Override
        public void onSwitchChanged(NubiaSwitch sb, boolean isChecked) {

            switch (sb.getId()) {
                case R.id.save_data_switch:
                    // The extra hook runs only when saving data is switched on; the presenter is
                    // told in both directions.
                    if (isChecked) {
                        onSaveDataEnabled();
                    }

                    applySaveData(isChecked);
                    break;
                case R.id.auto_update_switch:
                     break;
                case R.id.delete_install_package_switch:
                    applyDeleteInstallPackage(isChecked);
                    break;
                case R.id.application_update_switch:
                    applyApplicationUpdate(isChecked);
                    break;
                case R.id.content_recommend_switch:
                    applyContentRecommend(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.exit_setting:
                    // Logout asks for confirmation first. Only the confirm button logs out; the
                    // close button just dismisses the dialog.
                    CommonUtils.showContentDialog(SettingActivity.this, SettingActivity.this.getString(R.string.confirm_exit_login_title),
                            new com.orhanobut.dialogplus.OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View view) {
                                    switch (view.getId()) {
                                        case R.id.footer_confirm_button:
                                            // When CommonUtils reports a double click, the tap is
                                            // ignored: no logout runs and the dialog stays open.
                                            if (CommonUtils.isDoubleClick()) {
                                                return;
                                            }

                                            presenter.logout();
                                            // falls through to close the dialog
                                        case R.id.footer_close_button:
                                            dialog.dismiss();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    break;
                case R.id.clear_cache_layout:

                    clearCache();
                    break;
                case R.id.check_new_version_layout:

                    // This row only records a click event; no version check runs in this class.
                    Map<String, Object> attr = new HashMap<String, Object>();
                    String where = "设置页_检测新版本";
                    attr.put("where", where);
                    BigDataReporter.reportClick(attr);
                    break;
                case R.id.feedback_layout:
                    presenter.openFeedback(SettingActivity.this);
                    break;
                case R.id.tv_about:
                    presenter.openAbout(SettingActivity.this);
                    break;
                case R.id.thread_cnt_setting:
                    presenter.showThreadCountDialog(SettingActivity.this);
                    break;
                case R.id.auto_update_layout:
                    presenter.openAutoUpdateSetting(SettingActivity.this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles a tap anywhere on a switch's row. The new value is the opposite of the switch's
     * current state; it is stored in the flag, sent to the presenter and then applied to the
     * switch. Each setting is tracked under its own key: for example, a checked save-data switch
     * becomes false, and "setting_less" = "false" is logged under the "setting" event.
     */
    private class ToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HashMap<String, String> attrs=new HashMap<String, String>();
            switch (v.getId()) {
                // The auto update row's listener is replaced by SettingClickListener in initViews,
                // so this case is not reached from that row.
                case R.id.auto_update_layout:
                    break;
                case R.id.save_data_layout:
                    saveDataEnabled = !saveDataSwitch.isChecked();
                    presenter.onDataSaverChanged(saveDataEnabled);
                    saveDataSwitch.setChecked(saveDataEnabled);

                    attrs.put("setting_less", String.valueOf(saveDataEnabled));
                    AnalyticsHelper.trackEventWithValues(SettingActivity.this,"setting",attrs);
                    break;
                case R.id.delete_install_package_layout:
                    deleteInstallPackageEnabled = !deleteInstallPackageSwitch.isChecked();
                    presenter.onAutoDeleteChanged(deleteInstallPackageEnabled);
                    deleteInstallPackageSwitch.setChecked(deleteInstallPackageEnabled);

                    attrs.put("setting_delete", String.valueOf(deleteInstallPackageEnabled));
                    AnalyticsHelper.trackEventWithValues(SettingActivity.this,"setting",attrs);
                    break;
                case R.id.application_update_layout:
                    applicationUpdateEnabled = !applicationUpdateSwitch.isChecked();
                    presenter.onUpdateRemindChanged(applicationUpdateEnabled);
                    applicationUpdateSwitch.setChecked(applicationUpdateEnabled);

                    attrs.put("setting_update", String.valueOf(applicationUpdateEnabled));
                    AnalyticsHelper.trackEventWithValues(SettingActivity.this,"setting",attrs);
                    break;
                case R.id.content_recommend_layout:
                    contentRecommendEnabled = !contentRecommendSwitch.isChecked();
                    presenter.onRecommendRemindChanged(contentRecommendEnabled);
                    contentRecommendSwitch.setChecked(contentRecommendEnabled);

                    attrs.put("setting_recommend", String.valueOf(contentRecommendEnabled));
                    AnalyticsHelper.trackEventWithValues(SettingActivity.this,"setting",attrs);
                    break;
                default:
                    // An unknown id returns without logging anything.
                    return;
            }
        }
    }

    /**
     * In the background it clears the image loader's disk and memory caches, deletes the cache
     * directory and returns the formatted size of what remains. onPostExecute passes the result to
     * onClearCacheDone, which only calls the base onPostExecute.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return clearCacheInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onClearCacheDone(String s) {
            super.onPostExecute(s);

        }

        protected String clearCacheInBackground(Void... params) {
            ImageLoaderManager.getInstance().clearDiskCache();
            ImageLoaderManager.getInstance().clearMemoryCache();
            FileUtils.deleteRecursively(ImageLoaderManager.getCacheDirPath());
            // The size is measured after the deletion, so it shows whatever is left in the
            // directory.
            return FileUtils.formatDirectorySize(ImageLoaderManager.getCacheDirPath());
        }

        @Override
        protected void onPostExecute(String s) {
            onClearCacheDone(s);
        }
    }
}
