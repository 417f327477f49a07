/*
 * Shows the scanned songs with check boxes and imports the picked ones to the watch, reflecting
 * progress in its binding. The list comes from the view model's music-list event, and the
 * select-all box fills selectedMusic. Starting an import shows progress and starts the connection
 * view model's timer; when the timer reports ready, the picked paths are gathered on a worker
 * thread and passed to importMusic. Socket states step the progress bar through 0 to 100,
 * connection problems open dialogs that finish the activity, and the repository's import state
 * drives the importing flag, count and finish event.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.databinding.ObservableArrayMap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import cn.dradaria.fitapp.databinding.MusicManagementAddMusicListBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

public class MusicManagementLocalMusicListFragment extends Fragment {

    private MusicManagementAddMusicListBinding binding;
    private MusicManagementLocalMusicListAdapter adapter = null;
    private MusicManagementAddLocalMusicViewModel viewModel;
    private ConnectionViewModel connectionViewModel;
    private CommonAlertDialog errorDialog = null;
    /**
     * Built once and reused; its own button clears it before the activity is finished.
     */
    private CommonAlertDialog channelDialog = null;
    /**
     * Shared by the hotspot and Bluetooth/WLAN dialogs: whichever is built first fills it, and
     * while it is non-null either method shows only a toast.
     */
    private CommonAlertDialog hotspotDialog = null;
    /**
     * Holds the dialog built by showWearableDialog.
     */
    private CommonAlertDialog bluetoothDialog = null;
    private CommonAlertDialog wearableDialog = null;
    private Context context;

    public static MusicManagementLocalMusicListFragment newInstance() {
        return new MusicManagementLocalMusicListFragment();
    }

    /**
     * Switches the binding into importing mode and zeroes the shown count before the connection
     * starts.
     */
    private void showProgress(int nums) {
        binding.setImporting(true);
        binding.setImportedCount(0);
    }

    // Only animates forward; a progress already at or past the target is left as is
    private void animateProgress(int startProgress, int endProgress) {
        if (binding.getProgress() >= endProgress) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startProgress, endProgress);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setStartDelay(0);
        // 15 ms per step: the 10 to 40 stage lasts 30 × 15 = 450 ms and the 0 to 10 stage lasts
        // 150 ms.
        valueAnimator.setDuration((endProgress - startProgress) * 15);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = ((Integer) animation.getAnimatedValue()).intValue();
                binding.setProgress(value);
            }
        });
        valueAnimator.start();
    }

    private void observeViewModel(@NonNull MusicManagementAddLocalMusicViewModel viewModel) {
        StateRepository.MusicImportState importState = viewModel.getImportState();
        // The import flags are reset before observing because LiveData hands a new observer its
        // current value; a true left from an earlier import would otherwise flip the UI to
        // importing or fire the finish event straight away.
        importState.getImporting().setValue(false);
        importState.getImporting().observe(this, importing -> {
            if (importing != null) {
                binding.setImporting(importing);
                // The view model keeps a copy, so bindings that see only the view model also know
                // the import state.
                viewModel.importing.set(importing);
            }
        });

        importState.getFinished().setValue(false);
        importState.getFinished().observe(this, finish -> {
            if (finish != null && finish) {
                // A finished import unticks select-all and posts the finish event, which the
                // activity answers by closing.
                binding.selectAllCheckBox.setChecked(false);
                viewModel.getFinishEvent().setValue(null);
            }
        });

        importState.getImportedCount().observe(this, num -> {
            if (num != null) {
                binding.setImportedCount(num);
            }
        });
        // The count and the interrupted flag start at zero and false for this list session.
        importState.setImportedCount(0);
        importState.setInterrupted(false);

        // Any value other than true, null included, is treated as a failure and opens the channel
        // dialog.
        viewModel.getOpenWifiEvent().observe(this, isOpened -> {
            if (isOpened != null && isOpened) {
                LogUtils.info("MusicManagementLocalMusicListFragment", "open watch wifi success.");
            } else {
                LogUtils.error("MusicManagementLocalMusicListFragment", "open watch wifi fail.");
                showChannelDialog();
            }
        });

        // Wi-Fi reported as available starts the import; any other value asks the user to enable
        // the transfer channel.
        viewModel.getWifiAvailableEvent().observe(this, isAvailable -> {
            if (isAvailable != null && isAvailable) {
                LogUtils.info("MusicManagementLocalMusicListFragment", "Get watch wifi available.");
                startImport();
            } else {
                showChannelDialog();
                LogUtils.warn("MusicManagementLocalMusicListFragment", "Get watch wifi unavailable.");
            }
        });

        viewModel.getConnectionState().observe(this, socketState -> {
            handleSocketState(socketState);
        });

        connectionViewModel.getState().observe(this, state -> {
            if (state != null) {
                switch (state) {
                    case PHONE_WIFI_CONNECTED:
                        break;

                    case PHONE_AIR_PLANE_MODE_ENABLED:
                    case PHONE_WIFI_DISCONNECTED:
                    case WATCH_WIFI_DISCONNECTED:
                    case PHONE_WIFI_AP_ENABLED:
                        showChannelDialog();
                        break;

                    case WATCH_WIFI_CONNECTED:
                        // Watch Wi-Fi coming back resumes an import only while the binding still
                        // shows one in progress.
                        if (binding.getImporting()) {
                            LogUtils.error("MusicManagementLocalMusicListFragment", "when watch wifi resume continue to import");
                            startImport();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            LogUtils.error("MusicManagementLocalMusicListFragment", "message:" + message);
        }
    }

    /**
     * Called from the connect timer's listener set up in startImport; states not listed are
     * ignored.
     */
    private void handleConnectionEvent(ConnectionViewModel.ConnectionState connectionEvent) {
        switch (connectionEvent) {
            case PHONE_AIR_PLANE_MODE_ENABLED:
            case PHONE_WIFI_DISCONNECTED:
                showBluetoothDialog();
                break;

            case PHONE_WIFI_AP_ENABLED:
                showHotspotDialog();
                break;

            case WATCH_BLUETOOTH_DISCONNECTED:
                showWearableDialog();
                break;

            default:
                break;
        }
    }

    private void collectPaths(@NonNull PathsCallback callback) {
        // A new single-thread executor gathers the paths, so onPathsReady and the importMusic call
        // it leads to run off the main thread.
        Executors.newSingleThreadExecutor()
                .execute(() -> {
                    ObservableArrayMap<Long, MusicInfo> musicInfos = viewModel.selectedMusic;
                    Iterator<Map.Entry<Long, MusicInfo>> iterator = musicInfos.entrySet().iterator();
                    ArrayList<String> files = new ArrayList<>();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, MusicInfo> entry = iterator.next();
                        // One path per entry; because entries are keyed by id, each song appears
                        // at most once.
                        files.add(entry.getValue().getPath());
                    }

                    callback.onPathsReady(files);
                });
    }

    /**
     * Each socket stage animates the bar from where the previous stage's range ended; a state
     * whose target the bar has already reached or passed leaves the bar alone.
     */
    private void handleSocketState(@NonNull SocketState socketState) {
        LogUtils.error("MusicManagementLocalMusicListFragment", "ErrorCode = " + socketState);
        switch (socketState) {

            case STATE_SOCKET_PIPE_BROKEN:
            case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
            case STATE_SOCKET_CONNECT_EXCEPTION:
            case STATE_SOCKET_CONNECT_TO_WATCH_FAIL:
            case STATE_SOCKET_NOT_FOUND_SERVICE:
            case STATE_SOCKET_CONNECT_TIMEOUT:
                LogUtils.error("MusicManagementLocalMusicListFragment", getString(R.string.connection_break));

                // Failures outside an import leave the screen alone; during an import, the view
                // and the repository's import state are rolled back to not importing, so a later
                // start begins from a zero count.
                if (binding.getImporting()) {
                    binding.selectAllCheckBox.setChecked(false);
                    binding.setImporting(false);
                    binding.setImportedCount(0);
                    binding.setTotalCount(0);
                    viewModel.getDismissEvent().clear();
                    viewModel.getImportState().setInterrupted(true);
                    viewModel.getImportState().setFinished(false);
                }
                break;

            case STATE_SOCKET_START_CREATE_ACCESS_POINT:
                binding.setSelectAll(true);
                animateProgress(0, 10);
                break;

            case STATE_SOCKET_CREATE_ACCESS_POINT_SUCCESS:
            case STATE_SOCKET_START_FOUND_SERVICE:
                binding.setSelectAll(true);
                animateProgress(10, 40);
                break;

            case STATE_SOCKET_FOUND_SERVICE:
            case STATE_SOCKET_START_CONNECT_TO_WATCH:
                binding.setSelectAll(true);
                animateProgress(40, 70);
                break;

            case STATE_SOCKET_PIPE_ESTABLISHMENT:
                binding.setSelectAll(true);
                animateProgress(70, 100);
                // 800 ms after the pipe is up, by which time the 70 to 100 animation (450 ms) has
                // run, the stage flag is dropped, the bar is zeroed and importing is set.
                FitAppApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.setSelectAll(false);
                        binding.setProgress(0);
                        binding.setImporting(true);
                    }
                }, 800);
                break;

            default:
                break;
        }
    }

    private void bindListeners() {
        // Select-all rebuilds the selection from the current list: it always clears it first, then
        // adds every item by id if the box is now checked; notifyDataSetChanged then rebinds every
        // row against the new selection.
        binding.selectAllCheckBox.setOnClickListener(view -> {
            if (adapter != null) {
                ArrayList<MusicInfo> items =
                        viewModel.getMusicListEvent().getValue();
                if (items != null) {
                    viewModel.selectedMusic.clear();
                    if (binding.selectAllCheckBox.isChecked()) {
                        for (MusicInfo item : items) {
                            viewModel.selectedMusic.put(item.getId(), item);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Tapping the progress area retries the import with the current selection.
        binding.progressLayout.setOnClickListener(view -> {
            startImport();
        });
    }

    private void setupList() {
        // The adapter is kept when the view is recreated; only its items and the shown total are
        // refreshed.
        if (adapter == null) {
            adapter = new MusicManagementLocalMusicListAdapter(viewModel);
        }

        ArrayList<MusicInfo> items = viewModel.getMusicListEvent().getValue();
        adapter.setItems(items);
        binding.setTotalCount(adapter.getItemCount());

        binding.localMusicList.setAdapter(adapter);
    }

    private void startImport() {
        // With nothing picked the call does nothing, so no timer is started and no progress is
        // shown.
        int selectedCount = viewModel.selectedMusic.size();
        if (selectedCount > 0) {
            showProgress(selectedCount);
            connectionViewModel.startConnectTimer(new ConnectionViewModel.StateListener() {
                @Override
                public void onReady() {
                    // The paths are gathered and sent only after the timer reports the connection
                    // ready.
                    collectPaths(files -> viewModel.importMusic(files));
                }

                @Override
                public void onStateChanged(ConnectionViewModel.ConnectionState state) {
                    handleConnectionEvent(state);
                }
            });
        }
    }

    /**
     * Non-cancelable and closed only by its button, which drops the cached dialog and finishes the
     * activity; repeat calls reuse it and show it only if it is hidden.
     */
    private void showChannelDialog() {
        if (channelDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.enable_channel_for_transfer));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                channelDialog.dismiss();
                channelDialog = null;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            });

            channelDialog = builder.create();
            channelDialog.setGravity(Gravity.CENTER);
            channelDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            channelDialog.setCanceledOnTouchOutside(false);
        }

        if (!channelDialog.isShowing()) {
            channelDialog.show();
        }
    }

    private void showHotspotDialog() {
        final FragmentActivity activity = getActivity();
        // The dialog is built only if the shared field is empty and an activity exists; in any
        // other case, including a dialog that was already built, a toast with the same text is
        // shown instead.
        boolean execute = hotspotDialog == null && activity != null;
        if (execute) {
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

        if (execute && !hotspotDialog.isShowing()) {
            hotspotDialog.show();
        } else {
            showToast(getString(R.string.turn_off_hotspot));
        }
    }

    // Shares its dialog field with the hotspot dialog
    private void showBluetoothDialog() {
        final FragmentActivity activity = getActivity();
        boolean execute = hotspotDialog == null && activity != null;
        if (execute) {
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

        if (execute && !hotspotDialog.isShowing()) {
            hotspotDialog.show();
        } else {
            showToast(getString(R.string.turn_on_bluetooth_wlan));
        }
    }

    private void showWearableDialog() {
        final FragmentActivity activity = getActivity();
        // Uses bluetoothDialog as its cache; as with the hotspot dialog, a call made while the
        // dialog exists falls back to a toast.
        boolean execute = bluetoothDialog == null && activity != null;

        if (execute) {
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

        if (execute && !bluetoothDialog.isShowing()) {
            bluetoothDialog.show();
        } else {
            showToast(getString(R.string.turn_on_wearable_phone_bluetooth));
        }
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        View root = inflater.inflate(R.layout.home_settings_music_management_add_music_list, container, false);

        binding = MusicManagementAddMusicListBinding.bind(root);
        // Both view models are requested with the host activity as owner, the same call the
        // activity makes for them.
        viewModel = ViewModelFactory.getViewModel(getActivity(), MusicManagementAddLocalMusicViewModel.class);
        connectionViewModel = ViewModelFactory.getViewModel(getActivity(), ConnectionViewModel.class);
        binding.setViewModel(viewModel);

        // Observers are registered here; the list itself is filled in onViewCreated once the view
        // exists.
        observeViewModel(viewModel);
        bindListeners();
        return root;
    }

    @Override
    public void onDestroy() {
        if (connectionViewModel != null) {
            // Stops the connect timer that startImport may have started.
            connectionViewModel.stopConnectTimer();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupList();
    }

    /**
     * Receives the picked paths; collectPaths calls it on its worker thread, not on the main
     * thread.
     */
    interface PathsCallback {

        void onPathsReady(ArrayList<String> paths);
    }
}
