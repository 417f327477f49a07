/*
 * Runs the three-tab home screen and, from onCreate, sets up the work around it: starting and
 * binding FitAppService, permission and write-settings requests, an upgrade check on a
 * single-thread executor, and listeners for socket state, local broadcasts, EventCenter event 16
 * and account messages from SyncManager. initData, initView and initListener are AppBaseActivity
 * hooks that depend on each other. initListener needs the views found in initView and the
 * fragment, title and icon arrays built in initData. Several dialogs share the mainDialog field,
 * so showing one replaces the reference to another. onDestroy undoes the service binding, the
 * message listener, the broadcast receiver and the event listener, and resets the shared network
 * flag.
 */
package cn.dradaria.fitapp.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.config.PermissionConstants;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.commonui.tab.NubiaFragmentPagerAdapter;
import cn.dradaria.fitapp.commonui.tab.NubiaPagerTab;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStarter;
import cn.dradaria.fitapp.home.settings.WatchSettingsFragment;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeRepositoryFactory;
import cn.dradaria.fitapp.home.settings.picture.PictureSettings;
import cn.dradaria.fitapp.home.status.WatchStatusFragment;
import cn.dradaria.fitapp.home.store.WatchResourceStoreFragment;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncCommand;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.upgrade.UpgradeManager;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.NetworkUtils;
import cn.dradaria.fitapp.utils.PermissionUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SyncCallback;
import cn.dradaria.fitapp.utils.SyncTaskForwarder;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.wear.AppContext;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HomeActivity extends AppBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static, so every instance shares it: onResume sets it to true and onPause sets it to false.
     */
    public static boolean isForeground = false;
    /**
     * Backing list for the pager adapter. initData fills it in tab order, and the adapter reads it
     * by position, so its indexes must line up with tabTitles and tabIcons.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private NubiaPagerTab pagerTitle;
    private String[] tabTitles;
    private int[] tabIcons;
    private SyncTaskForwarder accountChannel;
    /**
     * Single worker thread, so upgrade checks queued by checkUpgrade run one at a time and off the
     * main thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private UpgradeManager upgradeChecker;
    /**
     * Shared by the upgrade, mobile-data download and factory-reset dialogs. Each new show
     * overwrites the field, so dismissDialog(mainDialog) only reaches the most recent one.
     */
    private CommonAlertDialog mainDialog;
    private CommonAlertDialog gpsDialog;
    /**
     * Set just before a report is sent and cleared in both callbacks, so the repeated
     * reportAddress calls from onResume and onActivityResult do not start a second report while
     * one is pending.
     */
    private boolean isReportingAddress = false;
    private BroadcastReceiver lowSpaceReceiver;
    private CommonAlertDialog lowVolumeDialog;
    private LocalBroadcastManager broadcastManager;
    private CommonAlertDialog bluetoothDialog;

    /**
     * Registered for event id 16 only while Wi-Fi switching is allowed. Any switchresult other
     * than connect, including a missing key, raises the disconnect tip. That tip builds a dialog,
     * so it is posted through runOnUiThread.
     */
    private final EventListener eventListener = (eventId, args) -> {
        if(eventId == 16){
            // Expects args[0] to be a JSONObject; any other type throws ClassCastException here.
            JSONObject jsonObject = (JSONObject) args[0];
            String switchResult = jsonObject.optString("switchresult");
            LogUtils.debug("HomeActivity", "onEvent: set bt net result : " +switchResult);
            if(!"connect".equals(switchResult)){
                runOnUiThread(() -> showBluetoothDisconnectDialog());
            }
        }
    };
    /**
     * Null until onServiceConnected delivers the binder. Binding is asynchronous, so reConnection
     * and onResume check it before use.
     */
    private FitAppService fitAppService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to FitAppService.LocalBinder; a binder of any other type throws
            // ClassCastException.
            FitAppService.LocalBinder binder = (FitAppService.LocalBinder) iBinder;
            fitAppService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private void bindFitService() {
        // BIND_AUTO_CREATE creates the service if it is not yet running, so the bind does not
        // depend on the start call having taken effect.
        bindService(new Intent(this, FitAppService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void startFitService() {
        Intent intent = new Intent(this, FitAppService.class);
        // From API 26 the platform restricts background service starts, so startForegroundService
        // is used there. The service is then required by the platform to call startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The bind follows the start so that fitAppService becomes available to onResume and
        // reConnection.
        bindFitService();
    }

    private void unbindFitService() {
        // unbindService throws IllegalArgumentException for a connection that was never bound.
        // This happens when startFitService was never reached, for example while READ_CONTACTS is
        // still missing. The exception is printed and otherwise ignored.
        try {
            unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUpgrade() {
        // The check runs only on Wi-Fi, and only when at least three days have passed since the
        // stored upgrade timestamp.
        if (NetworkUtils.isWifiConnected(this) && shouldCheckUpgrade()) {
            // The UpgradeManager is created on the executor thread and stored in upgradeChecker.
            // The dialog buttons and onDestroy later read it.
            executor.execute(() -> {
                upgradeChecker = new UpgradeManager();
                upgradeChecker.setListener(new UpgradeManager.UpgradeListener() {
                    @Override
                    public void onNoUpgrade() {
                    }

                    @Override
                    public void onUpgradeReady(String msg) {
                        showUpgradeDialog();
                    }

                    @Override
                    public void onUpgradeError() {
                    }
                });
                upgradeChecker.checkForUpdate();
            });
        }
    }

    private boolean shouldCheckUpgrade() {
        // Defaults to 0 when nothing is stored, so on first run the difference is the whole
        // current time and the check passes.
        long lastTimestamp = PreferenceUtils.getLong("APP_UPGRADE_TIMESTAMP", 0);
        long currentTimestamp = System.currentTimeMillis();
        // 3*24*60*60*1000 is 259,200,000 ms, or three days, which still fits in an int before it
        // is widened for the long comparison. Example: with a timestamp saved at T, a check at
        // T+200,000,000 returns false and a check at T+259,200,000 returns true.
        return (currentTimestamp - lastTimestamp) >= 3*24*60*60*1000;
    }

    private boolean shouldShowLowCapacityTip() {
        // The key is prefixed with the user id, so each account keeps its own three-day throttle
        // for the low-capacity tip.
        long lastShowLowTipTime = PreferenceUtils.getLong(UserCenterMgr.getUserId() + "SHOW_LOW_CAPACITY_TIMESTAMP",0);
        long currentMillis = System.currentTimeMillis();
        LogUtils.info("HomeActivity", "lastShowLowTipTime : " + lastShowLowTipTime +", currentTimeMillis : " + currentMillis);
        return (currentMillis - lastShowLowTipTime) >= 3*24*60*60*1000;
    }

    private void showUpgradeDialog() {
        // Any dialog currently held in mainDialog is dismissed first, because the field can track
        // only one dialog and is about to be overwritten.
        dismissDialog(mainDialog);
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(HomeActivity.this, R.style.Theme_Nubia_Dialog);
        // Not cancelable, and touches outside are ignored, so the user has to pick one of the two
        // buttons.
        builder.cancelable(false);
        builder.title(getString(R.string.new_app_version));
        builder.positiveButton(getString(R.string.upgrade_immediately_tips), R.color.color_white_100, () -> {
            dismissDialog(mainDialog);
            // On mobile data a second confirmation is shown before downloading; on any other
            // network the download starts at once. upgradeChecker can be null after onDestroy,
            // hence the check.
            if (NetworkUtils.isMobileNetwork(this)) {
                showTrafficDownloadDialog();
            } else {
                if (upgradeChecker != null)
                    upgradeChecker.startDownload();
            }
        });

        builder.negativeButton(getString(R.string.talk_later_tips), R.color.color_white_100, () -> {
            dismissDialog(mainDialog);
            // Only choosing later stores the timestamp, which starts the three-day wait checked by
            // shouldCheckUpgrade.
            PreferenceUtils.putLong("APP_UPGRADE_TIMESTAMP", System.currentTimeMillis());
        });

        mainDialog = builder.create();
        mainDialog.setGravity(Gravity.CENTER);
        mainDialog.setLayoutId(R.layout.alert_center_dialog_layout);
        mainDialog.setCanceledOnTouchOutside(false);
        mainDialog.show();
    }

    private void showBluetoothDisconnectDialog() {
        // When allowed, the tip is shown and then Wi-Fi switching is turned off and eventListener
        // removed. Later event 16 notifications therefore no longer reach this activity.
        boolean isWifiSwitchAllowed = SystemUtils.isWifiSwitchAllowed();
        if(isWifiSwitchAllowed) {
            dismissDialog(bluetoothDialog);
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(HomeActivity.this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(false);
            builder.title(getString(R.string.bluetooth_network_share_disconnect_tip));
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> dismissDialog(bluetoothDialog));
            bluetoothDialog = builder.create();
            bluetoothDialog.setGravity(Gravity.CENTER);
            bluetoothDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            bluetoothDialog.setCanceledOnTouchOutside(false);
            bluetoothDialog.show();
            SystemUtils.setAllowWifiSwitch(false);
            removeEventListener();
        }
    }

    /**
     * Synchronized on the activity, so the timestamp check, the dialog and the timestamp write
     * happen as one step. Two LOW_SPACE_TIP broadcasts in a row show at most one dialog within
     * three days.
     */
    private synchronized void showLowCapacityDialog() {
        if(shouldShowLowCapacityTip()) {
            dismissDialog(lowVolumeDialog);
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(HomeActivity.this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(false);
            builder.title(getString(R.string.nubia_wear_low_volume_tip));
            builder.singleButton(getString(R.string.ok), R.color.color_white_100, () -> dismissDialog(lowVolumeDialog));

            lowVolumeDialog = builder.create();
            lowVolumeDialog.setGravity(Gravity.CENTER);
            lowVolumeDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            lowVolumeDialog.setCanceledOnTouchOutside(false);
            lowVolumeDialog.show();
            // This also removes eventListener from EventCenter, so the Bluetooth-disconnect tip
            // stops arriving once the low-capacity tip has been shown.
            removeEventListener();
            // The timestamp is written after showing, so the three-day window starts from this
            // display.
            PreferenceUtils.putLong(UserCenterMgr.getUserId() + "SHOW_LOW_CAPACITY_TIMESTAMP", System.currentTimeMillis());
        }
    }

    private void removeEventListener() {
        if (eventListener != null) {
            EventCenter.removeListener(eventListener);
        }
    }

    /**
     * Unlike the upgrade prompt this one is cancelable. Cancel does nothing, and continue starts
     * the download only if upgradeChecker still exists.
     */
    private void showTrafficDownloadDialog() {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(HomeActivity.this, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        builder.title(getString(R.string.traffic_download_tips));
        builder.negativeButton(getString(R.string.cancel), R.color.color_white_100, () -> {
        });
        builder.positiveButton(getString(R.string.continue_download_tips), R.color.color_white_100, () -> {
            if (upgradeChecker != null)
                upgradeChecker.startDownload();
        });
        mainDialog = builder.create();
        mainDialog.setGravity(Gravity.CENTER);
        mainDialog.setLayoutId(R.layout.alert_center_dialog_layout);
        mainDialog.setCanceledOnTouchOutside(false);
        mainDialog.show();
    }

    private void showFactoryResetDialog() {
        LogUtils.debug("HomeActivity", "showWatchFactoryResetTipsDialog");
        // The bonded-device address and the guide-bonded flag are cleared before the dialog
        // appears. checkGuideStatus therefore sends the user to GuideActivity on the next start
        // even if the dialog is never acknowledged.
        PreferenceUtils.putString("nubia_bonded_device_addr", "");
        PreferenceUtils.putBoolean("nubia_guide_bonded", false);
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(HomeActivity.this, R.style.Theme_Nubia_Dialog);
        builder.cancelable(false);
        builder.message(getString(R.string.wear_watch_factory_reset_tips_new));
        // The only button leads to goToGuide, which replaces this task with the guide.
        builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> goToGuide());
        mainDialog = builder.create();
        mainDialog.setGravity(Gravity.CENTER);
        mainDialog.setLayoutId(R.layout.alert_center_dialog_layout);
        mainDialog.setCanceledOnTouchOutside(false);
        mainDialog.show();
    }

    private void goToGuide() {
        Intent intent = new Intent(HomeActivity.this, GuideActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so going back from the guide
        // does not return here. finish() is still called on this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // Clearing the flag lets checkDeviceSync start a sync again on a later connection.
        SystemUtils.setNetworkConnected(false);
    }

    private void observeAccountMessages() {
        SyncManager manager = SyncManager.getInstance();
        // Forwarder for the account channel. It is added to SyncManager here and removed, then
        // nulled, in onDestroy.
        accountChannel = new SyncTaskForwarder(manager, "account");
        manager.addMsgListener(accountChannel);
        accountChannel.setListener(new SyncCallback() {
            @Override
            public void onSyncResult(SyncManager manager, String msg) {
                LogUtils.error("HomeActivity", "observerAccountMessage onMsg msg : " + msg);
                Gson gson = new Gson();
                SyncCommand command;
                try {
                    // Gson returns null for null or empty input, hence the null check that
                    // follows. Malformed JSON throws JsonSyntaxException, which is logged and the
                    // message dropped.
                    command = gson.fromJson(msg, SyncCommand.class);
                    if (command != null) {
                        SyncCommand.Payload data = command.getData();
                        LogUtils.error("HomeActivity", "observerAccountMessage odata.getType() : " + (data != null ? data.getContent() : null));
                        // Only a payload whose content equals statusreport triggers the
                        // factory-reset flow; every other account message is logged and ignored.
                        if (data != null
                            && "statusreport".equals(data.getContent())) {
                            showFactoryResetDialog();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    LogUtils.error("HomeActivity", "syncUserDataToWatch JsonSyntaxException e : " + e.getMessage());
                }
            }
        });
    }

    private void reportAddress() {
        // Each guard returns early: no coarse-location permission, no active network, no IMEI, the
        // watch for this IMEI already activated, or a report already in flight. A report is sent
        // only when all of them pass.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LogUtils.debug("HomeActivity", "reportAddress not has location permission ");
            return;
        }
        if (!SystemUtils.hasActiveNetwork()) {
            LogUtils.debug("HomeActivity", "reportAddress not has Network ");
            return;
        }
        SyncManager manager2 = SyncManager.getInstance();
        String imei = manager2.getImei();
        if (TextUtils.isEmpty(imei)) {
            LogUtils.debug("HomeActivity", "reportAddressresumeReportAddress imei is null");
            return;
        }
        // Activation is stored per IMEI, so a watch with a different IMEI is reported again.
        boolean isActivation = PreferenceUtils.getBoolean("WATCH_HAS_ACTIVATION" + imei, false);
        LogUtils.debug("HomeActivity", "reportAddress isActivation : " + isActivation);
        if (isActivation) {
            return;
        }
        LogUtils.debug("HomeActivity", "reportAddress isReporting : " + isReportingAddress);
        if (isReportingAddress) {
            return;
        }
        isReportingAddress = true;
        UserCenterMgr.reportAddress(new ResultCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtils.debug("HomeActivity", "reportAddress errorCode : " + errorCode);
                isReportingAddress = false;
                // Error code 12 is the one case that asks for location services. Other errors only
                // clear the flag, so the next onResume retries the report.
                if (errorCode == 12) {
                    showGpsDialog();
                }
            }

            @Override
            public void onSuccess(Object result) {
                LogUtils.debug("HomeActivity", "reportAddress onSuccess ");
                isReportingAddress = false;
                // Uses the imei captured before the request, so the activation flag is written for
                // the watch that was actually reported.
                PreferenceUtils.putBoolean("WATCH_HAS_ACTIVATION" + imei, true);
            }
        });
    }

    private void showGpsDialog() {
        // The dialog is built once and then reused. The isShowing check stops it from being shown
        // twice when onActivityResult and the report callback both ask for it.
        if (gpsDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(HomeActivity.this, R.style.Theme_Nubia_Dialog);
            builder.titleWithColor(getString(R.string.nubia_gps_open_tip), R.color.color_white);
            builder.positiveButton(getString(R.string.enable), R.color.nubia_dialog_red_button, () -> {
                // Request code 1000 routes the return from location settings into
                // onActivityResult, which either retries the report or shows this dialog again.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1000);
            });
            builder.negativeButton(getString(R.string.cancel), R.color.color_white, () -> {
            });
            gpsDialog = builder.create();
            gpsDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            gpsDialog.setCancelable(true);
            gpsDialog.setGravity(Gravity.CENTER);
        }
        if (gpsDialog != null && !gpsDialog.isShowing()) {
            gpsDialog.show();
        }
    }

    private void initUserId() {
        String userId = UserCenterMgr.getUserId();
        if (SystemUtils.isNotBlank(userId)) {
            try {
                // Integer.valueOf throws NumberFormatException for non-numeric ids and for values
                // outside int range, and that case is only logged. Example: an id of 3000000000 is
                // never tracked.
                int id = Integer.valueOf(userId).intValue();
                AppContext appContext = AppContext.getInstance();
                appContext.trackUserId(id);
                LogUtils.info("HomeActivity", "init user id success " + id);
            } catch (NumberFormatException e) {
                LogUtils.error("HomeActivity", "init user id failed.");
            }
        }
    }

    private void registerEventListener() {
        // Listens only while Wi-Fi switching is allowed, the same condition
        // showBluetoothDisconnectDialog checks before showing its tip.
        boolean isWifiSwitchAllowed = SystemUtils.isWifiSwitchAllowed();
        if(isWifiSwitchAllowed) {
            EventCenter.addListenerForEvent(eventListener, 16);
        }
    }

    private void registerLowSpaceReceiver() {
        lowSpaceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getExtras can be null, which is checked before reading the code. getInt returns
                // 0 when the key is absent, so no toast appears in that case.
                Bundle bundle = intent.getExtras();
                switch (intent.getAction()){
                    case "IMPORT_MUSIC_ERROR":
                        LogUtils.debug("HomeActivity", "IMPORT_MUSIC_ERROR");
                        if(bundle != null){
                            int errorCode = bundle.getInt("IMPORT_MUSIC_ERROR_CODE");
                            // Only error code -1000 produces the not-enough-space toast; any other
                            // code just falls through after the log line.
                            if(-1000 == errorCode){
                                ToastUtils.showToast(HomeActivity.this, R.string.wear_space_not_enough);
                            }
                        }
                        break;
                    case "LOW_SPACE_TIP":
                        LogUtils.debug("HomeActivity", "LOW_SPACE_TIP");
                        showLowCapacityDialog();
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("IMPORT_MUSIC_ERROR");
        intentFilter.addAction("LOW_SPACE_TIP");
        // Registered with the application context's LocalBroadcastManager, so only in-process
        // broadcasts reach the receiver. onDestroy unregisters it through the same
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcastManager.registerReceiver(lowSpaceReceiver, intentFilter);
    }

    private void observeSocketState() {
        LiveData<Integer> liveData = SocketUtils.getStateLiveData();
        // Observed with this activity as lifecycle owner, so values arrive on the main thread only
        // while the activity is started, and observation ends when it is destroyed.
        liveData.observe(this, integer -> {
            SocketUtils.SocketState state;
            if (integer != null) {
                // The integer is used as an ordinal index into SocketState, so a value outside
                // values() throws ArrayIndexOutOfBoundsException. A null value is treated as
                // STATE_NONE.
                state = SocketUtils.SocketState.values()[integer];
            } else {
                state = SocketUtils.SocketState.STATE_NONE;
            }
            // Only STATE_CONNECTED triggers work: the sync check, a marquee reload, the flag send
            // when Wi-Fi switching is allowed, and the idle handler.
            if (state == SocketUtils.SocketState.STATE_CONNECTED) {
                LogUtils.info("HomeActivity", "Socket State Change");
                checkDeviceSync();
                MarqueeRepositoryFactory.createRepository(getApplicationContext()).reload();
                if (SystemUtils.isWifiSwitchAllowed()) {
                    SyncManager.getInstance().sendFlag(0, false);
                }
                FitAppApplication application = FitAppApplication.getInstance();
                PictureSettings settings = new PictureSettings(this);
                boolean enabled = settings.readFlag("worker_enabled");
                // The idle handler is added only when the application instance exists and the
                // worker_enabled flag is set.
                if (application != null && enabled) {
                    SyncManager.getInstance().addIdleHandler(application.idleHandler);
                }
            }
        });
    }

    private void checkDeviceSync() {
        // Starts a sync only when the socket state is 3 and the network flag is not yet set, then
        // sets the flag. Repeated connected events therefore start it once, until goToGuide or
        // onDestroy clears the flag.
        int state = SocketUtils.getState();
        boolean isNetWorkConnected = SystemUtils.isNetworkConnected();
        if (state == 3 && !isNetWorkConnected) {
            SyncStarter.startIfConnected();
            SystemUtils.setNetworkConnected(true);
        }
    }

    private void checkGuideStatus() {
        // Requests the account info and the password-empty check from the cloud, both with null
        // callbacks, before looking at the guide flag.
        clearUserInfo();
        LogUtils.debug("HomeActivity", "checkLoginAndGuide has login");
        boolean isGuideBonded = PreferenceUtils.getBoolean("nubia_guide_bonded", false);
        // When the guide-bonded flag is false, GuideActivity opens on top without finishing this
        // activity.
        if (!isGuideBonded) {
            Intent intent = new Intent(HomeActivity.this, GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void clearUserInfo() {
        UserCenterMgr.getAccountInfoFromCloud(null);
        UserCenterMgr.userPasswordEmptyCheck(null);
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Holds the entries of PermissionConstants.PERMISSIONS that are not granted yet.
            List<String> permissions = PermissionUtils.getMissingPermissions(this, PermissionConstants.PERMISSIONS);
            // The service starts now unless READ_CONTACTS is still missing; in that case
            // onRequestPermissionsResult starts it after the grant. Example: if only storage is
            // missing, the service starts here and storage is then requested.
            if (permissions.size() == 0
                || !permissions.contains(Manifest.permission.READ_CONTACTS)) {
                requestWriteSettings();
                startFitService();
            }

            if (permissions.size() > 0) {
                // The request code is not checked in onRequestPermissionsResult, which reacts only
                // to the returned permission list.
                int requestCode = 1;
                PermissionUtils.requestPermissions(this, permissions, requestCode);
            }
        } else {
            // Below M, permissions are granted at install, so write settings and the service start
            // unconditionally.
            requestWriteSettings();
            startFitService();
        }
    }

    private void requestWriteSettings() {
        // Settings.System.canWrite and the write-settings screen exist from API 23, so below M
        // there is nothing to query or request.
        boolean hasSettingsChange = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || Settings.System.canWrite(this);
        if (!hasSettingsChange) {
            // Opens the system write-settings screen for this package. onActivityResult acts only
            // on request code 1000, so the return with 200 is just logged.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 200);
        } else {
            LogUtils.info("HomeActivity", "has all permission");
        }
    }

    public void showStatusPage() {
        // viewPager is null before initView and after onDestroy.
        if (viewPager != null)
            viewPager.setCurrentItem(0);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Tab order is status, store, settings. showStatusPage relies on the status page being
        // index 0.
        WatchStatusFragment watchStatusFragment = new WatchStatusFragment();
        fragments.add(watchStatusFragment);
        WatchResourceStoreFragment watchStoreFragment = new WatchResourceStoreFragment();
        fragments.add(watchStoreFragment);
        WatchSettingsFragment watchSettingsFragment = new WatchSettingsFragment();
        fragments.add(watchSettingsFragment);
        tabTitles = new String[]{getString(R.string.home_frag_tab_title_personal_status), getString(R.string.home_frag_tab_title_resource_store), getString(R.string.home_frag_tab_title_my_settings)};
        // One icon per title. An index not defined in home_tabs_image falls back to the app logo
        // through the getResourceId default.
        tabIcons = new int[tabTitles.length];
        TypedArray array = getResources().obtainTypedArray(R.array.home_tabs_image);
        for (int i = 0; i < tabTitles.length; i++) {
            tabIcons[i] = array.getResourceId(i, R.drawable.nubia_fit_logo);
        }
        // TypedArray instances are pooled, so the array must be recycled once the ids are read.
        array.recycle();
    }

    /**
     * Tolerates null and dismisses only a dialog that is actually showing, so it can be called on
     * any of the dialog fields at any time.
     */
    public void dismissDialog(CommonAlertDialog dialog){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        viewPager = findViewById(R.id.home_vp);
        pagerTitle = findViewById(R.id.home_pager_title);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // The adapter reads fragments, tabTitles and tabIcons by position, so all three must have
        // the same length.
        NubiaFragmentPagerAdapter pagerAdapter = new NubiaFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids come from each fragment's hashCode, so each page is identified by its
                // fragment instance.
                return fragments.get(position).hashCode();
            }

            @SuppressLint("NewApi")
            @Override
            public Drawable getPageIcon(int position) {
                // Context.getDrawable(int) exists from API 21, which is why the NewApi lint check
                // is suppressed.
                return getDrawable(tabIcons[position]);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerTitle);
        // With three pages, a limit of 2 keeps every fragment attached, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // The title strip is bound after the adapter is set, so it can read the page titles and
        // icons.
        pagerTitle.setViewPager(viewPager);

    }

    public void reConnection() {
        LogUtils.debug("HomeActivity", "enter reConnection");
        // Asks the bound service to sync with the reason homeResume; it only logs if the bind has
        // not completed yet.
        if (fitAppService != null) {
            fitAppService.requestSync("homeResume");
        } else {
            LogUtils.debug("HomeActivity", "reConnection(),myService is null");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.error("HomeActivity", "onActivityResult requestCode : " + requestCode);
        // 1000 is the request code used by showGpsDialog; returns from other screens are only
        // logged.
        if (requestCode == 1000) {
            LogUtils.error("HomeActivity", "onActivityResult checkGPSlsOpen() : " + SystemUtils.isGpsEnabled());
            if (SystemUtils.isGpsEnabled()) {
                reportAddress();
            } else {
                showGpsDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //直接退出app
        LogUtils.error("HomeActivity", "reportAddress enter onBackPressed()");
        // After the default back handling finishes this activity, the application finishes every
        // activity it keeps track of.
        FitAppApplication fitAppApplication = FitAppApplication.getInstance();
        fitAppApplication.finishAllActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSplash = true;
        LogUtils.debug("HomeActivity", "onCreate");
        // Called before requestPermissions and the listeners; the check itself runs on the
        // executor thread.
        checkUpgrade();
        SystemUtils.setHomeActivityVisible(true);
        // Runs before the socket observer is attached, so a socket that is already in state 3
        // starts its sync right away.
        checkDeviceSync();
        // May open GuideActivity, but the remaining setup still runs, so the listeners and
        // receiver are registered even while the guide is showing.
        checkGuideStatus();
        requestPermissions();
        registerEventListener();
        observeSocketState();
        registerLowSpaceReceiver();
        observeAccountMessages();
        // AppContext is initialised before initUserId passes the numeric user id to it.
        AppContext.getInstance().init(FitAppApplication.getInstance());
        initUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug("HomeActivity", "onDestroy");
        SystemUtils.setHomeActivityVisible(false);
        PreferenceUtils.putLong("nubia_home_destroy", System.currentTimeMillis());
        // Safe even if the service was never bound, because unbindFitService catches the
        // exception.
        unbindFitService();
        SyncManager.getInstance().removeMsgListener(accountChannel);
        accountChannel = null;
        fragments.clear();
        viewPager.removeAllViews();
        // Nulling viewPager turns showStatusPage into a no-op on this destroyed instance.
        viewPager = null;
        if (upgradeChecker != null)
            upgradeChecker.clearListener();
        upgradeChecker = null;
        if (mainDialog != null && mainDialog.isShowing())
            mainDialog.dismiss();
        if (gpsDialog != null && gpsDialog.isShowing())
            gpsDialog.dismiss();
        // lowSpaceReceiver and broadcastManager are assigned together in registerLowSpaceReceiver,
        // so broadcastManager is set whenever this branch runs.
        if (lowSpaceReceiver != null) {
            broadcastManager.unregisterReceiver(lowSpaceReceiver);
        }
        dismissDialog(mainDialog);
        dismissDialog(bluetoothDialog);
        dismissDialog(lowVolumeDialog);
        removeEventListener();
        // Clearing the flag lets the next HomeActivity start a sync on its first connection.
        SystemUtils.setNetworkConnected(false);
        BluetoothHelper.releaseInstance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug("HomeActivity", "onNewIntent");
    }

    @Override
    protected void onPause() {
        isForeground = false;
        // With socket state 3, leaving the screen sends a status request, the same call onResume
        // makes in that state.
        if (SocketUtils.getState() == 3) {
            SyncManager.getInstance().requestStatus();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.debug("HomeActivity","permissions = " + Arrays.toString(permissions) + ", grantResults = " + Arrays.toString(grantResults));
        // Guards against an empty result array, which the platform delivers when the request is
        // interrupted.
        if ((permissions != null && permissions.length > 0)){
            // The service starts once READ_CONTACTS is among the granted permissions.
            int index = Arrays.asList(permissions).indexOf(Manifest.permission.READ_CONTACTS);
            // indexOf returns -1 when READ_CONTACTS was not part of this request, and then the
            // service is not started here.
            if(index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED){
                startFitService();
            }
        }
        // Checks storage first, then phone state, then coarse location. The first missing one gets
        // the permission dialog, and each granted step dismisses any dialog already shown.
        // Example: with storage and phone state granted but location denied, the location dialog
        // appears.
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            dismissPermissionDialog();
            if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                dismissPermissionDialog();
                if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    dismissPermissionDialog();
                } else {
                    showPermissionDialog(getString(R.string.nubia_permissions_of_location), true);
                }
            } else {
                showPermissionDialog(getString(R.string.nubia_permissions_of_read_phone_state), true);
            }
        } else {
            showPermissionDialog(getString(R.string.nubia_permissions_of_storage), true);
        }
    }

    @Override
    protected void onResume() {
        LogUtils.debug("HomeActivity", "onResume");
        SystemUtils.setHomeActivityVisible(true);
        isForeground = true;
        // Any state other than 3 asks the service to resync. This only logs while fitAppService is
        // still null, as on the first resume right after binding.
        if (SocketUtils.getState() != 3) {
            if (fitAppService != null) {
              fitAppService.requestSync("homeResume");
            } else {
                LogUtils.debug("HomeActivity", "onResume(),myService is null");
            }
        } else {
            // In state 3, a status request is sent instead of a resync.
            SyncManager.getInstance().requestStatus();
        }
        // Retries the address report on every resume. Its guards return early once the watch is
        // activated or while a report is pending.
        reportAddress();
        super.onResume();
    }
}
