/*
 * Shows the result of a local music scan and keeps only the phone tracks the watch lacks.
 * onCreateView binds the layout to a view model taken from the activity and registers an observer
 * on its music list state, and onViewCreated then calls startScan, which resets the view model and
 * starts a looping spin on the scan icon. When the list state later delivers a non-null list, the
 * observer compares it with the watch list kept in MusicManagementActivity.MusicDataHolder,
 * publishes what is left through the music list event, sets FOUND_MUSIC or NOT_FOUND_MUSIC and
 * stops the spin. The scan button repeats startScan, and onDestroyView frees the held watch data
 * and cancels the animation and the import.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.HomeSettingsMusicManagementAddMusicScanBinding;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SyncRotateAnimator;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class MusicManagementLocalMusicScanFragment extends Fragment {
    private SyncRotateAnimator animator;
    private HomeSettingsMusicManagementAddMusicScanBinding binding;
    private MusicManagementAddLocalMusicViewModel viewModel;

    public MusicManagementLocalMusicScanFragment() {

    }

    public static MusicManagementLocalMusicScanFragment newInstance() {
        return new MusicManagementLocalMusicScanFragment();
    }

    /**
     * LiveData hands its latest value to a newly registered observer, so the state is set to null
     * first; the observer ignores null, and a list left from an earlier scan is not shown again.
     * Removing this fragment's old observers keeps a repeated call from registering a second one.
     */
    private void observeScanResult(MusicManagementAddLocalMusicViewModel viewModel) {
        viewModel.getMusicListState().setValue(null);
        viewModel.getMusicListState().removeObservers(this);

        viewModel.getMusicListState().observe(this, musicInfoList -> {
            if (musicInfoList != null) {
                boolean hasMusic = musicInfoList.size() > 0;
                if (hasMusic) {
                    ArrayList<MusicInfo> watchMusicList = getWatchMusicList();
                    // A null watch list means nothing to compare against, so every phone track
                    // counts as new and the state is set directly on the observer's thread.
                    if (watchMusicList != null) {
                        // The filter runs on a worker thread, so its result is moved back with
                        // runOnUiThread; if the fragment has no activity by then, the result is
                        // dropped and the spin keeps running.
                        filterNewMusic(musicInfoList, watchMusicList, newMusicList -> {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    if (newMusicList.size() > 0) {
                                        this.viewModel.getMusicListEvent().setValue(new ArrayList<>(newMusicList));
                                        binding.setState(ScanState.FOUND_MUSIC);
                                    } else {
                                        binding.setState(ScanState.NOT_FOUND_MUSIC);
                                    }
                                    animator.stopSyncRotateAnimation();
                                });
                            }
                        });
                    } else {
                        this.viewModel.getMusicListEvent().setValue(new ArrayList<>(musicInfoList));
                        binding.setState(ScanState.FOUND_MUSIC);
                        animator.stopSyncRotateAnimation();
                    }
                } else {
                    binding.setState(ScanState.NOT_FOUND_MUSIC);
                    animator.stopSyncRotateAnimation();
                }

            }
        });
    }

    /**
     * A new animator replaces the old one on each call, which onDestroyView relies on to cancel
     * the current one. SCANNING is set here only when there is a context and both airplane mode
     * and hotspot are off; otherwise the state stays as it was.
     */
    private void startScan() {
        viewModel.reset();
        animator = new SyncRotateAnimator(binding.scanIcon, true);
        // One full loop of the icon takes 1000 ms, and the stop animation also lasts 1000 ms.
        animator.setLoopDuration(1000);
        animator.setStopAlphaEnd(1f);
        animator.setLoopAlphaEnd(1f);
        animator.setStopDuration(1000);
        animator.startSyncRotateAnimation();

        Context context = getContext();
        if (context != null) {
            boolean airPlanMode = SystemUtils.isAirplaneModeOn(context);
            if (!airPlanMode && !MediaPathUtils.isHotspotEnabled(context)) {
                SystemUtils.enableWifi(context);
                binding.setState(ScanState.SCANNING);
            }
        }
    }

    // Keeps the phone tracks whose file name and size match no track on the watch.
    private void filterNewMusic(ArrayList<MusicInfo> mobileMusicList, ArrayList<MusicInfo> watchMusicList, MusicFilterCallback musicFilterCallback) {
        // The inner loop leaves j equal to the watch list size only when no break happened. For
        // example, phone track a.mp3 of size 100 against watch entries [a.mp3 size 100, b.mp3]
        // breaks at j = 0 and is dropped, while c.mp3 runs to j = 2 and is kept. An empty watch
        // list keeps every phone track, and a blank file name on either side never counts as a
        // match.
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<MusicInfo> newMusicList = new ArrayList<>();
            for (int i = 0; i < mobileMusicList.size(); i++) {
                MusicInfo mobileMusic = mobileMusicList.get(i);
                int j = 0;
                for (; j < watchMusicList.size(); j++) {
                    MusicInfo watchMusic = watchMusicList.get(j);
                    String fileNameA = FileUtils.getFileName( mobileMusic.getPath());
                    String fileNameB = FileUtils.getFileName(watchMusic.getPath());
                    if (SystemUtils.isNotBlank( fileNameA) && SystemUtils.isNotBlank(fileNameB)) {
                        if (fileNameA.equals(fileNameB) && mobileMusic.getSize() == watchMusic.getSize()) {
                            break;
                        }
                    }
                }
                if (j == watchMusicList.size()) {
                    newMusicList.add(mobileMusic);
                }
            }
            musicFilterCallback.onFiltered(newMusicList);
        });
    }

    /**
     * Returns whatever the activity's holder currently stores, which can be null;
     * observeScanResult handles that case separately.
     */
    private ArrayList<MusicInfo> getWatchMusicList() {
        LogUtils.error("time", "getWatchMusicList start");
        LogUtils.error("time", "getWatchMusicList end");
        return MusicManagementActivity.MusicDataHolder.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_settings_music_management_add_music_scan, container, false);
        binding = HomeSettingsMusicManagementAddMusicScanBinding.bind(root);
        // The view model is looked up with the activity, so this fragment shares its state with
        // the activity's other screens.
        viewModel = ViewModelFactory.getViewModel(getActivity(), MusicManagementAddLocalMusicViewModel.class);
        binding.setViewModel(viewModel);
        binding.setListener(new ScanClickHandler());
        observeScanResult(viewModel);
        return root;
    }

    @Override
    public void onDestroyView() {
        MusicManagementActivity.MusicDataHolder.freeData();
        animator.cancelAnimations();
        viewModel.cancelImport();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startScan();
    }

    public enum ScanState {
        SCANNING,
        NOT_FOUND_MUSIC,
        FOUND_MUSIC
    }

    /**
     * onFiltered is called on the executor's worker thread, not the main thread.
     */
    interface MusicFilterCallback {
        void onFiltered(ArrayList<MusicInfo> arrayList);
    }

    /**
     * Wired in through binding.setListener. It sets SCANNING before calling startScan, so the
     * button shows the scanning state even when startScan's conditions skip that step.
     */
    public class ScanClickHandler {
        public void onScanClick(View view) {
            binding.setState(ScanState.SCANNING);
            startScan();
        }
    }

}
