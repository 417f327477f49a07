/*
 * Shows a grid of pictures that the user can open one at a time, export, or select and delete, and
 * mirrors export and delete progress kept in shared view-model state. onCreateView binds the
 * layout, gets the activity-scoped view models and registers every LiveData observer.
 * onViewCreated then builds or reattaches the grid adapter and restores any export still in
 * flight. The export button starts a connection timer and asks the view model to send once it is
 * ready, while socket-state events move a staged progress bar. Delete confirms in a dialog,
 * collects the checked items on a background thread and passes them to the view model. The
 * connectionCallback field is shared between ensureConnected and the connection observers.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.PictureExportDeleteBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.settings.FragmentTab;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureManagementExportAndDeleteFragment extends Fragment {

    private static final String TAG = "PictureManagementExportAndDeleteFragment";
    private PictureGridAdapter adapter = null;
    /**
     * Checked grid positions handed back by the single-picture screen under request code 291; they
     * reach the adapter only when setupAdapter runs.
     */
    private ArrayList<Integer> selectedItems = null;
    private Context context;
    private PictureExportDeleteBinding binding;
    private PictureManagementViewModel viewModel;
    private ConnectionViewModel connectionViewModel;
    private final int maxProgress = 100;
    private final int progressTotal = 100;
    /**
     * Receives the result of the current connect attempt. ensureConnected replaces it and
     * setupConnectionCallback resets it to a default that only logs. The wifi-open, wifi-available
     * and connection-state observers call it, so only the latest callback is notified.
     */
    private ConnectionCallback connectionCallback;
    private CommonAlertDialog exportDialog = null;
    private CommonAlertDialog deleteDialog = null;
    private CommonAlertDialog wifiDialog = null;
    private CommonAlertDialog hotspotDialog = null;
    private CommonAlertDialog bluetoothDialog = null;
    /**
     * Records collected by loadPictures for the pending delete; the delete-done observer removes
     * exactly these from the adapter.
     */
    private List<SportRecord> pictures;
    /**
     * Follows the multi-select LiveData; while true, tapping a grid item does not open the
     * single-picture screen.
     */
    private boolean selectMode = false;
    /**
     * Set by resetStatus when it restores an in-flight export, so that the first transferring
     * value LiveData delivers when the view starts does not undo the restored UI; cleared after
     * skipping that one value.
     */
    private boolean ignoreNextStatus = false;
    /**
     * Null until observeViewModel runs in onCreateView; resetStatus, called later from
     * onViewCreated, treats null as nothing to restore.
     */
    private StateRepository.PictureExportState exportState = null;
    private long syncTime = 0;

    /**
     * Static, so it is shared by every instance; the group-list observer reads it once to decide
     * whether to keep the current check marks, then resets it to false.
     */
    public static boolean shouldKeepSelection;

    public PictureManagementExportAndDeleteFragment() {
        super();
    }

    public static PictureManagementExportAndDeleteFragment newInstance() {
        PictureManagementExportAndDeleteFragment fragment = new PictureManagementExportAndDeleteFragment();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 291:
                selectedItems = data.getIntegerArrayListExtra("selectedItems");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.home_settings_picture_management_export_and_delete, container, false);
        binding = PictureExportDeleteBinding.bind(view);
        viewModel = ViewModelFactory.getViewModel(getActivity(), PictureManagementViewModel.class);
        connectionViewModel = ViewModelFactory.getViewModel(getActivity(), ConnectionViewModel.class);
        // Observers are registered before setupAdapter creates the adapter; LiveData delivers
        // nothing until the view lifecycle is started, and by then onViewCreated has set the
        // adapter.
        observeViewModel(viewModel);
        setupListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the connect timer started by the export button.
        if (connectionViewModel != null) {
            connectionViewModel.stopConnectTimer();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupAdapter();
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Animates the bound progress linearly at 15 ms per point, e.g. 30 to 50 runs for 300 ms.
     * Nothing happens if the current progress already reached end, so a repeated or late socket
     * state never pulls the bar back.
     */
    private void animateProgress(int start, int end) {
        int progress = binding.getProgress();
        if (progress < end) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setStartDelay(0);
            valueAnimator.setDuration((end - start) * 15);
            valueAnimator.addUpdateListener(valueAnimator1 -> {
                int progress1 = (int)valueAnimator1.getAnimatedValue();
                binding.setProgress(progress1);
            });
            valueAnimator.start();
        }
    }

    /**
     * The callback is stored first so the observers can report into it. With phone wifi on and no
     * hotspot, it asks the view model to check watch wifi, and the answer arrives through the
     * wifi-available observer. The middle branch returns without calling the callback; every
     * remaining case fails at once with PHONE_NOT_CONNECTED.
     */
    private void ensureConnected(ConnectionCallback callback) {
        setConnectionCallback(callback);
        if (context != null && SystemUtils.isWifiEnabled(context) && !MediaPathUtils.isHotspotEnabled(context)) {
            viewModel.checkWifiAvailable();
        } else if (!SystemUtils.isAirplaneModeOn(context) && BluetoothHelper.getInstance().isEnabled() && !MediaPathUtils.isHotspotEnabled(context) && SystemUtils.isWifiEnabled(context)) {
            return;
        } else {
            callback.onConnectionFailed(ConnectionErrorType.PHONE_NOT_CONNECTED);
        }
    }

    private void observeViewModel(PictureManagementViewModel viewModel) {
        exportState = viewModel.getExportState();
        exportState.getExportedCount().observe(getViewLifecycleOwner(), exportedCount -> {
            if (exportedCount != null) {
                binding.setExportedCount(exportedCount);
            }
        });

        exportState.getTotalCount().observe(getViewLifecycleOwner(), total -> {
            if (total != null && total == exportState.getTotalCount().getValue()) {
                binding.setTotal(total);
            }
        });

        // Unless ignoreNextStatus skips it, any transferring value ends the linking phase and
        // hides the connect spinner; isChecked then follows whether a transfer is running.
        exportState.getTransferring().observe(getViewLifecycleOwner(), isSyncing -> {
            if (isSyncing != null) {
                if (!ignoreNextStatus) {
                    exportState.getLinking().setValue(false);
                    binding.setSyncing(false);
                    binding.setIsChecked(isSyncing);
                } else {
                    ignoreNextStatus = false;
                }
            }
        });

        // allSelected follows the done flag. On true, the screen returns to idle single selection
        // with no checks, after a completion toast.
        exportState.getTransferDone().observe(getViewLifecycleOwner(), isDone -> {
            if (isDone != null) {
                binding.setAllSelected(isDone);
                if (isDone) {
                    exportState.getLinking().setValue(false);
                    binding.setSyncing(false);
                    binding.setIsChecked(false);
                    ToastUtils.showToast(getActivity(), R.string.p2p_transfer_completed);
                    viewModel.setMultiSelect(false);
                    viewModel.setSelectionMode(PictureManagementViewModel.SelectionMode.SELECT);
                    adapter.setAllChecked(false);
                    adapter.notifyDataSetChanged();
                    binding.setEditing(adapter.getCount() == 0);
                }
            }
        });

        // A failure zeroes both counters and returns every flag and the selection to idle,
        // including clearing an active delete indicator.
        exportState.getTransferFailed().observe(getViewLifecycleOwner(), isFailed -> {
            if (isFailed != null && isFailed) {
                binding.setTotal(0);
                binding.setExportedCount(0);
                binding.setAllSelected(true);
                exportState.getLinking().setValue(false);
                binding.setSyncing(false);
                binding.setIsDeleting(false);
                binding.setIsChecked(false);
                viewModel.setMultiSelect(false);
                viewModel.setSelectionMode(PictureManagementViewModel.SelectionMode.SELECT);
                adapter.setAllChecked(false);
                adapter.notifyDataSetChanged();
                binding.setEditing(adapter.getCount() == 0);
            }
        });

        StateRepository.LoadState loadState = viewModel.getSocketState();
        loadState.getDeleteProgress().observe(getViewLifecycleOwner(), progress -> {
            if (progress != null) {
                binding.setDeleteProgress(progress);
            }
        });

        loadState.getDeleteTotal().observe(getViewLifecycleOwner(), progress -> {
            if (progress != null) {
                binding.setTotal(progress);
            }
        });

        loadState.getDeleting().observe(getViewLifecycleOwner(), isDeleting -> {
            if (isDeleting != null) {
                binding.setIsDeleting(isDeleting);
            }
        });
        // Cleared before observing so that a true value left from an earlier delete is not
        // redelivered when the view starts, which would rerun the removal below.
        loadState.getDeleteDone().setValue(false);

        // On completion, removes the records collected by loadPictures and clears checks.
        // pictureCount is set to the remaining item count, or 0 when the adapter holds no list,
        // and single selection is restored.
        loadState.getDeleteDone().observe(getViewLifecycleOwner(), isDone -> {
            if (isDone != null) {
                binding.setAllSelected(isDone);
                if (isDone) {
                    adapter.removeItems(pictures);
                    adapter.clearChecked();
                    adapter.notifyDataSetChanged();
                    viewModel.pictureCount.set(adapter.getItems() != null ? adapter.getItems().size() : 0);
                    viewModel.setMultiSelect(false);
                    viewModel.setSelectionMode(PictureManagementViewModel.SelectionMode.SELECT);
                    binding.setIsDeleting(false);
                }
            }
        });

        // A null or false open result reports WATCH_NOT_CONNECTED to the current callback. A
        // success only logs, because readiness is reported through the wifi-available observer.
        viewModel.getWifiOpenLiveData().observe(getViewLifecycleOwner(), status -> {
            if (status != null && status) {
                LogUtils.info(TAG, "open watch wifi success.");
            } else {
                LogUtils.error(TAG, "open watch wifi fail.");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailed(ConnectionErrorType.WATCH_NOT_CONNECTED);
                }
            }
        });

        // Chain: checkWifiAvailable, then connected if available; otherwise openWifi, whose
        // failure reaches the wifi-open observer as WATCH_NOT_CONNECTED.
        viewModel.getWifiAvailableLiveData().observe(getViewLifecycleOwner(), status -> {
            if (status != null && status) {
                if (connectionCallback != null) {
                    connectionCallback.onConnected();
                }
                LogUtils.info(TAG, "get watch wifi available.");
            } else {
                viewModel.openWifi();
                LogUtils.error(TAG, "get watch wifi unavailable.");
            }
        });

        // Seeded with CONNECTING, which matches no case below, so a terminal state left from an
        // earlier session is not redelivered on observe and does not reset the UI.
        viewModel.getSocketStateLiveData().setValue(SocketState.STATE_SOCKET_CONNECTING);
        // Each connect stage moves the bar through its own band: 0-10, 10-30, 30-50, 50-70, 70-90
        // and finally 90-100. Every failure state resets the export UI and unchecks all items.
        viewModel.getSocketStateLiveData().observe(getViewLifecycleOwner(), state -> {
            if (state != null) {
                switch (state) {
                    case STATE_SOCKET_START_CREATE_ACCESS_POINT:
                        binding.setSyncing(true);
                        animateProgress(0, 10);
                        break;
                    case STATE_SOCKET_CREATE_ACCESS_POINT_SUCCESS:
                        binding.setSyncing(true);
                        animateProgress(10, 30);
                        break;
                    case STATE_SOCKET_START_FOUND_SERVICE:
                        binding.setSyncing(true);
                        animateProgress(30, 50);
                        break;
                    case STATE_SOCKET_FOUND_SERVICE:
                        binding.setSyncing(true);
                        animateProgress(50, 70);
                        break;
                    case STATE_SOCKET_START_CONNECT_TO_WATCH:
                        binding.setSyncing(true);
                        animateProgress(70, 90);
                        break;
                    case STATE_SOCKET_PIPE_ESTABLISHMENT:
                        binding.setSyncing(true);
                        animateProgress(90, 100);
                        // The 90 to 100 animation lasts 10 × 15 = 150 ms, so a 500 ms delay lets
                        // the full bar show briefly before it is hidden and zeroed.
                        FitAppApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.setSyncing(false);
                                binding.setProgress(0);
                            }
                        }, 500);
                        break;
                    case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
                    case STATE_SOCKET_BLUETOOTH_NOT_CONNECTED:
                    case STATE_SOCKET_CONNECT_EXCEPTION:
                    case STATE_SOCKET_CONNECT_TIMEOUT:
                    case STATE_SOCKET_PIPE_BROKEN:
                        exportState.getLinking().setValue(false);
                        binding.setSyncing(false);
                        binding.setAllSelected(true);
                        binding.setIsChecked(false);
                        // Posted rather than set, so the false value reaches the transferring
                        // observer later on the main thread.
                        exportState.getTransferring().postValue(false);
                        adapter.setAllChecked(false);
                        adapter.notifyDataSetChanged();
                        binding.setEditing(adapter.getCount() == 0);
                        break;
                }
            }
        });

        // Maps connection states onto the current callback: phone hotspot, airplane mode or phone
        // wifi loss are phone failures, watch wifi loss is a watch failure, and either wifi
        // connected is success. Other states are ignored.
        connectionViewModel.getState().observe(getViewLifecycleOwner(), state -> {
            if (state != null) {
                switch (state) {
                    case PHONE_WIFI_AP_ENABLED:
                    case PHONE_AIR_PLANE_MODE_ENABLED:
                    case PHONE_WIFI_DISCONNECTED:
                        if (connectionCallback != null) {
                            connectionCallback.onConnectionFailed(ConnectionErrorType.PHONE_NOT_CONNECTED);
                        }
                        break;
                    case WATCH_WIFI_DISCONNECTED:
                        if (connectionCallback != null) {
                            connectionCallback.onConnectionFailed(ConnectionErrorType.WATCH_NOT_CONNECTED);
                        }
                        break;
                    case PHONE_WIFI_CONNECTED:
                        if (connectionCallback != null) {
                            connectionCallback.onConnected();
                        }
                        break;
                    case WATCH_WIFI_CONNECTED:
                        if (connectionCallback != null) {
                            connectionCallback.onConnected();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Checks every item when the mode is UNSELECT_ALL and unchecks them for any other mode.
        // Here, as elsewhere, the editing flag is set to whether the grid is empty.
        viewModel.getSelectionModeLiveData().observe(getViewLifecycleOwner(), selectionMode -> {
            if (selectionMode != null && adapter != null) {
                boolean isSelectAll = selectionMode == PictureManagementViewModel.SelectionMode.UNSELECT_ALL;
                adapter.setAllChecked(isSelectAll);
                adapter.notifyDataSetChanged();
                binding.setEditing(adapter.getCount() == 0);
            }
        });
        // Entering or leaving multi-select always clears every check mark.
        viewModel.getMultiSelectLiveData().observe(getViewLifecycleOwner(), isMultiSelect -> {
            if (isMultiSelect != null && adapter != null) {
                this.selectMode = isMultiSelect;
                adapter.setAllChecked(false);
                adapter.notifyDataSetChanged();
                binding.setEditing(adapter.getCount() == 0);
            }
        });
        // A new group list refreshes the adapter, keeps the checks only when shouldKeepSelection
        // was set, and then consumes that flag.
        viewModel.getGroupLiveData().observe(getViewLifecycleOwner(), pictures -> {
            adapter.refreshItems(shouldKeepSelection);
            if (!shouldKeepSelection) {
                adapter.setAllChecked(false);
            }
            adapter.notifyDataSetChanged();
            binding.setEditing(adapter.getCount() == 0);
            shouldKeepSelection = false;
        });
    }

    /**
     * Long toast while attached to an activity; when detached the message is only logged.
     */
    private void showMessage(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        } else {
            LogUtils.error(TAG, "message:" + msg);
        }
    }

    public static void setSelectAllPending(boolean pending) {
        shouldKeepSelection = pending;
    }

    /**
     * Picks the dialog for a failed export connection; states not listed show nothing.
     */
    private void showConnectionError(ConnectionViewModel.ConnectionState state) {
        switch (state) {
            case WATCH_BLUETOOTH_DISCONNECTED:
                showWearableBluetoothDialog();
                break;
            case PHONE_WIFI_AP_ENABLED:
                showHotspotDialog();
                break;
            case PHONE_WIFI_DISCONNECTED:
            case PHONE_AIR_PLANE_MODE_ENABLED:
                showBluetoothDialog();
                break;
        }
    }

    /**
     * Runs on a new single-thread executor and rebuilds pictures from the adapter's checked
     * positions; an empty selection gives an empty list. The listener is called on that background
     * thread, so it must move UI work to the main thread itself.
     */
    private void loadPictures(PictureLoadListener listener) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Runnable runnable = () -> {
            List<Integer> selectedIds = adapter.getCheckedIds();
            pictures = new ArrayList<>(selectedIds.size());
            if (selectedIds.size() > 0) {

                for (Integer i : selectedIds) {
                    SportRecord picture = adapter.getItemAt(i);
                    pictures.add(picture);
                }
            }
            listener.onLoaded(pictures);
        };
        executorService.execute(runnable);
    }

    interface PictureLoadListener {
        void onLoaded(List<SportRecord> list);
    }

    interface ConnectionCallback {
        void onConnected();

        void onConnectionFailed(ConnectionErrorType error);
    }

    /**
     * Replaces the one shared callback; an earlier callback no longer receives events.
     */
    private void setConnectionCallback(ConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    private void setupListeners() {
        // Sets the shared screen title in the view model.
        viewModel.title.set(getString(R.string.settings_picture_management));

        // Outside multi-select, opens the single-picture screen with the checked positions, the
        // tapped position and the record's status under the key "id". Scanning is turned off
        // first, and request code 291 returns the selection to onActivityResult.
        binding.gvPhoto.setOnItemClickListener((parent, view, position, id) -> {
            if (!selectMode) {
                SportRecord picture = adapter.getItemAt(position);
                List<Integer> selectedIds = adapter.getCheckedIds();

                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("selectedItems", (ArrayList<Integer>) selectedIds);
                bundle.putInt("position", position);
                bundle.putLong("id", picture.getStatus());
                viewModel.getScanningLiveData().setValue(false);
                viewModel.getShareResultLiveData().setValue(new FragmentTab(PictureManagementExportAndDeleteFragment.this, 291, bundle));
            }
        });

        // The spinner shows at once. When the timer reports ready, linking is marked and
        // sendVideos starts the transfer; a state change instead clears linking and shows the
        // matching dialog.
        binding.pbExport.setOnClickListener(v -> {
            LogUtils.debug(TAG, "export: scan");

            binding.setSyncing(true);

            connectionViewModel.startConnectTimer(new  ConnectionViewModel.StateListener() {
                @Override
                public void onReady() {
                    if (exportState != null) {
                        exportState.getLinking().setValue(true);
                    }
                    binding.setSyncing(true);
                    viewModel.sendVideos(null);
                }

                @Override
                public void onStateChanged(ConnectionViewModel.ConnectionState state) {
                    if (exportState != null) {
                        exportState.getLinking().setValue(false);
                    }
                    binding.setSyncing(false);
                    showConnectionError(state);
                }
            });
        });

        binding.pbDelete.setOnClickListener(v -> {
            // The confirmation appears only when at least one item is checked.
            if (adapter.getCheckedIds().size() > 0) {
                showDeleteDialog();
            }
        });
    }

    private void setupAdapter() {
        // context is cached here and later read by ensureConnected.
        context = getContext();
        // True means an export was restored; otherwise all counters and flags are zeroed for an
        // idle screen.
        boolean running = resetStatus();
        if (!running) {
            binding.setIsChecked(false);
            binding.setTotal(0);
            binding.setExportedCount(0);
            binding.setIsDeleting(false);
            binding.setTotal(0);
            binding.setDeleteProgress(0);
        }

        // Installs the default callback so connection events before any reload only log.
        setupConnectionCallback();

        // The adapter field outlives the view, so when the view is recreated the same adapter and
        // its check state are reattached.
        if (adapter == null) {
            // The adapter's total callback writes straight into the bound total.
            adapter = new PictureGridAdapter(getContext(), viewModel, binding.gvPhoto, true, total -> {
                binding.setTotal(total);
            });
        }

        binding.gvPhoto.setAdapter(adapter);

        // Reapplies the checks returned from the single-picture screen.
        if (selectedItems != null) {
            adapter.setCheckedIds(selectedItems);
        }

        adapter.notifyDataSetChanged();
        binding.setEditing(adapter.getCount() == 0);

        LocalPictureManager localPictureManager = LocalPictureManager.getInstance(getActivity());
        syncTime = localPictureManager.getLastModified();
    }

    /**
     * Only a non-empty selection is acted on: the grid is refreshed on the UI thread and the list
     * goes to viewModel.updateGroups.
     */
    private void loadPictureList() {
        loadPictures(list -> {
            if (list.size() > 0) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        adapter.notifyDataSetChanged();
                        binding.setEditing(adapter.getCount() == 0);
                        viewModel.updateGroups(list);
                    });
                }
            }
        });
    }

    /**
     * The default callback only logs success and ignores both failure kinds. Reloads reinstall it
     * so that later connection events do not run loadPictureList again.
     */
    private void setupConnectionCallback() {
        setConnectionCallback(new ConnectionCallback() {
            @Override
            public void onConnected() {
                LogUtils.info(TAG, "connected");
            }

            @Override
            public void onConnectionFailed(ConnectionErrorType error) {
                switch (error) {
                    case PHONE_NOT_CONNECTED:
                        break;
                    case WATCH_NOT_CONNECTED:
                        break;
                }
            }
        });
    }

    /**
     * The two failure kinds reported to ConnectionCallback.onConnectionFailed.
     */
    public enum ConnectionErrorType {
        WATCH_NOT_CONNECTED,
        PHONE_NOT_CONNECTED,
    }

    /**
     * Built once and kept. Cancel dismisses and drops it, so it is rebuilt next time; confirm
     * dismisses but keeps it, then reloads only if wifi and Bluetooth are both on.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.confirm_delete_picture_dlg_msg));
            builder.cancelable(false);
            builder.negativeButton(getString(R.string.cancel), R.color.color_white_100, () -> {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
            });
            builder.positiveButton(getString(R.string.confirm_delete_picture), R.color.color_white_100, () -> {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    if (checkConnectionAvailable()) {
                        reloadPictures();
                    }
                }
            });
            deleteDialog = builder.create();
            deleteDialog.setGravity(Gravity.BOTTOM);
            deleteDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            deleteDialog.setCanceledOnTouchOutside(false);
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private boolean checkConnectionAvailable() {
        // Requires both phone wifi and Bluetooth to be enabled; otherwise a connection toast is
        // shown and false is returned.
        boolean available = SystemUtils.isWifiEnabled(getContext()) && BluetoothHelper.getInstance().isEnabled();
        if (!available) {
            ToastUtils.showToast(getContext(), R.string.connection_break);
        }
        return available;
    }

    /**
     * Builds and shows the dialog only when none is held and the fragment is attached; otherwise
     * the same text appears as a toast. The button dismisses it and finishes the activity.
     */
    private void showHotspotDialog() {
        FragmentActivity activity = getActivity();
        boolean shouldShow = hotspotDialog == null && activity != null;
        if (shouldShow) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_off_hotspot));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                hotspotDialog.dismiss();
                hotspotDialog = null;
                finishActivity();
            });
            hotspotDialog = builder.create();

            hotspotDialog.setGravity(Gravity.CENTER);
            hotspotDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            hotspotDialog.setCanceledOnTouchOutside(false);
        }

        if (shouldShow && !hotspotDialog.isShowing()) {
            hotspotDialog.show();
        } else {
            showMessage(getString(R.string.turn_off_hotspot));
        }
    }

    /**
     * Uses the hotspotDialog field, so while either this dialog or the hotspot dialog is held, the
     * other call shows only a toast.
     */
    private void showBluetoothDialog() {
        FragmentActivity activity = getActivity();
        boolean shouldShow = hotspotDialog == null && activity != null;
        if (shouldShow) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_on_bluetooth_wlan));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                hotspotDialog.dismiss();
                hotspotDialog = null;
                finishActivity();
            });
            hotspotDialog = builder.create();

            hotspotDialog.setGravity(Gravity.CENTER);
            hotspotDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            hotspotDialog.setCanceledOnTouchOutside(false);
        }

        if (shouldShow && !hotspotDialog.isShowing()) {
            hotspotDialog.show();
        } else {
            showMessage(getString(R.string.turn_on_bluetooth_wlan));
        }
    }

    /**
     * Uses its own field, so it is independent of the hotspot and Bluetooth dialogs; its button
     * also finishes the activity.
     */
    private void showWearableBluetoothDialog() {
        FragmentActivity activity = getActivity();
        boolean shouldShow = bluetoothDialog == null && activity != null;
        if (shouldShow) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_on_wearable_phone_bluetooth));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (bluetoothDialog != null) {
                    bluetoothDialog.dismiss();
                    bluetoothDialog = null;
                    finishActivity();
                }
            });
            bluetoothDialog = builder.create();

            bluetoothDialog.setGravity(Gravity.CENTER);
            bluetoothDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            bluetoothDialog.setCanceledOnTouchOutside(false);
        }

        if (shouldShow && !bluetoothDialog.isShowing()) {
            bluetoothDialog.show();
        } else {
            showMessage(getString(R.string.turn_on_wearable_phone_bluetooth));
        }
    }

    private void finishActivity() {
        // Does nothing when the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    // Restores the export progress UI if a transfer is still linking or running.
    private boolean resetStatus() {
        // Cases: done means clear the flag and return false; linking restores the spinner;
        // transferring restores the counts; neither returns false. Both restoring paths set
        // ignoreNextStatus and return true.
        if (exportState != null) {
            boolean isDone = exportState.getTransferDone().getValue();
            LogUtils.debug(TAG + "sync_time", "resetStatus isDone =" + isDone);

            if (!isDone) {
                boolean isSyncing = exportState.getLinking().getValue();
                LogUtils.debug(TAG + "sync_time", "resetStatus isLinking =" + isSyncing);
                if (isSyncing) {
                    binding.setSyncing(true);
                } else {
                    boolean isChecked = exportState.getTransferring().getValue();
                    if (isChecked) {
                        binding.setIsChecked(true);
                        int exportedCount = exportState.getExportedCount().getValue();
                        binding.setExportedCount(exportedCount);
                        int total = exportState.getTotalCount().getValue();
                        binding.setTotal(total);
                    } else {
                        return false;
                    }
                }
                ignoreNextStatus = true;
            } else {
                // Cleared so the transfer-done observer, which fires when the view starts, sees
                // false instead of repeating the completion toast and reset.
                exportState.getTransferDone().setValue(false);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * When connected, loads at once; otherwise it first runs ensureConnected. Both paths reinstall
     * the default callback afterwards, and a failure loads nothing.
     */
    public void reloadPictures() {
        if (viewModel.isConnected()) {
            loadPictureList();
            setupConnectionCallback();
        } else {
            ensureConnected(new ConnectionCallback() {
                @Override
                public void onConnected() {
                    loadPictureList();
                    setupConnectionCallback();
                }

                @Override
                public void onConnectionFailed(ConnectionErrorType error) {
                    switch (error) {
                        case PHONE_NOT_CONNECTED:
                            break;
                        case WATCH_NOT_CONNECTED:
                            break;
                    }
                    setupConnectionCallback();
                }
            });
        }
    }
}
