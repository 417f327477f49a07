/*
 * Builds the watch status page: a header with battery icon, percentage and a sync button, and
 * below it a vertical container of cards. The page is built in a fixed order. onAttach stores the
 * host HomeActivity. onCreate reads the card names. onCreateView creates the binding, the view
 * model and the repository. onViewCreated fills the container, then calls bindViewModel, which
 * subscribes to LiveData and adds or removes the music import, picture export and picture cards.
 * Shared flags decide when monitoring stops. manualSync links a tap on the sync view to the
 * socket-state observer, so a tap made while disconnected starts a sync once the connection comes
 * up.
 */
package cn.dradaria.fitapp.home.status;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.HomeStatusCardPageBinding;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStarter;
import cn.dradaria.fitapp.home.libs.AppBarStateChangeListener;
import cn.dradaria.fitapp.home.settings.picture.LocalPictureManager;
import cn.dradaria.fitapp.home.status.model.HomeStatusViewModel;
import cn.dradaria.fitapp.home.status.view.HomeBaseCardView;
import cn.dradaria.fitapp.home.status.view.HomePictureCardView;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.SyncRotateAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 手表状态界面Fragment
 */
public class WatchStatusFragment extends Fragment {
    private static final String TAG = "WatchStatusFragment";
    /**
     * Set in onAttach by casting the context, so this fragment can only be attached to a
     * HomeActivity; any other host throws ClassCastException.
     */
    private HomeActivity homeActivity;
    /**
     * Created in onCreateView; its update-state LiveData drives the sync rotation, and
     * onDestroyView resets its music and picture states.
     */
    private StateRepository detailViewModel;
    private HomeStatusCardPageBinding binding;

    private ViewGroup cardContainer;
    /**
     * Filled in onCreate from a comma-separated string resource and cleared in onDestroyView.
     */
    private ArrayList<String> cardNames = new ArrayList<>();
    private HomeStatusViewModel viewModel;
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order, off the
     * main thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean exportPictureReady = false;
    /**
     * musicImportReady, musicExportReady and exportPictureReady are read together by
     * refreshHomeState; monitoring stops only when all three are false.
     */
    private boolean musicImportReady = false;
    private boolean musicExportReady = false;
    /**
     * Holds the last value delivered by the music import "failed" LiveData.
     */
    private boolean pictureReady = false;
    private SyncRotateAnimator syncAnimator;
    private StateRepository.MusicImportState musicCardState;
    private View importMusicCard;
    /**
     * Set true by a tap on the sync view. Cleared when the socket connects (after any sync is
     * started), fails or disconnects, or when the update state moves to any value other than 0.
     * Other socket states leave it set.
     */
    private boolean manualSync = false;
    /**
     * Last-modified value recorded by registerPictureSettings; onResume compares against it to
     * decide whether to reload pictures.
     */
    private long lastPictureSetting = 0L;

    /**
     * Must run after cardContainer is assigned, because createCard, addCard and hasCard all use
     * it. Every observer is bound to the view lifecycle, so each is removed when the view is
     * destroyed.
     */
    private void bindViewModel(HomeStatusViewModel vm) {
        // Music import
        importMusicCard = HomeBaseCardView.createCard(getContext(), getActivity().getLayoutInflater(), cardContainer
                , "import_music", homeActivity);
        musicCardState = vm.getImportStatus();
        musicCardState.getImporting().observe(getViewLifecycleOwner(), importing -> {
            if (importing != null) {
                musicImportReady = importing;
                // Adds only when the card is absent, since adding a view that already has a parent
                // makes addView throw IllegalStateException; the non-short-circuit & gives the
                // same result as && here.
                if (musicImportReady & !hasCard("import_music")) {
                    addCard(importMusicCard);
                } else if (!musicImportReady) {
                    removeCard(importMusicCard);
                }

                // Stops monitoring once importing, finished and export flags are all false.
                refreshHomeState();
            }
        });
        musicCardState.getFinished().observe(getViewLifecycleOwner(), music -> {
            if (music != null) {
                musicExportReady = music;
                // A finished import only adds the card, never removes it; removal waits for
                // refreshImportMusicCard, which runs when the sync view is tapped.
                if (musicExportReady & !hasCard("import_music")) {
                    addCard(importMusicCard);
                }

                refreshHomeState();
            }
        });
        musicCardState.getFailed().observe(getViewLifecycleOwner(), dismissed -> {
            if (dismissed != null) {
                pictureReady = dismissed;
                // When the failed value is true, the card is removed if it is shown; a false value
                // only updates the flag.
                if (pictureReady & hasCard("import_music")) {
                    removeCard(importMusicCard);
                }
                refreshHomeState();
            }
        });

        // Picture export
        View exportCard = HomeBaseCardView.createCard(getContext(), getActivity().getLayoutInflater(), cardContainer
                , "export_picture", homeActivity);
        StateRepository.PictureExportState exportState = vm.getExportStatus();
        exportState.getSyncing().observe(getViewLifecycleOwner(), exporting -> {
            if (exporting != null) {
                exportPictureReady = exporting;
                if (exportPictureReady & !hasCard("export_picture")) {
                    addCard(exportCard);
                } else if (!exportPictureReady) {
                    removeCard(exportCard);
                }
                refreshHomeState();
            }
        });

        // Picture
        View pictureCard = HomeBaseCardView.createCard(getContext(), getActivity().getLayoutInflater(), cardContainer
                , "picture", homeActivity);
        // A non-empty list inserts the picture card if absent, and a null or empty list removes
        // it. Because insertCardFirst passes index -1, which addView treats as "append", the card
        // goes to the end, while addCard puts cards at index 0, the top.
        exportState.getRecordList().observe(getViewLifecycleOwner(), strings -> {
            if (strings != null && strings.size() > 0 && !hasCard("picture")) {
                insertCardFirst(pictureCard);
            } else if (strings == null || strings.size() <= 0) {
                removeCard(pictureCard);
            }

            // The card receives the list even when it is null or empty, provided createCard
            // returned a HomePictureCardView.
            if (pictureCard instanceof HomePictureCardView && pictureCard != null) {
                HomePictureCardView cardView = (HomePictureCardView) pictureCard;
                cardView.updatePictures(strings);
            }
        });
        // Only a non-null true re-registers picture settings, which reloads pictures and refreshes
        // lastPictureSetting.
        exportState.getFinished().observe(getViewLifecycleOwner(), picture -> {
            if (picture != null && picture) {
                registerPictureSettings();
            }
        });

        viewModel.getStatusLevel().observe(getViewLifecycleOwner(), value -> {
            // A null level counts as 0. Ranges map to icons, for example 35 goes to
            // batterylevel_40 and 85 to batterylevel_99. A value above 100 or below 0 matches no
            // branch, which leaves the icons unchanged, but the percentage is still set.
            Integer level = (value != null ? value : 0);
            LogUtils.info(TAG, "level = " + level);
            if (level == 0) {
                binding.secondaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_0));
                binding.tertiaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_0));
            } else if (level > 0 && level <= 20) {
                binding.secondaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_20));
                binding.tertiaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_20));
            } else if (level > 20 && level <= 40) {
                binding.secondaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_40));
                binding.tertiaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_40));
            } else if (level > 40 && level <= 60) {
                binding.secondaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_60));
                binding.tertiaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_60));
            } else if (level > 60 && level <= 80) {
                binding.secondaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_80));
                binding.tertiaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_80));
            } else if (level > 80 && level <= 99) {
                binding.secondaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_99));
                binding.tertiaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_99));
            } else if (level == 100) {
                binding.secondaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_100));
                binding.tertiaryIcon.setBackground(getActivity().getDrawable(R.drawable.batterylevel_100));
            }
            binding.setPercent(level);
        });

        SocketUtils.getStateLiveData().observe(getViewLifecycleOwner(), value -> {
            // The value is an ordinal into SocketState.values(), for example 0 is its first
            // constant; null maps to STATE_NONE, and an index outside the enum throws
            // ArrayIndexOutOfBoundsException.
            SocketUtils.SocketState status = value != null ? SocketUtils.SocketState.values()[value] : SocketUtils.SocketState.STATE_NONE;
            binding.setSyncStatus(status);
            LogUtils.info(TAG, "observe socket status Change, status : " + status + " ; isManualSync : " + manualSync);
            // On connect the battery level is reloaded, and a pending manual tap starts the sync.
            // Without a tap the method returns early, leaving manualSync false as it already was.
            if (status == SocketUtils.SocketState.STATE_CONNECTED) {
                vm.loadBatteryLevel();
                if (manualSync) {
                    SyncStarter.startIfConnected();
                } else {
                    return;
                }
            } else if (status == SocketUtils.SocketState.STATE_CONNECT_FAIL || status == SocketUtils.SocketState.STATE_DISCONNECT) {
                if (syncAnimator != null) {
                    syncAnimator.stopSyncRotateAnimation();
                }
            } else {
                if (vm.isIdle()) {
                    vm.setStatus(1);
                }
                return;
            }
            manualSync = false;
        });
        detailViewModel.getUpdateStateLive().observe(getViewLifecycleOwner(), state -> {
            LogUtils.info(TAG, "update state : " + state);
            // State 0 starts the rotation, and state 1 stops it through stopSyncRotateAnimation.
            // Any other value cancels animations outright. Every non-zero state also clears
            // manualSync.
            if (state == 0) {
                if (syncAnimator != null) {
                    syncAnimator.startSyncRotateAnimation();
                }
            } else if (1 == state) {
                manualSync = false;
                if (syncAnimator != null) {
                    syncAnimator.stopSyncRotateAnimation();
                }
            } else {
                manualSync = false;
                resetSyncAnimation();
            }
        });

        vm.getWifiState().observe(getViewLifecycleOwner(), transState -> {
            if (transState != null) {
                switch (transState) {
                    case STATE_SOCKET_CONNECT_EXCEPTION:
                    case STATE_SOCKET_CONNECT_TIMEOUT:
                    case STATE_SOCKET_NOT_FOUND_SERVICE:
                    case STATE_SOCKET_PIPE_BROKEN:
                    case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
                    case STATE_SOCKET_BLUETOOTH_NOT_CONNECTED:
                    case STATE_SOCKET_CONNECT_TO_WATCH_FAIL:
                        // After any listed socket failure, the music import state is re-enabled
                        // and shown again, but only while an import was reported as ready.
                        if (musicImportReady && musicCardState != null) {
                            musicCardState.setEnabled(true);
                            musicCardState.setVisible(true);
                        }
                        break;
                }
            }
        });
    }

    private void setupAppBarListener() {
        binding.appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state) {
            }

            @Override
            public void onOffsetFraction(int state, float realFraction) {
                // Guards against a binding without a sync view before any visibility or alpha
                // change.
                if(binding.syncView == null) {
                    return;
                }
                if (state == 3) {
                    // For state 3, a fraction strictly between 0 and 0.5 hides the content and
                    // fades the sync view as 1 - 2f, for example f = 0.25 gives alpha 0.5.
                    // Otherwise alpha is f squared, for example 0.8 gives 0.64, and f = 0 gives 0.
                    // In both cases alpha only changes while the socket state is 3.
                    if (0 < realFraction && realFraction < 0.5) {
                        binding.syncView.setVisibility(View.VISIBLE);
                        if(SocketUtils.getState() == 3) {
                          binding.syncView.setAlpha(1 - realFraction * 2);
                        }

                        // These early returns skip the gravity and visibility changes when the
                        // content already has the target visibility, so they are not reapplied on
                        // every offset callback.
                        if (binding.contentLayout.getVisibility() == View.GONE) {
                            return;
                        }
                        binding.imageViewLayout.setGravity(Gravity.START);
                        binding.contentLayout.setVisibility(View.GONE);
                    } else {
                        if(SocketUtils.getState() == 3) {
                          binding.syncView.setAlpha(realFraction * realFraction);
                        }
                        binding.syncView.setVisibility(View.VISIBLE);
                        if (binding.contentLayout.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        binding.imageViewLayout.setGravity(Gravity.END);
                        binding.contentLayout.setVisibility(View.VISIBLE);
                    }
                } else if(state == 1) {
                    binding.syncView.setVisibility(View.VISIBLE);
                    if(SocketUtils.getState() == 3) {
                      binding.syncView.setAlpha(1);
                    }
                    if (binding.contentLayout.getVisibility() == View.GONE) {
                        return;
                    }
                    binding.contentLayout.setVisibility(View.GONE);
                    binding.imageViewLayout.setGravity(Gravity.START);
                } else if(state == 2) {
                    binding.syncView.setVisibility(View.VISIBLE);
                    if(SocketUtils.getState() == 3) {
                      binding.syncView.setAlpha(1);
                    }
                    if (binding.contentLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    binding.contentLayout.setVisibility(View.VISIBLE);
                    binding.imageViewLayout.setGravity(Gravity.END);
                }
            }
        });
    }

    private void registerPictureSettings() {
        // Binds the page view model to the picture manager before reload, then records the
        // last-modified value that onResume compares against.
        LocalPictureManager.getInstance(getActivity()).setHomeStatusViewModel(viewModel);
        LocalPictureManager.getInstance(getActivity()).reload();
        lastPictureSetting = LocalPictureManager.getInstance(getActivity()).getLastModified();
    }

    private void refreshImportMusicCard() {
        // Removes the music card only after a finished import has been reported and the card is
        // shown.
        if (musicExportReady) {
            if (importMusicCard != null) {
                if (hasCard("import_music")) {
                    removeCard(importMusicCard);
                }
            }
        }
    }

    private void refreshHomeState() {
        if (!exportPictureReady && !musicImportReady && !musicExportReady) {
            // Stops monitoring only when no import or export is active.
            viewModel.stopMonitoring();
        }
    }

    private void resetSyncAnimation() {
        if (syncAnimator != null) {
            syncAnimator.cancelAnimations();
        }
    }

    public void addCard(View card) {
        // Padding is applied even when cardContainer is null, and index 0 places the card at the
        // top of the container.
        card.setPadding(20, 20, 20, 20);
        if (cardContainer != null) {
            cardContainer.addView(card, 0, HomeBaseCardView.getCardLayoutParams());
        }
    }

    public boolean hasCard(String tag) {
        if (cardContainer == null) {
            return false;
        }
        // findViewWithTag also searches descendants, so a nested view carrying the tag counts as a
        // card too.
        return cardContainer.findViewWithTag(tag) == null ? false : true;
    }

    public void removeCard(View card) {
        // Only attempts removal when the container exists and has children.
        if (cardContainer != null && cardContainer.getChildCount() > 0) {
            cardContainer.removeView(card);
        }
    }

    public void insertCardFirst(View card) {
        card.setPadding(20, 20, 20, 20);
        if (cardContainer != null) {
            cardContainer.addView(card, -1, HomeBaseCardView.getCardLayoutParams());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        homeActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Splits on commas, so a resource value "a,b" yields ["a", "b"]. Spaces are kept, and
        // trailing empty parts are dropped.
        String cards = getString(R.string.home_status_card);
        cardNames.clear();
        cardNames.addAll(Arrays.asList(cards.split(",")));

        LogUtils.info(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.info(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.home_status_card_page, container, false);
        binding = HomeStatusCardPageBinding.bind(view);
        viewModel = ViewModelFactory.getViewModel(homeActivity, HomeStatusViewModel.class);

        binding.setViewModel(viewModel);
        detailViewModel = DetailRepositoryFactory.createRepository(FitAppApplication.getInstance());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the rotation and releases device info before the repository states are reset, so
        // the next view starts from fresh music and picture states.
        resetSyncAnimation();
        viewModel.unregisterDeviceInfo();
        cardNames.clear();
        detailViewModel.resetMusicImportState();
        detailViewModel.resetPictureExportState();
    }

    @Override
    public void onResume() {
        super.onResume();
        long newSetting = LocalPictureManager.getInstance(getActivity()).getLastModified();
        // Reloads only when the picture settings' last-modified value changed since it was last
        // recorded, for example after being edited on another screen.
        if (newSetting - lastPictureSetting != 0) {
            LocalPictureManager.getInstance(getActivity()).reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtils.info(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // markToday runs on the executor thread, not the main thread.
        executor.execute(() -> {
            viewModel.markToday();
        });

        // Uses a one-second loop and a one-second stop. If an update is already running (state 0)
        // when the view is created, the rotation starts at once.
        syncAnimator = new SyncRotateAnimator(binding.syncView, false);
        syncAnimator.setLoopDuration(1000);
        syncAnimator.setStopDuration(1000);
        if(detailViewModel.getUpdateStateLive().getValue() != null
            && detailViewModel.getUpdateStateLive().getValue() == 0) {
          syncAnimator.startSyncRotateAnimation();
        }

        binding.syncView.setOnClickListener(v -> {
            manualSync = true;
            // With the socket in state 3 the sync starts at once. Otherwise the rotation starts
            // and the host reconnects, and the socket observer starts the sync later because
            // manualSync is set.
            if (SocketUtils.getState() == 3) {
                SyncStarter.startIfConnected();
            } else {
                LogUtils.debug(TAG, "osyncView to homeOnResumeConnections");
                if (getActivity() != null) {
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null && syncAnimator != null) {
                        syncAnimator.startSyncRotateAnimation();
                        activity.reConnection();
                    }
                }
            }
            refreshImportMusicCard();
        });
        // Shows the current socket status at once, before the LiveData observer delivers its first
        // value.
        binding.setSyncStatus(SocketUtils.SocketState.values()[SocketUtils.getState()]);
        cardContainer = view.findViewById(R.id.home_page_root);
        // Clears any children from the inflated layout, then adds the configured cards in resource
        // order.
        cardContainer.removeAllViews();
        for (int i = 0; i < cardNames.size(); i++) {
            View card = HomeBaseCardView.createCard(getContext(), getActivity().getLayoutInflater(), cardContainer
                , cardNames.get(i), homeActivity);
            card.setPadding(20, 20, 20, 20);
            cardContainer.addView(card, HomeBaseCardView.getCardLayoutParams());
        }
        // Runs after the container is filled, so hasCard already sees the configured cards.
        // registerPictureSettings comes last, once the view model is bound.
        bindViewModel(viewModel);
        setupAppBarListener();
        registerPictureSettings();
    }
}
