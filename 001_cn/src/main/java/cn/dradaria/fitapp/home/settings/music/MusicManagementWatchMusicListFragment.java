/*
 * Shows the watch's music list and lets the user delete tracks from it. initViews asks
 * LocalMusicManager for the stored list. That SOURCE_LOCAL result fills the adapter and calls
 * startScan, which connects through ConnectionViewModel and, once ready, requests the watch list.
 * Socket states move a progress bar up to 80, and the SOURCE_WATCH result runs it to 100 before
 * showing found or not-found. Deletes use a confirm dialog and the same connection timer. The
 * busy, deleting and clearRequested flags decide which steps run.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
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
import cn.dradaria.fitapp.databinding.MusicManagementWatchMusicListBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.ArrayList;

public class MusicManagementWatchMusicListFragment extends Fragment {
    private MusicManagementWatchMusicListBinding binding;
    private MusicManagementViewModel viewModel;
    private ConnectionViewModel connectionViewModel;
    private MusicManagementWatchMusicListAdapter adapter = null;
    private MusicInfo selectedMusic;
    private CommonAlertDialog scanDialog = null;
    private CommonAlertDialog retryDialog = null;
    private CommonAlertDialog deleteDialog = null;
    private View deleteView = null;
    private CommonAlertDialog hotspotDialog = null;
    private CommonAlertDialog bluetoothDialog = null;
    private CommonAlertDialog connectDialog = null;
    /**
     * Copied from the pipe's busy LiveData. While it is true, startScan shows a notice instead of
     * scanning, and onDeleteClick refuses.
     */
    private boolean busy = false;
    private Context context;
    private BroadcastReceiver receiver = null;
    /**
     * True from a confirmed delete until the next list result or connection failure; while set,
     * handleSocketState moves no progress.
     */
    private boolean deleting = false;
    private boolean syncing = false;
    /**
     * Set by the clear button and reset in onDestroyView; while set, the pipe-establishment stage
     * skips its 70 to 80 step.
     */
    private boolean clearRequested = false;
    private Observer<Boolean> busyObserver;
    private Observer<Boolean> readyObserver;
    /**
     * Held so both forever-observers can be removed on a later observeViewModel and in onDestroy.
     */
    private StateRepository.MusicImportState pipeLiveData;
    /**
     * Starts true and is set again when request 292 returns; onStart reloads the stored list and
     * clears it.
     */
    private boolean needRescan = true;
    private boolean loadingShown = false;
    private boolean stopped = false;

    private int retryCount = 5;
    private Runnable pendingTask = null;

    /**
     * SCANNING blocks deletes and second scans; the other two are the end states shown after a
     * watch result or a failure.
     */
    public enum ScanState {
        SCANNING, NOT_FOUND_MUSIC, FOUND_MUSIC
    }

    public static MusicManagementWatchMusicListFragment newInstance() {
        MusicManagementWatchMusicListFragment fragment = new MusicManagementWatchMusicListFragment();
        return fragment;
    }

    interface AnimationCallback {
        void onAnimationEnd();
    }

    /**
     * Uses target 100 and a null callback, so nothing is called when the band ends.
     */
    private void animateProgress(int start, int end) {
        animateProgressTo(start, end, 100, null);
    }

    /**
     * Skips the animation when the bar already stands at end or beyond, so a late socket state for
     * a band already passed is ignored. The callback runs on any frame whose value equals target;
     * when target equals end, that is the last frame.
     */
    private void animateProgressTo(int start, int end, int target, AnimationCallback callback) {
        LogUtils.printStackTrace();
        if (binding.getProgress() >= end) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        LinearInterpolator interpolator = new LinearInterpolator();
        animator.setInterpolator(interpolator);
        animator.setStartDelay(0);
        // 25 ms per point: 70 to 80 takes 250 ms and 80 to 100 takes 500 ms.
        animator.setDuration((end - start) * 25);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            binding.setProgress(value);
            if (value == target && callback != null) {
                callback.onAnimationEnd();
            }
        });
        animator.start();
    }

    /**
     * Maps a connection problem to its dialog; states not listed here are ignored.
     */
    private void handleConnectionState(ConnectionViewModel.ConnectionState state) {
        switch (state) {
            case WATCH_BLUETOOTH_DISCONNECTED:
                showWearableBluetoothDialog();
                break;
            case PHONE_WIFI_AP_ENABLED:
                showHotspotDialog();
                break;
            case PHONE_AIR_PLANE_MODE_ENABLED:
            case PHONE_WIFI_DISCONNECTED:
                showBluetoothDialog();
                break;
        }
    }

    private void observeViewModel(MusicManagementViewModel viewModel) {
        // Clears any earlier result first. observe would otherwise deliver it at once, and the
        // null check below skips the cleared value.
        viewModel.getSyncState().setValue(null);
        viewModel.getSyncState().observe(this, state -> {
            if (state != null) {
                ArrayList<MusicInfo> musicList = state.getMusicList();
                adapter.setItems(musicList);
                // Any list result ends a pending delete.
                deleting = false;
                // A watch result runs the bar from 80 to 100, and the final state is set only
                // after it reaches 100. A local result instead shows the stored list and starts a
                // scan for the watch list.
                if (state.getSource() == MusicListResult.Source.SOURCE_WATCH) {
                    boolean hasMusic = musicList.size() > 0;
                    if (!hasMusic) {
                        ToastUtils.showToast(context, R.string.not_found_watch_music);
                    }
                    animateProgressTo(80, 100, 100, () ->
                        FitAppApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.setProgress(0);
                                binding.setState(hasMusic ? ScanState.FOUND_MUSIC : ScanState.NOT_FOUND_MUSIC);
                                adapter.setItems(musicList);
                                adapter.setSelectionEnabled(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, 500)
                    );
                } else {
                    adapter.setItems(musicList);
                    adapter.notifyDataSetChanged();
                    startScan();
                }
            }
        });

            // On a true deleted flag, the selected track is removed in place from the current
            // result's list, and the adapter is refreshed. LocalMusicManager then drops the same
            // path from its stored records. The lock set by showDeleteDialog is released for any
            // value, including false or null.
            viewModel.getMusicDeletedData().observe(this, deleted -> {
                if (deleted != null) {
                    if (deleted) {
                        MusicListResult result =
                            viewModel.getSyncState().getValue();
                        if (result != null) {
                            ArrayList<MusicInfo> currentMusic =
                                result.getMusicList();
                            if (selectedMusic != null) {
                                if (currentMusic != null && currentMusic.size() > 0) {
                                    // ArrayList.remove(Object) matches by equals and removes only
                                    // the first match; if none matches, the list is unchanged.
                                    currentMusic.remove(selectedMusic);
                                    adapter.setItems(currentMusic);
                                    adapter.notifyDataSetChanged();
                                    ToastUtils.showToast(
                                        getContext(),
                                        R.string.p2p_delete_completed
                                    );
                                    LocalMusicManager
                                        .getInstance(getActivity())
                                        .deleteMusic(selectedMusic.getPath());
                                }
                            }
                        }
                    }
                }
                binding.setLocked(false);
            });
        // Seeded with CONNECTING, a state handleSocketState has no case for, so the first delivery
        // moves nothing.
        viewModel.getSyncDataState().setValue(SocketState.STATE_SOCKET_CONNECTING);
        viewModel.getSyncDataState().observe(this, state -> {
            handleSocketState(state);
        });
        // Forever-observers aren't tied to the fragment's lifecycle, so any from an earlier call
        // are removed before new ones are made.
        if (pipeLiveData != null && busyObserver != null) {
            pipeLiveData.getBusy().removeObserver(busyObserver);
            pipeLiveData.getReady().removeObserver(readyObserver);
        }
        pipeLiveData = viewModel.getConnectionState();
        busyObserver = busy -> {
            if (busy != null) {
                this.busy = busy;
            }
        };
        // A ready pipe brings back the scan button and starts a scan, but only while the fragment
        // is visible.
        readyObserver = ready -> {
            if (ready != null && ready && isVisible()) {
                binding.scanButton.setVisibility(View.VISIBLE);
                startScan();
            }
        };
        pipeLiveData.getBusy().observeForever(busyObserver);
        pipeLiveData.getReady().observeForever(readyObserver);
    }

    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            LogUtils.error(TAG, "message:" + message);
        }
    }

    /**
     * Deletes are refused while the pipe is busy or a scan is running.
     */
    private void onDeleteClick(View view) {
        if (!busy && binding.getState() != ScanState.SCANNING) {
            showDeleteDialog(view);
        } else {
            ToastUtils.showToast(getContext(), R.string.refuse_delete);
        }
    }

    private static final String TAG = "MusicManagementWatchMusicListFragment";

    /**
     * Stages move the bar through fixed bands: 10 to 20, 20 to 30, 30 to 50, 50 to 60, 60 to 70
     * and 70 to 80. The watch result takes it to 100. No stage animates during a delete.
     */
    private void handleSocketState(SocketState state) {
        switch (state) {
            case STATE_SOCKET_START_CREATE_ACCESS_POINT:
                if (!deleting) {
                    animateProgress(10, 20);
                }
                break;
            case STATE_SOCKET_CREATE_ACCESS_POINT_SUCCESS:
                if (!deleting)
                    animateProgress(20, 30);
                break;
            case STATE_SOCKET_START_FOUND_SERVICE:
                if (!deleting) {
                    animateProgress(30, 50);}
                break;
            case STATE_SOCKET_FOUND_SERVICE:
                if (!deleting) {
                    animateProgress(50, 60);}
                break;
            case STATE_SOCKET_START_CONNECT_TO_WATCH:
                if (!deleting) {
                    animateProgress(60, 70);}
                break;
            case STATE_SOCKET_PIPE_ESTABLISHMENT:
                if (!deleting && !clearRequested) {
                    animateProgress(70, 80);}
                break;
            case STATE_SOCKET_CONNECT_EXCEPTION:
            case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
            case STATE_SOCKET_NOT_FOUND_SERVICE:
            case STATE_SOCKET_PIPE_BROKEN:
            case STATE_SOCKET_CONNECT_TIMEOUT:
            case STATE_SOCKET_CONNECT_TO_WATCH_FAIL:
                // Any failure ends a pending delete. It closes the data channel and ends the scan
                // only if a scan was running.
                deleting = false;
                if (binding.getState() == ScanState.SCANNING) {
                    viewModel.getCloseData().clear();
                    binding.setProgress(0);
                    binding.setState(ScanState.NOT_FOUND_MUSIC);
                    adapter.setSelectionEnabled(false);
                    adapter.notifyDataSetChanged();
                }
                // A failure while the pipe is busy also sets both pipe flags back to false.
                if(busy)
                {
                    pipeLiveData.setBusy(false);
                    pipeLiveData.setReady(false);
                }
                break;
        }
    }

    /**
     * Acts on the tapped row's view; a row without this id is left alone.
     */
    private void showProgress(View parent) {
        View progressView = parent.findViewById(R.id.progress);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAction(View parent) {
        View hideView = parent.findViewById(R.id.action);
        if (hideView != null) {
            hideView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets deleting before connecting, so the delete's socket states don't move the scan bar.
     * Nothing connects if no track is selected, and connection problems go to the same dialogs as
     * in a scan.
     */
    private void deleteMusic(View view) {
        deleting = true;
        hideAction(view);
        showProgress(view);
        LogUtils.info(TAG, "delete  operateRemoteMusic");
        if (selectedMusic != null) {
            LogUtils.info(TAG, "handleMessage deleteMusic  = " + selectedMusic.getPath());
            connectionViewModel.startConnectTimer(
                new ConnectionViewModel.StateListener() {
                    @Override
                    public void onStateChanged(ConnectionViewModel.ConnectionState state) {
                        handleConnectionState(state);
                    }

                    @Override
                    public void onReady() {
                        // On ready, the selected track's path goes to deleteMusic.
                        viewModel.deleteMusic(selectedMusic.getPath());
                    }
                }
            );
        }
    }

    private void setScanning() {
        binding.setState(ScanState.SCANNING);
    }

    private void showDeleteDialog(View view) {
        // Kept in a field because the dialog and its buttons are built once; the confirm button
        // reads deleteView, so it acts on the latest tapped row.
        deleteView = view;
        adapter.setSelectionEnabled(true);
        // Selection and the lock stay on while the dialog is up; cancel, an offline confirm or the
        // deleted observer turn them off.
        binding.setLocked(true);
        adapter.notifyDataSetChanged();
        if (deleteDialog == null) {
            CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.confirm_delete_picture_dlg_msg));
            builder.cancelable(false);
            builder.negativeButton(getString(R.string.cancel), R.color.color_white_100,
                () -> {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                        deleteDialog = null;
                    }
            adapter.setSelectionEnabled(false);
            binding.setLocked(false);
            adapter.notifyDataSetChanged();
                });
            builder.positiveButton(getString(R.string.confirm_delete_picture),
                R.color.color_white_100, () -> {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    if (isConnected()) {
                        deleteMusic(deleteView);
                    } else {
                        adapter.setSelectionEnabled(false);
                        binding.setLocked(false);
                        adapter.notifyDataSetChanged();
                        showToast(getString(R.string.turn_on_bluetooth_wlan));
                    }
                }});
            deleteDialog = builder.create();
            deleteDialog.setGravity(Gravity.BOTTOM);
            deleteDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            deleteDialog.setCanceledOnTouchOutside(false);
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Bound to the layout as its listener in onCreateView.
     */
    public class ClickHandler {
        public void onScanClick(View view) {
            startScan();
        }

        public void onClearClick(View view) {
            // Marks the clear so the 70 to 80 pipe stage is skipped, then sets refreshData to
            // null.
            clearRequested = true;
            viewModel.getRefreshData().setValue(null);
        }
    }

    private void initViews() {
        viewModel.title.set(getString(R.string.settings_music_management));
        // Built once and kept across view recreation. A row tap stores the track as selectedMusic
        // before onDeleteClick, and the later delete steps read it from there.
        if (adapter == null) {
            adapter = new MusicManagementWatchMusicListAdapter(
                (v, item) -> {
                    selectedMusic = item;
                    onDeleteClick(v);
                }
            );
        }
        binding.musicList.setAdapter(adapter);
        // Taken here and used by the list observer's toasts and by onStart's reload.
        context = getContext();
        // The SOURCE_LOCAL result of this load starts the first scan.
        LocalMusicManager.getInstance(context).loadLocalMusic(MusicListResult.Source.SOURCE_LOCAL);
    }

    /**
     * Turns selection on, then starts a scan. When busy or already scanning, it instead shows the
     * importing notice and resets the bar to 0.
     */
    private void startScan() {
        LogUtils.info(TAG, "startScan");
        adapter.setSelectionEnabled(true);
        adapter.notifyDataSetChanged();
        if (busy || binding.getState() == ScanState.SCANNING) {
            binding.titleText.setText(getString(R.string.importing_music_notice));
            binding.setProgress(0);
        } else {
            animateProgress(0, 10);
            setScanning();
            loadWatchMusic();
        }
        // The binding's scanning flag follows busy, not whether a scan just began.
        binding.setScanning(busy);
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Once the connection is ready, refreshMusicList asks for the watch's list.
     */
    private void loadWatchMusic() {
        setScanning();
        // Problems reported while connecting go to handleConnectionState's dialogs.
        connectionViewModel.startConnectTimer(
            new ConnectionViewModel.StateListener() {
                @Override
                public void onStateChanged(ConnectionViewModel.ConnectionState state) {
                    handleConnectionState(state);
                }

                @Override
                public void onReady() {
                    viewModel.refreshMusicList();
                }
            }
        );
    }

    /**
     * Both Wi-Fi and Bluetooth must be on; either one off counts as not connected.
     */
    private boolean isConnected() {
        return SystemUtils.isWifiEnabled(getContext())
            && BluetoothHelper.getInstance().isEnabled();
    }

    /**
     * Builds and shows the dialog only when none is held and an activity exists; otherwise the
     * same text goes out as a toast. Its button dismisses the dialog, drops it and finishes the
     * activity.
     */
    private void showHotspotDialog() {
        FragmentActivity activity = getActivity();
        boolean create = hotspotDialog == null && activity != null;
        if (create) {
            CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_off_hotspot));
            builder.cancelable(false);
            builder.singleButton(
                getString(R.string.iknow), R.color.color_white_100, () -> {
                    hotspotDialog.dismiss();
                    hotspotDialog = null;
                    finishActivity();
                });

            hotspotDialog = builder.create();
            hotspotDialog.setGravity(Gravity.CENTER);
            hotspotDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            hotspotDialog.setCanceledOnTouchOutside(false);
        }
        if (create && !hotspotDialog.isShowing()) {
            hotspotDialog.show();
        } else {
            showToast(getString(R.string.turn_off_hotspot));
        }
    }

    /**
     * Same create-or-toast pattern as showHotspotDialog, with the Bluetooth and WLAN text.
     */
    private void showBluetoothDialog() {
        FragmentActivity activity = getActivity();
        boolean create = hotspotDialog == null && activity != null;
        if (create) {
            CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_on_bluetooth_wlan));
            builder.cancelable(false);
            builder.singleButton(
                getString(R.string.iknow), R.color.color_white_100, () -> {
                    hotspotDialog.dismiss();
                    hotspotDialog = null;
                    finishActivity();
                });

            hotspotDialog = builder.create();
            hotspotDialog.setGravity(Gravity.CENTER);
            hotspotDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            hotspotDialog.setCanceledOnTouchOutside(false);
        }
        if (create && !hotspotDialog.isShowing()) {
            hotspotDialog.show();
        } else {
            showToast(getString(R.string.turn_on_bluetooth_wlan));
        }
    }

    /**
     * Same create-or-toast pattern with its own field; the button checks for null before
     * dismissing.
     */
    private void showWearableBluetoothDialog() {
        FragmentActivity activity = getActivity();
        boolean create = bluetoothDialog == null && activity != null;
        if (create) {
            CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_on_wearable_phone_bluetooth));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100,
                () -> {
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
        if (create && !bluetoothDialog.isShowing()) {
            bluetoothDialog.show();
        } else {
            showToast(getString(R.string.turn_on_wearable_phone_bluetooth));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 292 only flags a reload for the next onStart.
            case 292: {
                needRescan = true;
                break;
            }
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        View view =
            inflater.inflate(R.layout.home_settings_music_management_watch_music_list,
                container, false);
        // The binding gets the view model and click handler, and observeViewModel wires the
        // observers, all before the view is returned.
        binding = MusicManagementWatchMusicListBinding.bind(view);
        viewModel =
            ViewModelFactory.getViewModel(getActivity(), MusicManagementViewModel.class);
        connectionViewModel =
            ViewModelFactory.getViewModel(getActivity(), ConnectionViewModel.class);
        binding.setViewModel(viewModel);
        binding.setListener(new MusicManagementWatchMusicListFragment.ClickHandler());
        observeViewModel(viewModel);
        return view;
    }

    @Override
    public void onDestroy() {
        if (connectionViewModel != null) {
            connectionViewModel.stopConnectTimer();
        }
        // The forever-observers must be removed here, because no lifecycle detaches them.
        pipeLiveData.getReady().removeObserver(readyObserver);
        pipeLiveData.getBusy().removeObserver(busyObserver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Reset with the view, so a new view's pipe stage animates again.
        clearRequested = false;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before loading, so one flag gives one load; its SOURCE_LOCAL result restarts the
        // scan flow.
        if (needRescan) {
            needRescan = false;
            LocalMusicManager.getInstance(context).loadLocalMusic(MusicListResult.Source.SOURCE_LOCAL);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs the binding made in onCreateView, so it runs here.
        initViews();
    }
}
