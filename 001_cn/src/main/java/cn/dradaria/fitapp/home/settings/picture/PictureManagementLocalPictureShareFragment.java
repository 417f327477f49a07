/*
 * Takes pictures handed to the app in a share intent and sends them to a paired watch over a
 * socket session, showing connection and import progress on screen. onCreateView binds the layout,
 * registers the view-model observers and picks one of three page modes from the arguments. In
 * IMPORT mode with a logged-in user, onViewCreated starts a two-second polling timer that checks
 * hotspot, airplane mode, Bluetooth and Wi-Fi, asks SyncManager to connect to the bonded device,
 * and waits for SocketUtils to report state 3. On that state the shared URIs are turned into file
 * paths on a background thread and handed to the view model, whose import-state LiveData then
 * drives the progress bar. Each failure path shows a non-cancelable dialog whose single button
 * closes the hosting activity.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.PictureShareBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.settings.music.MusicManagementLocalMusicListAdapter;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class PictureManagementLocalPictureShareFragment extends Fragment {
    private PictureShareBinding binding;
    private PictureManagementViewModel viewModel;
    private ConnectionViewModel connectionViewModel;
    private MusicManagementLocalMusicListAdapter adapter = null;
    private boolean importStarted = false;
    private Context context;
    /**
     * Set from the arguments in resolveMode. sendPictures folds a lone sharedUri into sharedUris,
     * so from then on resolveSharedPaths only walks the list.
     */
    private Uri sharedUri;
    private ArrayList<Uri> sharedUris;

    private CommonAlertDialog pairingDialog = null;
    private CommonAlertDialog hotspotDialog = null;
    /**
     * Shared by the disconnected, Bluetooth/WLAN, hotspot and login dialogs, so at most one of
     * them exists at a time. Once the field is set, a later call shows that existing dialog again
     * instead of building a new one.
     */
    private CommonAlertDialog errorDialog = null;
    private CommonAlertDialog shareDialog = null;
    private CommonAlertDialog guideDialog = null;
    private CommonAlertDialog wearableBluetoothDialog = null;
    private CommonAlertDialog connectDialog = null;
    private CommonAlertDialog importDialog = null;
    private CommonAlertDialog versionMismatchDialog = null;
    private CommonAlertDialog watchConnectDialog = null;

    /**
     * Both flags are written by the timer thread on every tick and read later in the same tick to
     * decide whether to go on to the socket-state check.
     */
    private boolean wifiEnabled = false;
    private boolean bluetoothEnabled = false;
    /**
     * Number of connected-radio ticks allowed without reaching socket state 3. It is reset to 5
     * each time polling starts in onViewCreated.
     */
    private int retryCount=5;
    /**
     * Created in onViewCreated and cancelled on connection, before any error dialog the tick
     * raises, and in onDestroyView.
     */
    private Timer pollTimer = null;

    /**
     * Sets no arguments, so unless the caller adds them with setArguments, resolveMode ends in
     * GUIDE or PREEMPTED and onViewCreated starts no polling.
     */
    public static PictureManagementLocalPictureShareFragment newInstance() {
        PictureManagementLocalPictureShareFragment fragment = new PictureManagementLocalPictureShareFragment();
        return fragment;
    }

    /**
     * Progress is zeroed together with the new total, so the item counter in the layout starts
     * fresh for this batch.
     */
    private void showImportCount(final int count) {
        binding.setProgress(0);
        binding.setCount(count);
    }

    /**
     * Animates only forward; if endVal is not greater than startVal, the bar keeps its current
     * value. Duration is 15 ms per percent, so going from 0 to 75 takes 1125 ms.
     */
    private void animateProgress(final ProgressBar progressTxt, final int startVal, final int endVal) {
        if (startVal < endVal) {
            ValueAnimator value = ValueAnimator.ofInt(startVal, endVal);
            value.setInterpolator(new LinearInterpolator());
            value.setStartDelay(0);
            value.setDuration((endVal - startVal) * 15);
            value.addUpdateListener(valueAnimator -> {
                progressTxt.setProgress((Integer) valueAnimator.getAnimatedValue());
            });
            value.start();
        }
    }

    private void observeViewModel(PictureManagementViewModel viewModel) {
        // Each socket state from the view model is routed to onErrorCode, which toggles loading or
        // raises the disconnected dialog.
        viewModel.getSocketStateLiveData().observe(this, this::onErrorCode);

        viewModel.getDeviceVersionLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String deviceVersion) {
                // The mismatch dialog appears only when a non-empty version can be parsed from the
                // reported device version.
                if (deviceVersion != null) {
                    if (SystemUtils.isNotBlank(deviceVersion)) {
                        String version = SystemUtils.getSupportedVersion(deviceVersion);
                        if (SystemUtils.isNotBlank(version)) {
                            showVersionMismatch(version);
                        }
                    }
                }
            }
        });
        // The observer is registered before the version is requested, so the reply reaches it.
        viewModel.loadDeviceVersion();

        StateRepository.PictureImportState importState = viewModel.getTransferState();

        // Loading and finished are reset before observing because a LiveData hands its current
        // value to a new observer. Without the reset, a value left from an earlier import would
        // mark this page as loading or done straight away.
        importState.getLoading().setValue(false);
        importState.getLoading().observe(this, isStart -> {
            if (isStart != null) {
                binding.setLoading(isStart);
            }
        });

        importState.getFinished().setValue(false);
        // On finish, the bar is animated from wherever it stands up to 100, and the layout leaves
        // the loading state for the done state.
        importState.getFinished().observe(this, isFinish -> {
            if (isFinish != null && isFinish) {
                animateProgress(binding.importProgress, binding.importProgress.getProgress(), 100);
                binding.setLoading(false);
                binding.setDone(true);
            }
        });

        importState.getProgress().observe(this, progress -> {
            if (progress != null) {
                int importCount = binding.getCount();
                // The progress value is an item count, converted here to a percentage of the
                // total. For example, 3 of 4 gives 300 / 4 = 75. A total of 0 maps to 0 so nothing
                // is divided by zero.
                int progressVal = importCount != 0 ? progress * 100 / importCount : 0;
                animateProgress(binding.importProgress, binding.importProgress.getProgress(), progressVal);
                binding.setProgress(progress);
            }
        });

        // Lets the view model replace the total that showImportCount set from the number of shared
        // URIs.
        importState.getCount().observe(this, count -> {
            if (count != null) {
                binding.setCount(count);
            }
        });
    }



    /**
     * Returns the stored bonded-watch address, or an empty string if none was saved.
     * startShareSession treats empty as no watch bonded.
     */
    public static String getBondedDeviceAddress() {
        return PreferenceUtils.getString("nubia_bonded_device_addr", "");
    }

    /**
     * Connection-setup states only switch the loading indicator on. Failure states are ignored
     * here and left to the polling retry count. An established pipe clears loading, and a broken
     * pipe ends the screen through the disconnected dialog.
     */
    private void onErrorCode(SocketState state) {
        LogUtils.error("PictureManagementLocalPictureShareFragment", "ErrorCode = " + state);
        switch (state) {
            case STATE_SOCKET_START_CREATE_ACCESS_POINT:
            case STATE_SOCKET_CREATE_ACCESS_POINT_SUCCESS:
            case STATE_SOCKET_START_FOUND_SERVICE:
            case STATE_SOCKET_FOUND_SERVICE:
            case STATE_SOCKET_START_CONNECT_TO_WATCH:
                binding.setLoading(true);
                break;
            case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
            case STATE_SOCKET_CONNECT_EXCEPTION:
            case STATE_SOCKET_BLUETOOTH_NOT_CONNECTED:
            case STATE_SOCKET_CONNECT_TIMEOUT:
            case STATE_SOCKET_NOT_FOUND_SERVICE:
                break;
            case STATE_SOCKET_PIPE_ESTABLISHMENT:
                binding.setLoading(false);
                break;
            case STATE_SOCKET_PIPE_BROKEN:
                showDisconnectedDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Built once on first use and reused after that. The isShowing check keeps repeated version
     * reports from stacking the dialog. Its button is the only way out and closes the activity.
     */
    private void showVersionMismatch(String version) {
        if (versionMismatchDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            String desc = String.format(getString(R.string.wifidirect_version_mismatch), version);
            builder.title(desc);
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (versionMismatchDialog != null) {
                    versionMismatchDialog.dismiss();
                    versionMismatchDialog = null;
                    finishActivity();
                }
            });
            versionMismatchDialog = builder.create();
            versionMismatchDialog.setGravity(17);
            versionMismatchDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            versionMismatchDialog.setCanceledOnTouchOutside(false);
        }
        if (!versionMismatchDialog.isShowing()) {
            versionMismatchDialog.show();
        }
    }

    /**
     * Enabling goes through BluetoothHelper.enableWithTip and is skipped when the adapter is
     * already on. The polling tick reads the real state again on its next pass.
     */
    private void enableBluetooth() {
        BluetoothHelper btHelper = BluetoothHelper.getInstance();
        if (!btHelper.isEnabled()) {
            btHelper.enableWithTip();
        }
    }

    /**
     * A share already running in the view model wins over everything and gives PREEMPTED.
     * Otherwise the arguments decide: with a stream Uri or a stream Uri list the page is IMPORT,
     * and with no arguments or neither form it is GUIDE.
     */
    private void resolveMode() {
        if (viewModel.isSharing()) {
            binding.setPageState(ShareMode.PREEMPTED);
        } else {
            Bundle args = getArguments();
            if (args == null || args.isEmpty()) {
                binding.setPageState(ShareMode.GUIDE);
            } else {
                // A single shared item arrives as one Parcelable under EXTRA_STREAM and several
                // arrive as an ArrayList under the same key, so the list is read only when the
                // single form is absent.
                sharedUri = args.getParcelable(Intent.EXTRA_STREAM);
                if (sharedUri == null) {
                    sharedUris = args.getParcelableArrayList(Intent.EXTRA_STREAM);
                }
                if (sharedUri != null || sharedUris != null) {
                    binding.setPageState(ShareMode.IMPORT);
                } else {
                    binding.setPageState(ShareMode.GUIDE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        View view = inflater.inflate(R.layout.home_settings_picture_management_local_picture_share, container, false);
        binding = PictureShareBinding.bind(view);
        viewModel = ViewModelFactory.getViewModel(getActivity(), PictureManagementViewModel.class);
        connectionViewModel = ViewModelFactory.getViewModel(getActivity(), ConnectionViewModel.class);
        binding.setViewModel(viewModel);
        binding.setListener(new BackClickHandler());

        // Observers are attached before resolveMode, and resolveMode must run here because
        // onViewCreated reads the page state it sets to decide whether to poll.
        observeViewModel(viewModel);
        resolveMode();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Polling runs only in IMPORT mode. An unauthenticated user gets the login dialog, and no
        // timer is created.
        if (binding.getPageState() == ShareMode.IMPORT) {
            if (!UserCenterMgr.isLogin()) {
                showLoginDialog();
            } else {
                retryCount=5;
                pollTimer = new Timer();
                // The first tick runs at once, then one every 2000 ms on the Timer's own thread.
                // That is why every dialog is sent through FitAppApplication.post instead of being
                // shown here.
                pollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // An active hotspot or airplane mode stops polling for good, since the
                        // dialogs they raise close the activity.
                        if (MediaPathUtils.isHotspotEnabled(context)) {
                            pollTimer.cancel();
                            FitAppApplication.post(() -> {
                                showHotspotOffDialog();
                            });
                        } else if (SystemUtils.isAirplaneModeOn(context)) {
                            pollTimer.cancel();
                            FitAppApplication.post(() -> {
                                showBluetoothWlanDialog();
                            });
                        } else {
                            // Bluetooth is read before enableBluetooth is asked, so a tick that
                            // switches it on still counts as off and leaves at the early return
                            // below. The next tick sees the new state.
                            bluetoothEnabled = BluetoothHelper.getInstance().isEnabled();
                            if (!bluetoothEnabled) {
                                enableBluetooth();
                            }
                            wifiEnabled = SystemUtils.isWifiEnabled(context);
                            if (wifiEnabled) {
                                //连接手表
                               if (bluetoothEnabled && SocketUtils.getState() != 3) {
                                    startShareSession();
                               }
                            } else {
                                // If Wi-Fi cannot be turned on, polling stops with the
                                // Bluetooth/WLAN dialog. If it can, wifiEnabled stays false for
                                // this tick, so the tick still returns early and the next one
                                // re-reads it.
                                if (!SystemUtils.enableWifi(context)) {
                                    pollTimer.cancel();
                                    FitAppApplication.post(() -> {
                                        showBluetoothWlanDialog();
                                    });
                                } else {
                                    if (bluetoothEnabled && SocketUtils.getState() != 3) {
                                        startShareSession();
                                    }
                                }
                            }
                            // Ticks where either radio was off do not use up retryCount.
                            if (!bluetoothEnabled || !wifiEnabled) {
                                return;
                            }
                            if (SocketUtils.getState() == 3) {
                                FitAppApplication.post(() -> {
                                    onSharingConnected();
                                });
                            } else {
                                // The comparison uses the value before the decrement. Starting
                                // from 5, the values 5, 4, 3, 2, 1 pass and the sixth connected
                                // tick without state 3 gives up, about ten seconds after the first
                                // such tick.
                                if (retryCount--==0) {//进入断开连接
                                    pollTimer.cancel();
                                    FitAppApplication.post(() -> {
                                        showWearableBluetoothDialog();
                                    });
                                }
                            }
                        }
                    }
                }, 0, 2000);
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Stops ticks that would otherwise keep reading the context and posting dialogs after the
        // view is gone.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onDestroyView();
    }

    private void onSharingConnected() {
        // Cancelling here keeps later ticks from seeing state 3 again and sending the same
        // pictures twice.
        pollTimer.cancel();
        if (sharedUri != null || sharedUris != null) {
            sendPictures();
        }
    }

    private void startShareSession() {
        // A missing address sends the user to the connect-watch dialog instead of connecting. The
        // dialog is posted because this method is called from the timer thread.
        String bondAddr = getBondedDeviceAddress();
        if (!StringUtil.isNullOrEmpty(bondAddr)) {
            BluetoothDevice device = BluetoothHelper.getInstance().getAdapter().getRemoteDevice(bondAddr);
            if (device != null) {
                SyncManager.getInstance().connect(device, "share");
            }
        }else{
            FitAppApplication.post(() -> {
                showConnectWatchDialog();
            });
        }
    }

    private void sendPictures() {
        // If only a single Uri was shared, it is wrapped in a new one-element list. An empty list
        // gives a count of 0, and nothing is sent.
        if (sharedUris == null) {
            sharedUris = new ArrayList<>();
            sharedUris.add(sharedUri);
        }

        int importCount = sharedUris.size();
        if (importCount > 0) {
            showImportCount(importCount);
            // The callback runs on the executor thread that resolved the paths, so shareFiles is
            // called off the timer thread as well.
            resolveSharedPaths(paths -> viewModel.shareFiles(paths));
        }
    }

    public enum ShareMode {
        GUIDE, PREEMPTED, IMPORT
    }

    interface ShareListCallback {
        void onListReady(ArrayList<String> paths);
    }

    private void resolveSharedPaths(ShareListCallback callback) {
        // Each call creates its own single-thread executor. Paths keep the same order as
        // sharedUris, and each is resolved from the Uri's string form.
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<String> paths = new ArrayList<>();
            for (Uri uri : sharedUris) {
                paths.add(MediaPathUtils.getPath(getContext(), uri.toString()));
            }
            callback.onListReady(paths);
        });
    }

    /**
     * Reached from a broken socket pipe. Like the other errorDialog builders, it cannot be
     * cancelled or dismissed by an outside touch, so the button, which closes the activity, is the
     * only exit.
     */
    private void showDisconnectedDialog() {
        if (errorDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.data_transfer_disconnected));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                errorDialog.dismiss();
                errorDialog = null;
                finishActivity();
            });
            errorDialog = builder.create();
            errorDialog.setGravity(17);
            errorDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            errorDialog.setCanceledOnTouchOutside(false);
        }
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Raised when airplane mode is on or Wi-Fi cannot be enabled.
     */
    private void showBluetoothWlanDialog() {
        if (errorDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_on_bluetooth_wlan));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                errorDialog.dismiss();
                errorDialog = null;
                finishActivity();
            });
            errorDialog = builder.create();
            errorDialog.setGravity(17);
            errorDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            errorDialog.setCanceledOnTouchOutside(false);
        }
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Raised when the phone's hotspot is active, which stops polling before any connection
     * attempt.
     */
    private void showHotspotOffDialog() {
        if (errorDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_off_hotspot));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                errorDialog.dismiss();
                errorDialog = null;
                finishActivity();
            });
            errorDialog = builder.create();
            errorDialog.setGravity(17);
            errorDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            errorDialog.setCanceledOnTouchOutside(false);
        }
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Raised from onViewCreated before any timer exists, so closing it leaves no polling behind.
     */
    private void showLoginDialog() {
        if (errorDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.login_first));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                errorDialog.dismiss();
                errorDialog = null;
                finishActivity();
            });
            errorDialog = builder.create();
            errorDialog.setGravity(17);
            errorDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            errorDialog.setCanceledOnTouchOutside(false);
        }
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Null-checked because dialog buttons and posted callbacks can run after the fragment has left
     * its activity.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Raised when the connected-radio ticks run out without socket state 3. It has its own field,
     * so it is independent of errorDialog.
     */
    private void showWearableBluetoothDialog() {
        if (wearableBluetoothDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_on_wearable_phone_bluetooth));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (wearableBluetoothDialog != null) {
                    wearableBluetoothDialog.dismiss();
                    wearableBluetoothDialog = null;
                    finishActivity();
                }
            });
            wearableBluetoothDialog = builder.create();
            wearableBluetoothDialog.setGravity(17);
            wearableBluetoothDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            wearableBluetoothDialog.setCanceledOnTouchOutside(false);
        }
        if (!wearableBluetoothDialog.isShowing()) {
            wearableBluetoothDialog.show();
        }
    }

      /**
       * Raised from startShareSession when no bonded-watch address is stored. The timer keeps
       * running until the tick's own retry count or this dialog's button closes the screen.
       */
      private  void showConnectWatchDialog(){
            if (watchConnectDialog == null) {
                CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
                builder.title(getString(R.string.importing_picture_connect_to_watch_notice));
                builder.cancelable(false);
                builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                    if (watchConnectDialog != null) {
                        watchConnectDialog.dismiss();
                        watchConnectDialog = null;
                        finishActivity();
                    }
                });
                watchConnectDialog = builder.create();
                watchConnectDialog.setGravity(17);
                watchConnectDialog.setLayoutId(R.layout.alert_center_dialog_layout);
                watchConnectDialog.setCanceledOnTouchOutside(false);
            }
            if (!watchConnectDialog.isShowing()) {
                watchConnectDialog.show();
            }
        }

    /**
     * Set on the binding as its listener. The close and back actions both finish the hosting
     * activity, checking first that it still exists.
     */
    public class BackClickHandler {
        public void onCloseClick(View view) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        public void onBackClick(View view) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
