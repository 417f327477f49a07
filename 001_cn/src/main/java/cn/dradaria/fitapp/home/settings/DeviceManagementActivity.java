/*
 * Presents the bound device's details on a settings screen and drives three actions from it:
 * unbinding, an on-demand version check and opening the network share screen. Connection changes
 * arrive through the socket state LiveData, and device info messages arrive through a SyncManager
 * listener. Both refresh the battery and capacity rows, and the LiveData path also toggles the
 * version row and the connected flag that gates version checks. Version check results come back
 * through a weakly held observer registered with UpdateManager and are handled on the UI thread. A
 * successful unbind stops the service, then either sends a message to the device or clears stored
 * binding data and restarts at the guide screen in a fresh task.
 */
package cn.dradaria.fitapp.home.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.settings.wechat.NetworkShareActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.NamedCallback;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.update.ObserverInfo;
import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.update.StateValues;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.UpdateManager;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;
import cn.dradaria.fitapp.utils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * Shows the bound device's name, connection state, battery, free space and version. It also hosts
 * the unbind, version-check and network-share entries. The listeners added in initView are
 * removed again in onDestroy.
 */
public class DeviceManagementActivity extends AppBaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceManagementActivity";
    private TextView connectStatusText;
    private TextView batteryText;
    private TextView capacityText;
    private TextView currentVersionText;
    private Button unbindButton;
    private LinearLayout versionContainer;
    private RelativeLayout versionLayout;
    private RelativeLayout networkShareLayout;
    private ProgressDialog loadingDialog;
    private CommonAlertDialog unbindDialog;
    private CommonAlertDialog newVersionDialog;
    /**
     * Set in initViews and set back to null in onDestroy after cleanup; startVersionCheck calls
     * into it, so version checks run only between those two points.
     */
    private UpdateManager updateManager = null;

    //新版本提示动画
    private ProgressBar versionProgress;
    private Context context;
    /**
     * Mirrors the last state seen by the LiveData observer: true only for STATE_CONNECTED. The
     * version row click returns early while it is false.
     */
    private boolean connected = false;

    /**
     * Created in initView before initViews passes it to UpdateManager; the same instance is used
     * for initialize and for every isNewVersionAvailable call.
     */
    private WeakActivityObserver updateObserver;

    /**
     * Being a static nested class, it has no implicit reference to the activity, and it holds the
     * activity only through a WeakReference. An update manager that outlives the screen therefore
     * does not keep it reachable, and updates are dropped once it is collected.
     */
    private static class WeakActivityObserver implements PersistData.UpdateObserver {

        private WeakReference<DeviceManagementActivity> activityRef = null;


        private WeakActivityObserver(DeviceManagementActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void update(final int msg) {
            // Resolved on each call; null means the activity has been garbage collected, so the
            // message is ignored.
            final DeviceManagementActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Every branch touches views, shows toasts or opens a dialog, so the switch is run
            // through runOnUiThread whatever thread delivered msg.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "update : " + msg);
                    // Only the three progress states keep the spinner; any other value, including
                    // unlisted ones, ends the check and re-enables the version row. Example:
                    // STATE_FOUND_PKG shows the dialog first and then ends the check.
                    switch (msg) {
                        case StateValues.STATE_NO_UPDATE:
                            ToastUtils.show(activity.context, R.string.nubia_band_version_already_latest_vesion);
                            activity.onVersionCheckFinished();
                            break;
                        case StateValues.STATE_FOUND_PKG:
                            activity.showNewVersionDialog();
                            activity.onVersionCheckFinished();
                            break;
                        case StateValues.STATE_START_INITIALIZE:
                        case StateValues.STATE_INITIALIZE_COMPLETE:
                        case StateValues.STATE_SEARCHING_PACKAGE:
                            // these leave the version check state unchanged
                            break;
                        default:
                            activity.onVersionCheckFinished();
                            break;
                    }

                }
            });
        }
    }

    /**
     * unbindType selects what follows a successful server unbind. Type 1 (from the confirm dialog)
     * sends a test message when the socket state is 3 and otherwise goes to the guide; type 2
     * (plain unbind) always goes to the guide. Any other value only dismisses the loading dialog
     * and stops the service.
     */
    private void unbindDevice(final int unbindType) {
        // Shown before the request; it is dismissed on success and, through handleError, on error.
        showLoading(getString(R.string.nubia_loading_please_wait));

        DeviceManager.unbindDevice(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // Only the dismissal is posted to the UI thread; the remaining steps run directly
                // on whatever thread delivers onSuccess.
                runOnUiThread(() -> dismissLoading());
                // Runs before either follow-up, so in the type 1 branch with state 3, sendTest is
                // issued after sendInit and after the stop request.
                stopFitAppService();
                LogUtils.debug(TAG, "restBoundDevice unbindType " + unbindType);
                if (unbindType == 1) {
                    // This branch does not call goToGuide, so the screen stays open unless
                    // factoryResetListener later receives event type 14.
                    if (3 == SocketUtils.getState()) {
                        LogUtils.debug(TAG, "restBoundDevice sendFactoryResetMsg");
                        SyncManager.getInstance().sendTest();
                    } else {
                        LogUtils.debug(TAG, "restBoundDevice goToGuid");
                        goToGuide();
                    }
                } else if (unbindType == 2) {
                    LogUtils.debug(TAG, "restBoundDevice else goToGuid");
                    goToGuide();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                handleError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Every error code takes the default branch. It logs the code and message, then on the UI
     * thread dismisses the loading dialog and shows errorMessage as a toast.
     */
    private void handleError(int errorCode, String errorMessage) {
        switch (errorCode) {
            default:
                LogUtils.error(TAG, "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
                runOnUiThread(() -> {
                    dismissLoading();
                    ToastUtils.show(this, errorMessage);
                });
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_management);
        context = this;
        updateObserver = new WeakActivityObserver(this);

        // Listens for event type 14 and for device info messages; onDestroy removes both, so each
        // registration here needs a matching removal there.
        EventCenter.addListenerForEvent(factoryResetListener, 14);
        SyncManager.getInstance().addMsgListener(deviceInfoObserver);

        // The contacts request is sent on a pool thread rather than the UI thread; initListener
        // sends it again on every socket state delivery.
        ThreadPoolUtil.execute(() -> {
            SyncManager.getInstance().sendContactsRequest();
        });
        initActionBar();
        initViews();
    }


    @Override
    protected void initListener(Bundle savedInstanceState) {
        // LiveData calls this with the current value once the activity is started and again on
        // each change, and it removes the observer itself when the activity is destroyed.
        SocketUtils.getStateLiveData().observe(this, (state) -> {
            ThreadPoolUtil.execute(() -> {
                SyncManager.getInstance().sendContactsRequest();
            });
            // The Integer state is used as an ordinal into SocketState; null falls back to
            // STATE_NONE, which takes the not-connected branch.
            SocketUtils.SocketState newState = state != null ? SocketUtils.SocketState.values()[state] : SocketUtils.SocketState.STATE_NONE;
            // observe callbacks already run on the main thread, so runOnUiThread runs this block
            // immediately.
            runOnUiThread(() -> {
                updateCapacityViews();
                if (newState == SocketUtils.SocketState.STATE_CONNECTED) {
                    connectStatusText.setText(R.string.connected);
                    versionContainer.setVisibility(View.VISIBLE);
                    connected = true;
                } else {
                    if (newState == SocketUtils.SocketState.STATE_CONNECTING) {
                        connectStatusText.setText(R.string.home_frag_status_connecting);
                    } else {
                        connectStatusText.setText(R.string.home_frag_status_unconnect);
                    }
                    versionContainer.setVisibility(View.GONE);
                    connected = false;
                }
            });
        });
    }

    /**
     * Any event of type 14 sends the user to the guide screen, which clears binding data and
     * finishes this activity.
     */
    private EventListener factoryResetListener = (type, data) -> {
        LogUtils.debug(TAG, "onEvent: factory reset");
        goToGuide();
    };

    /**
     * handle ignores content and re-reads battery and free space from SyncManager, posting the
     * view refresh through FitAppApplication.post instead of updating views on the calling thread.
     */
    private NamedCallback deviceInfoObserver = new NamedCallback("deviceinfo") {
        @Override
        public void handle(String content) {
            FitAppApplication.post(() -> updateCapacityViews());

        }
    };

    /**
     * Fills the rows once from SyncManager; later refreshes come only from the LiveData observer
     * and from device info messages.
     */
    private void initViews() {
        TextView deviceNameText = (TextView) findViewById(R.id.device_name_content);
        connectStatusText = (TextView) findViewById(R.id.device_contect_status_content);
        batteryText = (TextView) findViewById(R.id.device_battery_content);
        capacityText = (TextView) findViewById(R.id.device_capacity_content);
        currentVersionText = (TextView) findViewById(R.id.device_current_version_content);
        unbindButton = (Button) findViewById(R.id.btn_unbind);
        versionLayout = findViewById(R.id.device_current_version_rlyt);
        networkShareLayout = findViewById(R.id.network_share_layout);
        versionProgress = findViewById(R.id.device_current_version_content_progress);
        versionContainer = findViewById(R.id.device_current_version_llyt);
        versionLayout.setOnClickListener(this);
        networkShareLayout.setOnClickListener(this);
        unbindButton.setOnClickListener(this);

        deviceNameText.setText(SyncManager.getInstance().getName());
        // The LiveData observer overwrites this text with its own strings once it receives a
        // state.
        connectStatusText.setText(SocketUtils.getStateText());
        updateCapacityViews();
        currentVersionText.setText(SyncManager.getInstance().getVersion());

        // Must run after updateObserver is created in initView. onDestroy later calls cleanup on
        // this manager.
        updateManager = UpdateManager.getInstance(getApplicationContext(), IUpdateProcess.ProcessType.SELF_RESEARCH, IUpdateProcess.ProcessRunMode.FOREGROUND);
        updateManager.initialize(ObserverInfo.ObserverType.ACTIVITY, updateObserver);
    }

    /**
     * Battery and free space are shown only when the socket state is 3; otherwise both rows become
     * INVISIBLE, which keeps their layout space. Example: a battery value of 45 is shown as "45%".
     */
    private void updateCapacityViews() {
        if (3 == SocketUtils.getState()) {
            capacityText.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);
            capacityText.setText(SyncManager.getInstance().getAvail());
            batteryText.setText(SyncManager.getInstance().getBattery() + "%");
        } else {
            capacityText.setVisibility(View.INVISIBLE);
            batteryText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set true by onClick right after startVersionCheck and cleared by onVersionCheckFinished;
     * startVersionCheck returns early while it is true.
     */
    private  boolean  checkingVersion = false;
    private void startVersionCheck() {
        if (checkingVersion) {
            return ;
        }
        LogUtils.debug(TAG, "startCheckVersionAnimation");
        // Swaps the version text for the spinner until onVersionCheckFinished swaps them back; the
        // result is delivered to updateObserver.update.
        versionProgress.setVisibility(View.VISIBLE);
        currentVersionText.setVisibility(View.GONE);
        updateManager.isNewVersionAvailable(ObserverInfo.ObserverType.ACTIVITY, updateObserver);

    }

    /**
     * Called on the UI thread by the observer for every outcome except the three progress states.
     * It resets the flag, the row's enabled state and the spinner together.
     */
    private void onVersionCheckFinished() {
        checkingVersion = false;
        versionLayout.setEnabled(true);
        versionProgress.setVisibility(View.GONE);
        currentVersionText.setVisibility(View.VISIBLE);
    }

    /**
     * A new dialog is built on each call and replaces newVersionDialog. Both the custom content
     * row and the single button only dismiss it, so nothing further is started from here.
     */
    private void showNewVersionDialog() {
        CommonAlertDialog.Builder newVersionBuilder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        newVersionBuilder.cancelable(true);
        newVersionBuilder.title(this.getString(R.string.nubia_found_new_band_version));
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.content_dialog_item, null);
        TextView updateTextView = view.findViewById(R.id.tv_content);
        LinearLayout updateLayout = view.findViewById(R.id.content_layout);
        updateTextView.setText(R.string.iknow);
        newVersionBuilder.customView(view);
        // The lambda reads the field only when clicked, by which time create below has assigned
        // it.
        updateLayout.setOnClickListener((updateV) -> {
            newVersionDialog.dismiss();
        });

        newVersionBuilder.singleButton(this.getString(R.string.cancel), R.color.color_white_100, () -> {
            newVersionDialog.dismiss();
        });
        newVersionDialog = newVersionBuilder.create();
        newVersionDialog.show();
    }

    /**
     * Both lookups are null-checked, so a layout without the action bar or back text skips the
     * title and the back handler.
     */
    private void initActionBar() {
        View view = findViewById(R.id.actionbar);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.tv_back);
            if (textView != null) {
                textView.setText(R.string.settings_device_management);
                textView.setOnClickListener((v) -> finish());
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_unbind:
                onUnbindClicked();
                break;
            case R.id.device_current_version_rlyt:
                LogUtils.debug(TAG, "getBandNewVersion isFindNewVersion : " );
                // Taps are ignored while not connected; when no network is active, only a toast is
                // shown.
                if (!connected) {
                    return;
                }
                if (!SystemUtils.hasActiveNetwork()) {
                    ToastUtils.show(context, R.string.nubia_wear_user_my_network_exception);
                    return;
                }
                // Disabling the row blocks repeat taps until onVersionCheckFinished enables it
                // again.
                versionLayout.setEnabled(false);
                startVersionCheck();
                checkingVersion = true;
                break;

            case R.id.network_share_layout:
                Intent intent = new Intent(this, NetworkShareActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the dialog. With socket state 3 and battery of at least 30, the confirm dialog is
     * shown (unbind type 1); otherwise, including every other socket state, the plain dialog is
     * shown (type 2). Example: state 3 with battery 30 gives the confirm dialog, while battery 29
     * gives the plain one.
     */
    private void onUnbindClicked() {
        if (3 == SocketUtils.getState()) {
            if (SyncManager.getInstance().getBattery() >= 30) {
                showUnbindConfirmDialog();
            } else {
                // battery below 30%: unbind without factory reset
                showUnbindDialog();
            }
        } else {
            showUnbindDialog();
        }
    }

    /**
     * Builds a fresh dialog on each call and stores it in unbindDialog, so dismissUnbindDialog and
     * onDestroy act on the most recent one.
     */
    private void showUnbindConfirmDialog() {
        CommonAlertDialog.Builder mBuilder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        mBuilder.cancelable(true);
        mBuilder.titleWithColor(getString(R.string.nubia_ubind_device_tip1), R.color.color_white);
        mBuilder.positiveButton(getString(R.string.nubia_remove_pairs_and_ubind), R.color.nubia_dialog_red_button, () -> {
            unbindDevice(1);
            // Closes unbindDialog after starting the unbind. dismissUnbindDialog does nothing
            // else.
            dismissUnbindDialog();
        });
        mBuilder.negativeButton(getString(R.string.cancel), R.color.color_white, () -> {
            dismissUnbindDialog();
        });
        unbindDialog = mBuilder.create();
        unbindDialog.setLayoutId(R.layout.alert_center_dialog_layout);
        unbindDialog.setGravity(Gravity.CENTER);
        unbindDialog.show();
    }

    /**
     * Matches the confirm dialog except for the positive button text and unbind type 2.
     */
    private void showUnbindDialog() {
        CommonAlertDialog.Builder mBuilder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        mBuilder.cancelable(true);
        mBuilder.titleWithColor(getString(R.string.nubia_ubind_device_tip1), R.color.color_white);
        mBuilder.positiveButton(getString(R.string.remove_pairs), R.color.nubia_dialog_red_button, () -> {
            unbindDevice(2);
            dismissUnbindDialog();
        });
        mBuilder.negativeButton(getString(R.string.cancel), R.color.color_white, () -> {
            dismissUnbindDialog();
        });
        unbindDialog = mBuilder.create();
        unbindDialog.setGravity(Gravity.CENTER);
        unbindDialog.setLayoutId(R.layout.alert_center_dialog_layout);
        unbindDialog.show();
    }

    /**
     * Clears the stored device address and guide flag before launching, so the guide starts
     * unbound. NEW_TASK with CLEAR_TASK replaces the current task, so Back does not return here.
     */
    private void goToGuide() {
        clearBoundedDevice();
        clearGuideFlag();
        Intent intent = new Intent(this, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        SystemUtils.setNetworkConnected(false);
    }

    private void clearBoundedDevice() {
        // Overwrites the stored address value rather than removing the key.
        PreferenceUtils.putString("nubia_bonded_device_addr", "");
    }

    private void clearGuideFlag() {
        PreferenceUtils.putBoolean("nubia_guide_bonded", false);
    }

    /**
     * Sends an init message through SyncManager, then stops the service through the application
     * context rather than this activity's.
     */
    private void stopFitAppService() {
        SyncManager.getInstance().sendInit();
        FitAppApplication.getInstance().getApplicationContext().stopService(new Intent(FitAppApplication.getInstance().getApplicationContext(), FitAppService.class));
    }

    /**
     * The dialog is created lazily and reused; when it is already showing, the new message is
     * ignored.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void dismissUnbindDialog() {
        //必须要加非空的判断不然程序会抛异常
        if (unbindDialog != null && unbindDialog.isShowing()) {
            unbindDialog.dismiss();
        }
    }

    /**
     * Removes the listeners added in initView and then cleans up the update manager. Any exception
     * from cleanup, including a NullPointerException if updateManager was never set, is logged
     * rather than rethrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissUnbindDialog();

        EventCenter.removeListener(factoryResetListener);
        SyncManager.getInstance().removeMsgListener(deviceInfoObserver);
        if (unbindDialog != null) {
            if (unbindDialog.isShowing()) {
                unbindDialog.dismiss();
            }
        }
        try {
            updateManager.cleanup();
            updateManager = null;
        } catch (Exception e) {
            LogUtils.error(TAG, "onDestroy e : " + e.getMessage());
        }
    }
}
