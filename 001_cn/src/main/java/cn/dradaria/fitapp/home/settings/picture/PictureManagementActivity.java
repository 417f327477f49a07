/*
 * Hosts the picture management screen: it binds the layout to a PictureManagementViewModel and a
 * ConnectionViewModel, then reacts to their LiveData by switching two ViewFlippers, swapping
 * content fragments, forwarding scan results and showing connection dialogs. Setup is split across
 * initData, initView and initListener. initView relies on the LocalPictureManager that initData
 * fetches, and initListener starts the connection model and records the picture revision that
 * onResume compares against. Connection and socket problems open non-cancelable dialogs that are
 * built on first use and cached in fields, and most of them end the activity when acknowledged.
 * Back presses and the title bar's back text go to an optional Refreshable listener set through
 * the view model.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.PictureManagementBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.settings.Refreshable;
import cn.dradaria.fitapp.utils.FragmentUtils;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PermissionChecker;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.ViewModelHolder;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.util.ArrayList;

public class PictureManagementActivity extends AppBaseActivity {
    final private String tag = "PictureManagementActivity";
    /**
     * Bound to the layout through binding.setListener in initView.
     */
    public class ActionHandler {
        /**
         * SELECT_ALL also turns multi-select on, so picking it from single-select mode shows the
         * selection actions as well.
         */
        public void onActionSelected(PictureManagementViewModel.SelectionMode action) {
            viewModel.setSelectionMode(action);
            if (action == PictureManagementViewModel.SelectionMode.SELECT_ALL) {
                viewModel.setMultiSelect(true);
            }
        }

        /**
         * Entering or leaving edit mode always resets the selection mode to SELECT, which moves
         * vfMain back to that mode's child.
         */
        public void onSelectModeChanged(boolean isEdit) {
            viewModel.setMultiSelect(isEdit);
            viewModel.setSelectionMode(PictureManagementViewModel.SelectionMode.SELECT);
        }
    }

    private PictureManagementBinding binding;
    private PictureManagementViewModel viewModel;
    private CommonAlertDialog enableWifiDialog = null;
    private CommonAlertDialog disableApDialog = null;
    private CommonAlertDialog connectionBreakDialog = null;
    private CommonAlertDialog bluetoothBreakDialog = null;
    private CommonAlertDialog transferDisconnectedDialog = null;
    private CommonAlertDialog channelTransferDialog = null;
    private CommonAlertDialog socketTimeoutDialog = null;
    private CommonAlertDialog versionMismatchDialog = null;
    /**
     * Mirrors the child shown by binding.vfMain. switchActionView steps the flipper and this
     * counter together, so the two stay equal only if neither is moved anywhere else.
     */
    private int currentActionViewIndex = 0;
    /**
     * Mirrors binding.vfAction, which only moves between children 0 and 1.
     */
    private int selectionViewIndex = 0;
    /**
     * Picture revision from LocalPictureManager, taken in initListener and compared in onResume.
     */
    private long lastRevision = 0;
    private ConnectionViewModel connectionViewModel;
    private LocalPictureManager pictureManager;
    /**
     * When set, back presses and the title bar's back text call its refresh instead of leaving the
     * activity.
     */
    private Refreshable backListener;
    /**
     * Shared by the disable-AP and enable-Wi-Fi dialogs, so the connection observer opens at most
     * one of them at a time. Each dialog's button clears the flag.
     */
    private boolean dialogShowing = false;

    private void observeViewModel(Context context, PictureManagementViewModel viewModel) {
        // A share result leaves edit mode and replaces the content container with the detail
        // fragment, passing the shared list to it.
        viewModel.getShareResultLiveData().observe(this, sharedList -> {
            binding.setIsEditing(false);
            FragmentUtils.replaceFragmentWithTarget(getSupportFragmentManager(),
                    PictureManagementDetailFragment.newInstance(), sharedList, R.id.fragment_content);
        });

        viewModel.getRefreshLiveData().observe(this, shouldRefresh -> {
            binding.setIsEditing(false);
        });

        // A non-null callback becomes the back listener, and null clears it so back behaves
        // normally again.
        viewModel.getShareCallbackLiveData().observe(this, refresh -> {
            if (refresh != null) {
                setBackListener(refresh);
            } else {
                clearBackListener();
            }
        });

        viewModel.getScanningLiveData().observe(this, isScanning -> {
            if (isScanning != null) {
                binding.setIsEditing(isScanning);
            }
        });

        viewModel.getSelectionModeLiveData().observe(this, action -> {
            if (action != null) {
                switchActionView(action);
            }
        });

        viewModel.getMultiSelectLiveData().observe(this, selectable -> {
            if (selectable != null) {
                setSelectionMode(selectable);
            }
        });

        // Scan results are narrowed to new videos by the picture manager before the view model
        // sends them, so pictureManager must already be set from initData.
        viewModel.getScanResultLiveData().observe(this, result -> {
            if (result != null) {
                ArrayList<VideoInfo> videos = pictureManager.filterNewVideos(result);
                this.viewModel.sendVideos(videos);
            }
        });

        connectionViewModel.getState().observe(this, state -> {
            if (state != null) {
                switch (state) {
                    // While Wi-Fi is active or enabling, the AP state is ignored. Otherwise the
                    // disable-AP dialog opens unless a dialog guarded by dialogShowing is already
                    // up.
                    case PHONE_WIFI_AP_ENABLED:
                        if (SystemUtils.isWifiActiveOrEnabling(this)) {
                            return;
                        }
                        if (!dialogShowing) {
                            dialogShowing = true;
                            showDisableApDialog();
                        }
                        break;
                    case PHONE_WIFI_DISCONNECTED:
                    case PHONE_AIR_PLANE_MODE_ENABLED:
                        if (SystemUtils.isWifiActiveOrEnabling(this)) {
                            return;
                        }
                        // An attempt to turn Wi-Fi on comes first, and the dialog appears only
                        // when enableWifi returns false.
                        if (!SystemUtils.enableWifi(context)) {
                            if (!dialogShowing) {
                                dialogShowing = true;
                                showEnableWifiDialog();
                            }
                        }
                        break;
                    // Bluetooth loss on either side shows a dialog only when the view model
                    // reports no connection.
                    case PHONE_BLUETOOTH_DISCONNECTED:
                        if (!viewModel.isConnected()) {
                            showConnectionBreakDialog();
                        }
                        break;
                    case WIFI_DIRECT_DISCONNECTED:
                    case WATCH_WIFI_CONNECTED:
                        break;
                    case WATCH_BLUETOOTH_DISCONNECTED:
                        if (!viewModel.isConnected()) {
                            showBluetoothBreakDialog();
                        }
                        break;
                    // Reconnection triggers a version load. Its result reaches the deviceVersion
                    // observer below and may open the mismatch dialog.
                    case WATCH_BLUETOOTH_CONNECTED:
                        viewModel.loadDeviceVersion();
                        break;
                    // The watch losing Wi-Fi opens a dialog that, unlike most here, leaves the
                    // activity open when acknowledged.
                    case WATCH_WIFI_DISCONNECTED:
                        showChannelTransferDialog();
                        break;
                }
            }
        });

        viewModel.getSocketStateLiveData().observe(this, socketState -> {
            handleWifiDirectState(socketState);
        });

        viewModel.getDeviceVersionLiveData().observe(this, deviceVersion -> {
            // A non-blank supported version from the device version triggers the mismatch dialog,
            // with that version formatted into its title.
            if (deviceVersion != null && SystemUtils.isNotBlank(deviceVersion)) {
                String resultVersion = SystemUtils.getSupportedVersion(deviceVersion);
                if (SystemUtils.isNotBlank(resultVersion)) {
                    showVersionMismatchDialog(resultVersion);
                }
            }
        });
    }

    /**
     * Each direction moves the flipper only once. true moves vfAction from child 0 to 1 only when
     * it is at 0, and false moves it back only when it is at 1, so repeated LiveData values leave
     * it alone. Example: true, true, false gives 0 to 1, no change, then 1 to 0.
     */
    private void setSelectionMode(boolean multiSelect) {
        if (multiSelect) {
            if (selectionViewIndex != 0) {
                return;
            }
            binding.vfAction.showNext();
            selectionViewIndex++;
        } else {
            if (selectionViewIndex != 1) {
                return;
            }
            binding.vfAction.showPrevious();
            selectionViewIndex--;
        }
    }

    /**
     * Steps vfMain one child at a time until the counter equals action.index(). Going from 0 to
     * index 2 calls showNext twice, and going from 2 to 0 calls showPrevious twice.
     */
    private void switchActionView(PictureManagementViewModel.SelectionMode action) {
        LogUtils.info(tag, "currentActionViewIndex start = " + currentActionViewIndex + " action = " + action);
        while (currentActionViewIndex != action.index()) {
            if (currentActionViewIndex < action.index()) {
                binding.vfMain.showNext();
                currentActionViewIndex++;
            } else {
                binding.vfMain.showPrevious();
                currentActionViewIndex--;
            }
        }
        LogUtils.info(tag, "currentActionViewIndex end = " + currentActionViewIndex + " action = " + action);
    }

    /**
     * Broken pipe, connect timeout, connect exception and access-point failure reach the lines
     * after the switch, which clear the export state's connecting and transferring flags. Pipe
     * establishment, missing Bluetooth and any other state return before that and leave the flags
     * as they are.
     */
    private void handleWifiDirectState(SocketState state) {
        switch (state) {
            case STATE_SOCKET_PIPE_ESTABLISHMENT:
                return;
            case STATE_SOCKET_PIPE_BROKEN:
                showTransferDisconnectedDialog();
                break;
            case STATE_SOCKET_CONNECT_TIMEOUT:
                showSocketTimeoutDialog();
                break;
            case STATE_SOCKET_BLUETOOTH_NOT_CONNECTED:
                showConnectionBreakDialog();
                return;
            case STATE_SOCKET_CONNECT_EXCEPTION:
            case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
                break;
            default:
                return;
        }
        viewModel.getExportState().getConnecting().setValue(false);
        viewModel.getExportState().getTransferring().setValue(false);

    }

    /**
     * Built once with the device version formatted into the title, and shown only if not already
     * showing. On acknowledgement it is dismissed, the field is cleared and the activity finishes.
     */
    private void showVersionMismatchDialog(String resultVersion) {
        if (versionMismatchDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(String.format(getString(R.string.wifidirect_version_mismatch), resultVersion));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (versionMismatchDialog != null) {
                    versionMismatchDialog.dismiss();
                    versionMismatchDialog = null;
                    finish();
                }
            });
            versionMismatchDialog = builder.create();
            versionMismatchDialog.setGravity(Gravity.CENTER);
            versionMismatchDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            versionMismatchDialog.setCanceledOnTouchOutside(false);
        }
        if (!versionMismatchDialog.isShowing()) {
            versionMismatchDialog.show();
        }
    }

    /**
     * Reuses the model held by the fragment tagged PICTURE_MANAGEMENT_VIEWMODEL_TAG when one is
     * present. Otherwise it creates a model through ViewModelFactory and adds a ViewModelHolder
     * under that tag, so later calls find the same model.
     */
    private PictureManagementViewModel obtainViewModel() {
        ViewModelHolder findFragment =
                (ViewModelHolder) getSupportFragmentManager().findFragmentByTag("PICTURE_MANAGEMENT_VIEWMODEL_TAG");
        if (findFragment != null && findFragment.getModel() != null) {
            return (PictureManagementViewModel) findFragment.getModel();
        } else {
            PictureManagementViewModel model = ViewModelFactory.getViewModel(this, PictureManagementViewModel.class);
            ViewModelHolder holder = ViewModelHolder.newInstance(model);
            FragmentUtils.addFragment(getSupportFragmentManager(), holder, "PICTURE_MANAGEMENT_VIEWMODEL_TAG");
            return model;
        }
    }

    /**
     * Enters edit mode, then adds the export-and-delete fragment only if the content container is
     * empty, so a fragment already there is kept rather than replaced.
     */
    private void showExportAndDeleteFragment() {
        binding.setIsEditing(true);
        PictureManagementExportAndDeleteFragment fragment;

        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
            fragment = PictureManagementExportAndDeleteFragment.newInstance();
            FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.fragment_content);
        }
    }

    private void setupTitleBar() {
        viewModel.title.set(getString(R.string.settings_picture_management));
        // Matches onKeyDown: a set back listener gets refresh, and otherwise the activity
        // finishes.
        binding.titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.refresh();
                } else {
                    PictureManagementActivity.this.finish();
                }
            }
        });
    }

    /**
     * Follows the same pattern as the dialogs below. It is built on first call and cached, cannot
     * be cancelled by back or an outside touch, and is shown only if not already showing. Its
     * button dismisses it, nulls the field so a fresh one is built next time, and finishes the
     * activity. This one also clears dialogShowing.
     */
    private void showDisableApDialog() {
        if (disableApDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.disable_ap));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                dialogShowing = false;
                if (disableApDialog != null) {
                    disableApDialog.dismiss();
                    disableApDialog = null;
                    finish();
                }
            });
            disableApDialog = builder.create();
            disableApDialog.setGravity(Gravity.CENTER);
            disableApDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            disableApDialog.setCanceledOnTouchOutside(false);
        }

        if (!disableApDialog.isShowing()) {
            disableApDialog.show();
        }
    }

    /**
     * Same pattern. It also clears dialogShowing so that a later Wi-Fi or AP state can open a
     * dialog again.
     */
    private void showEnableWifiDialog() {
        if (enableWifiDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.enable_wifi));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                dialogShowing = false;
                if (enableWifiDialog != null) {
                    enableWifiDialog.dismiss();
                    enableWifiDialog = null;
                    finish();
                }
            });
            enableWifiDialog = builder.create();
            enableWifiDialog.setGravity(Gravity.CENTER);
            enableWifiDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            enableWifiDialog.setCanceledOnTouchOutside(false);
        }

        if (!enableWifiDialog.isShowing()) {
            enableWifiDialog.show();
        }
    }

    /**
     * Reached from both the PHONE_BLUETOOTH_DISCONNECTED state and the socket state for missing
     * Bluetooth.
     */
    private void showConnectionBreakDialog() {
        if (connectionBreakDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.connection_break));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (connectionBreakDialog != null) {
                    connectionBreakDialog.dismiss();
                    connectionBreakDialog = null;
                    finish();
                }
            });
            connectionBreakDialog = builder.create();
            connectionBreakDialog.setGravity(Gravity.CENTER);
            connectionBreakDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            connectionBreakDialog.setCanceledOnTouchOutside(false);
        }

        if (!connectionBreakDialog.isShowing()) {
            connectionBreakDialog.show();
        }
    }

    /**
     * Uses the same text as the connection-break dialog but is a separate cached instance, used
     * for the watch-side Bluetooth state.
     */
    private void showBluetoothBreakDialog() {
        if (bluetoothBreakDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.connection_break));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (bluetoothBreakDialog != null) {
                    bluetoothBreakDialog.dismiss();
                    bluetoothBreakDialog = null;
                    finish();
                }
            });
            bluetoothBreakDialog = builder.create();
            bluetoothBreakDialog.setGravity(Gravity.CENTER);
            bluetoothBreakDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            bluetoothBreakDialog.setCanceledOnTouchOutside(false);
        }

        if (!bluetoothBreakDialog.isShowing()) {
            bluetoothBreakDialog.show();
        }
    }

    /**
     * Unlike most dialogs here, acknowledging it keeps the activity open.
     */
    private void showTransferDisconnectedDialog() {
        if (transferDisconnectedDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.data_transfer_disconnected));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (transferDisconnectedDialog != null) {
                    transferDisconnectedDialog.dismiss();
                    transferDisconnectedDialog = null;
                }
            });
            transferDisconnectedDialog = builder.create();
            transferDisconnectedDialog.setGravity(Gravity.CENTER);
            transferDisconnectedDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            transferDisconnectedDialog.setCanceledOnTouchOutside(false);
        }

        if (!transferDisconnectedDialog.isShowing()) {
            transferDisconnectedDialog.show();
        }
    }

    /**
     * Shown from the WATCH_WIFI_DISCONNECTED connection state.
     */
    private void showChannelTransferDialog() {
        if (channelTransferDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.enable_channel_for_transfer));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                channelTransferDialog.dismiss();
                channelTransferDialog = null;
            });
            channelTransferDialog = builder.create();
            channelTransferDialog.setGravity(Gravity.CENTER);
            channelTransferDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            channelTransferDialog.setCanceledOnTouchOutside(false);
        }

        if (!channelTransferDialog.isShowing()) {
            channelTransferDialog.show();
        }
    }

    /**
     * Shown for STATE_SOCKET_CONNECT_TIMEOUT, and acknowledging it finishes the activity.
     */
    private void showSocketTimeoutDialog() {
        if (socketTimeoutDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.socket_connection_timeout));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (socketTimeoutDialog != null) {
                    socketTimeoutDialog.dismiss();
                    socketTimeoutDialog = null;
                    finish();
                }
            });
            socketTimeoutDialog = builder.create();
            socketTimeoutDialog.setGravity(Gravity.CENTER);
            socketTimeoutDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            socketTimeoutDialog.setCanceledOnTouchOutside(false);
        }

        if (!socketTimeoutDialog.isShowing()) {
            socketTimeoutDialog.show();
        }
    }

    /**
     * Called when the share callback LiveData emits null.
     */
    public void clearBackListener() {
        backListener = null;
    }

    /**
     * Resets dialogShowing and fetches the picture manager used by initView and the scan-result
     * observer.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        dialogShowing = false;
        pictureManager = LocalPictureManager.getInstance(this);
    }

    public void setBackListener(Refreshable listener) {
        this.backListener = listener;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // On API 23 and above, missing permissions are requested with code 200, and setup
        // continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionChecker checker = new PermissionChecker(this);
            if (checker.hasMissingPermission()) {
                requestPermissions(PermissionChecker.permissions, 200);
            }
        }

        binding = DataBindingUtil.setContentView(this, R.layout.home_settings_picture_management);

        // Both view models must exist before binding and observing, because observeViewModel uses
        // connectionViewModel. The picture manager is linked to the model last.
        viewModel = obtainViewModel();
        connectionViewModel = ViewModelFactory.getViewModel(this, ConnectionViewModel.class);
        binding.setViewModel(viewModel);
        binding.setListener(new ActionHandler());

        setupTitleBar();
        showExportAndDeleteFragment();
        observeViewModel(getApplicationContext(), viewModel);
        pictureManager.setPictureViewModel(viewModel);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // Starts the connection model, whose state LiveData was observed in initView. It then asks
        // for a restore and records the revision that onResume compares against.
        connectionViewModel.start();
        LocalPictureManager.getInstance(this).requestRestore();
        lastRevision = LocalPictureManager.getInstance(this).getLastModified();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default back handling from running while
        // a listener is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
            backListener.refresh();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the pictures if they changed since the last known revision.
        if (LocalPictureManager.getInstance(this).getLastModified() - lastRevision != 0) {
            LocalPictureManager.getInstance(this).requestRestore();
            PictureManagementExportAndDeleteFragment.setSelectAllPending(true);
        }
    }
}
