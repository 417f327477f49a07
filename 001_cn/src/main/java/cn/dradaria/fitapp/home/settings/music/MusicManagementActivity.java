/*
 * Manages music on a connected watch: it hosts a music list fragment, observes a retained
 * MusicManagementViewModel and a ConnectionViewModel, and reacts to their LiveData. initView must
 * run before initListener, since it creates the binding and both view models that initListener
 * uses, and then registers every observer in bindViewModel. Connection problems open one of
 * several blocking dialogs whose single button finishes the activity, with dialogShown keeping the
 * Wi-Fi and AP dialogs from stacking. A synced music list reaches the local music list activity
 * through the static MusicDataHolder. The back key and the title-bar button both go through an
 * optional Refreshable before falling back to finish.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog.Builder;
import cn.dradaria.fitapp.databinding.MusicManagementBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.settings.Refreshable;
import cn.dradaria.fitapp.utils.FragmentUtils;
import cn.dradaria.fitapp.utils.PermissionChecker;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.ViewModelHolder;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.ArrayList;

public class MusicManagementActivity extends AppBaseActivity {
    private MusicManagementViewModel viewModel;
    private ConnectionViewModel connectionViewModel;
    private MusicManagementBinding binding;
    private final String TAG = MusicManagementActivity.class.getSimpleName();

    private CommonAlertDialog enableWifiDialog = null;
    private CommonAlertDialog apDisabledDialog = null;
    private CommonAlertDialog spareDialog = null;
    private CommonAlertDialog connectionBreakDialog = null;
    private CommonAlertDialog bluetoothBreakDialog = null;
    private CommonAlertDialog channelDialog = null;
    private CommonAlertDialog unusedDialog = null;
    private CommonAlertDialog versionMismatchDialog = null;

    /**
     * When set, the back key and the title-bar back button call its refresh instead of finishing.
     * In this class it is set and cleared only by the deviceData observer.
     */
    private Refreshable backListener;
    /**
     * True once a Wi-Fi or AP dialog has been requested, so repeated connection-state updates
     * don't show it again. Reset by those dialogs' buttons and in initData.
     */
    private boolean dialogShown = false;

    /**
     * Registers every observer, tied to this activity's lifecycle. context is used only to try
     * enabling Wi-Fi, and connectionViewModel must already be assigned.
     */
    private void bindViewModel(Context context, final MusicManagementViewModel model) {
        // Each new value, whatever its content, swaps the content area to the local music list
        // fragment under a fixed tag.
        model.getMusicListData().observe(this, list -> FragmentUtils.replaceFragmentWithTag(
                MusicManagementActivity.this.getSupportFragmentManager(),
                MusicManagementLocalMusicListFragment.newInstance(), R.id.fragment_content,
                "MusicManagementLocalMusicListFragment"));
        model.getRefreshData().observe(this, ignored -> {
            // The list comes from the sync state, not from this event's value. It is stored in
            // MusicDataHolder before the activity starts so the new screen can read it. If the
            // sync state is null, the holder keeps whatever it had.
            MusicListResult result = (MusicListResult) MusicManagementActivity.this.viewModel.getSyncState().getValue();
            if (result != null) {
                MusicDataHolder.setData(result.getMusicList());
            }

            Intent intent = new Intent(MusicManagementActivity.this, MusicManagementLocalMusicListActivity.class);
            // Request code 292 is matched in onActivityResult.
            MusicManagementActivity.this.startActivityForResult(intent, 292);
        });
        model.getDeviceData().observe(this, listener -> {
            if (listener != null) {
                MusicManagementActivity.this.setBackListener(listener);
            } else {
                MusicManagementActivity.this.clearBackListener();
            }

        });
        // Seeded before observing, so the first delivery turns selection mode off until a
        // connection reports true.
        model.getConnectedData().setValue(false);
        model.getConnectedData().observe(this, connected -> {
            if (connected != null) {
                MusicManagementActivity.this.binding.setSelectionMode(connected.booleanValue());
            }

        });
        // Seeded with a state that handleSocketState ignores, so no dialog opens when observing
        // starts.
        model.getSyncDataState().setValue(SocketState.STATE_SOCKET_PIPE_ESTABLISHMENT);
        model.getSyncDataState().observe(this, socketState -> MusicManagementActivity.this.handleSocketState(socketState));
        model.getCloseData().observe(this, ignored -> MusicManagementActivity.this.showBluetoothBreakDialog());
        model.getDeviceVersion().observe(this, deviceVersion -> {
            // getSupportedVersion derives a string from the watch version. A non-blank result
            // opens the mismatch dialog with that string, while a blank one shows nothing.
            if (deviceVersion != null && SystemUtils.isNotBlank(deviceVersion)) {
                String version = SystemUtils.getSupportedVersion(deviceVersion);
                if (SystemUtils.isNotBlank(version)) {
                    MusicManagementActivity.this.showVersionMismatchDialog(version);
                }

            }
        });
        this.connectionViewModel.getState().observe(this, state -> {
            if (state != null) {
                switch (state) {
                    case PHONE_AIR_PLANE_MODE_ENABLED:
                    case PHONE_WIFI_DISCONNECTED:
                        // If Wi-Fi is already on or turning on, nothing happens. Otherwise the
                        // code tries to enable it, and the dialog appears only when that attempt
                        // returns false and no dialog is already pending.
                        if (SystemUtils.isWifiActiveOrEnabling(MusicManagementActivity.this)) {
                            break;
                        }

                        if (!SystemUtils.enableWifi(context) && !MusicManagementActivity.this.dialogShown) {
                            MusicManagementActivity.this.dialogShown = true;
                            MusicManagementActivity.this.showWifiDisabledDialog();
                        }
                        break;
                    case PHONE_WIFI_AP_ENABLED:
                        if (SystemUtils.isWifiActiveOrEnabling(MusicManagementActivity.this)) {
                            break;
                        }

                        // Unlike the case above, there is no attempt to change the state; the AP
                        // dialog simply opens once.
                        if (!MusicManagementActivity.this.dialogShown) {
                            MusicManagementActivity.this.showApDisabledDialog();
                            MusicManagementActivity.this.dialogShown = true;
                        }
                        break;
                    case WATCH_WIFI_CONNECTED:
                    default:
                        break;
                    case PHONE_BLUETOOTH_DISCONNECTED:
                        break;
                    case WATCH_WIFI_DISCONNECTED:
                        MusicManagementActivity.this.showChannelDialog();
                        return;
                    case WATCH_BLUETOOTH_CONNECTED:
                        // Loading the device version feeds the deviceVersion observer, which may
                        // open the version mismatch dialog.
                        model.loadDeviceVersion();
                        return;
                    case WATCH_BLUETOOTH_DISCONNECTED:
                        // A Bluetooth loss while Wi-Fi Direct is still connected is tolerated.
                        // Only when both are gone does the break dialog open.
                        if (!model.isWifiDirectConnected()) {
                            MusicManagementActivity.this.showBluetoothBreakDialog();
                        }
                        break;
                    case WIFI_DIRECT_DISCONNECTED:
                        return;
                }
            }

        });
    }

    private void handleSocketState(SocketState socketState) {
        // Only the Bluetooth-not-connected socket state has an effect, opening the connection
        // break dialog. Every other state, including the seeded pipe-establishment state, is
        // ignored.
        switch (socketState) {
            case STATE_SOCKET_BLUETOOTH_NOT_CONNECTED:
                this.showConnectionBreakDialog();
                return;
            case STATE_SOCKET_PIPE_ESTABLISHMENT:
            default:
        }
    }

    private void showVersionMismatchDialog(String version) {
        // Built lazily once and reused until its button clears the field. The isShowing check
        // keeps a repeated version update from showing it twice.
        if (this.versionMismatchDialog == null) {
            Builder builder = new Builder(this, R.style.Theme_Nubia_Dialog);
            // The supported version string fills the placeholder in the title resource.
            builder.title(String.format(this.getString(R.string.wifidirect_version_mismatch), version));
            builder.cancelable(false);
            builder.singleButton(this.getString(R.string.iknow), R.color.color_white_100, () -> {
                if (MusicManagementActivity.this.versionMismatchDialog != null) {
                    MusicManagementActivity.this.versionMismatchDialog.dismiss();
                    MusicManagementActivity.this.versionMismatchDialog = null;
                    // Acknowledging a mismatch closes the whole screen.
                    MusicManagementActivity.this.finish();
                }

            });
            this.versionMismatchDialog = builder.create();
            this.versionMismatchDialog.setGravity(Gravity.CENTER);
            this.versionMismatchDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            this.versionMismatchDialog.setCanceledOnTouchOutside(false);
        }

        if (!this.versionMismatchDialog.isShowing()) {
            this.versionMismatchDialog.show();
        }

    }

    private void showProgress() {
        // Turns on the footer in the bound layout; nothing in this class turns it off.
        this.binding.setShowFooter(true);
    }

    private MusicManagementViewModel obtainViewModel() {
        // Reuses the model kept by a holder fragment under this tag when one exists. Otherwise it
        // creates one and adds a holder, so later lookups in this fragment manager return the same
        // instance.
        ViewModelHolder viewModelHolder = (ViewModelHolder) this.getSupportFragmentManager().findFragmentByTag("MUSIC_MANAGEMENT_VIEW_MODEL_TAG");
        if (viewModelHolder != null && viewModelHolder.getModel() != null) {
            return (MusicManagementViewModel) viewModelHolder.getModel();
        }

        MusicManagementViewModel viewModel = ViewModelFactory.getViewModel(this, MusicManagementViewModel.class);
        FragmentUtils.addFragment(this.getSupportFragmentManager(), ViewModelHolder.newInstance(viewModel), "MUSIC_MANAGEMENT_VIEW_MODEL_TAG");
        return viewModel;
    }

    private void showWatchMusicList() {
        // Adds the watch list fragment only if the container is empty, so a fragment already
        // present is left in place.
        MusicManagementWatchMusicListFragment fragment = (MusicManagementWatchMusicListFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment == null) {
            fragment = MusicManagementWatchMusicListFragment.newInstance();
            FragmentUtils.replaceFragment(this.getSupportFragmentManager(), fragment, R.id.fragment_content);
        }

    }

    private void setupToolbar() {
        viewModel.title.set(this.getString(R.string.settings_music_management));
        // Follows the same rule as the back key in onKeyDown: a registered Refreshable handles the
        // press, otherwise the activity finishes.
        binding.titleBar.setLeftTextOnClickListener(view -> {
            if (MusicManagementActivity.this.backListener != null) {
                MusicManagementActivity.this.backListener.refresh();
            } else {
                MusicManagementActivity.this.finish();
            }

        });
    }

    private void showApDisabledDialog() {
        // Follows the pattern of the other dialogs: not cancelable and not dismissed by an outside
        // touch, so the button is the only way out.
        if (this.apDisabledDialog == null) {
            Builder builder = new Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(this.getString(R.string.disable_ap));
            builder.cancelable(false);
            builder.singleButton(this.getString(R.string.iknow), R.color.color_white_100, () -> {
                // Releases the dialogShown guard set by the AP-enabled case.
                MusicManagementActivity.this.dialogShown = false;
                if (MusicManagementActivity.this.apDisabledDialog != null) {
                    MusicManagementActivity.this.apDisabledDialog.dismiss();
                    MusicManagementActivity.this.apDisabledDialog = null;
                    MusicManagementActivity.this.finish();
                }

            });
            this.apDisabledDialog = builder.create();
            this.apDisabledDialog.setGravity(Gravity.CENTER);
            this.apDisabledDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            this.apDisabledDialog.setCanceledOnTouchOutside(false);
        }

        if (!this.apDisabledDialog.isShowing()) {
            this.apDisabledDialog.show();
        }

    }

    private void showWifiDisabledDialog() {
        // Reached only after SystemUtils.enableWifi returned false. Like the AP dialog, its button
        // also clears dialogShown.
        if (this.enableWifiDialog == null) {
            Builder builder = new Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(this.getString(R.string.enable_wifi));
            builder.cancelable(false);
            builder.singleButton(this.getString(R.string.iknow), R.color.color_white_100, () -> {
                MusicManagementActivity.this.dialogShown = false;
                if (MusicManagementActivity.this.enableWifiDialog != null) {
                    MusicManagementActivity.this.enableWifiDialog.dismiss();
                    MusicManagementActivity.this.enableWifiDialog = null;
                    MusicManagementActivity.this.finish();
                }

            });
            this.enableWifiDialog = builder.create();
            this.enableWifiDialog.setGravity(Gravity.CENTER);
            this.enableWifiDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            this.enableWifiDialog.setCanceledOnTouchOutside(false);
        }

        if (!this.enableWifiDialog.isShowing()) {
            this.enableWifiDialog.show();
        }

    }

    private void showConnectionBreakDialog() {
        // Opened for the Bluetooth-not-connected socket state. It shares its title with the
        // Bluetooth break dialog but is a separate instance, so both can be open at once.
        if (this.connectionBreakDialog == null) {
            Builder builder = new Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(this.getString(R.string.connection_break));
            builder.cancelable(false);
            builder.singleButton(this.getString(R.string.iknow), R.color.color_white_100, () -> {
                if (MusicManagementActivity.this.connectionBreakDialog != null) {
                    MusicManagementActivity.this.connectionBreakDialog.dismiss();
                    MusicManagementActivity.this.connectionBreakDialog = null;
                    MusicManagementActivity.this.finish();
                }

            });
            this.connectionBreakDialog = builder.create();
            this.connectionBreakDialog.setGravity(Gravity.CENTER);
            this.connectionBreakDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            this.connectionBreakDialog.setCanceledOnTouchOutside(false);
        }

        if (!this.connectionBreakDialog.isShowing()) {
            this.connectionBreakDialog.show();
        }

    }

    private void showBluetoothBreakDialog() {
        // Reached from the close event and from a watch Bluetooth loss without Wi-Fi Direct.
        if (this.bluetoothBreakDialog == null) {
            Builder builder = new Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(this.getString(R.string.connection_break));
            builder.cancelable(false);
            builder.singleButton(this.getString(R.string.iknow), R.color.color_white_100, () -> {
                if (MusicManagementActivity.this.bluetoothBreakDialog != null) {
                    MusicManagementActivity.this.bluetoothBreakDialog.dismiss();
                    MusicManagementActivity.this.bluetoothBreakDialog = null;
                    MusicManagementActivity.this.finish();
                }

            });
            this.bluetoothBreakDialog = builder.create();
            this.bluetoothBreakDialog.setGravity(Gravity.CENTER);
            this.bluetoothBreakDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            this.bluetoothBreakDialog.setCanceledOnTouchOutside(false);
        }

        if (!this.bluetoothBreakDialog.isShowing()) {
            this.bluetoothBreakDialog.show();
        }
    }

    private void showChannelDialog() {
        // Opened whenever the watch reports its Wi-Fi disconnected. It has no dialogShown guard,
        // only the isShowing check.
        if (this.channelDialog == null) {
            Builder builder = new Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(this.getString(R.string.enable_channel_for_transfer));
            builder.cancelable(false);
            builder.singleButton(this.getString(R.string.iknow), R.color.color_white_100, () -> {
                MusicManagementActivity.this.channelDialog.dismiss();
                MusicManagementActivity.this.channelDialog = null;
                MusicManagementActivity.this.finish();
            });
            this.channelDialog = builder.create();
            this.channelDialog.setGravity(Gravity.CENTER);
            this.channelDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            this.channelDialog.setCanceledOnTouchOutside(false);
        }

        if (!this.channelDialog.isShowing()) {
            this.channelDialog.show();
        }

    }

    public void clearBackListener() {
        this.backListener = null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clears the guard so a new activity instance starts with no Wi-Fi or AP dialog pending.
        this.dialogShown = false;
    }

    public void setBackListener(Refreshable backListener) {
        this.backListener = backListener;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Runtime permissions exist from API 23; below that nothing is requested. Code 200
        // identifies this request.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionChecker checker = new PermissionChecker(this);
            boolean missing = checker.hasMissingPermission();
            if (missing) {
                this.requestPermissions(PermissionChecker.permissions, 200);
            }
        }

        this.binding = (MusicManagementBinding) DataBindingUtil.setContentView(this, R.layout.home_settings_music_management);
        // Order matters here. bindViewModel reads connectionViewModel and setupToolbar writes the
        // view model's title, so both models must be assigned before those calls.
        this.viewModel = this.obtainViewModel();
        this.connectionViewModel = ViewModelFactory.getViewModel(this, ConnectionViewModel.class);
        this.binding.setViewModel(this.viewModel);
        this.binding.setListener(new MusicManagementActivity.MusicManagementHandler());
        this.setupToolbar();
        this.showWatchMusicList();
        this.bindViewModel(this.getApplicationContext(), this.viewModel);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        this.showProgress();
        // Starts the connection model, whose state updates reach the observer registered in
        // bindViewModel.
        this.connectionViewModel.start();
        LocalMusicManager instance = LocalMusicManager.getInstance(this.getApplicationContext());
        // Gives the app-wide manager instance this activity's view model.
        instance.init(this.viewModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the return from the local music list screen to the watch list fragment, always
        // with result code 0 and no data, whatever the child activity returned.
        if (requestCode == 292) {
            MusicManagementWatchMusicListFragment fragment = (MusicManagementWatchMusicListFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            if (fragment != null) {
                fragment.onActivityResult(292, 0, null);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. With a Refreshable registered, the press calls refresh and
        // skips super.onKeyDown.
        if (keyCode == 4 && this.backListener != null) {
            this.backListener.refresh();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class MusicManagementHandler {
    }

    // Passes the synced music list to the local music list screen
    public static enum MusicDataHolder {
        INSTANCE;

        /**
         * Static singleton slot. setData keeps the reference, not a copy, so changes to the list
         * are seen by both screens. null means no data, as hasData reports.
         */
        private ArrayList<MusicInfo> mObjectList = null;

        private MusicDataHolder() {
        }

        public static void freeData() {
            INSTANCE.mObjectList = null;
        }

        public static ArrayList<MusicInfo> getData() {
            return INSTANCE.mObjectList;
        }

        public static boolean hasData() {
            return INSTANCE.mObjectList != null;
        }

        public static void setData(ArrayList<MusicInfo> mObjectList) {
            INSTANCE.mObjectList = mObjectList;
        }
    }
}
