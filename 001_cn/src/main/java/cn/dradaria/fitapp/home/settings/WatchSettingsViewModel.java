/*
 * Hands the watch settings screen the music import, picture export and picture import state
 * holders from the shared StateRepository, and stops the repository's device sync when cleared.
 */
package cn.dradaria.fitapp.home.settings;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.databinding.ObservableField;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

/**
 * This view model is bound to watch settings fragment.
 */
public class WatchSettingsViewModel extends AndroidViewModel {
    public final MediatorLiveData<Boolean> musicTransferLive = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> pictureExportLive = new MediatorLiveData<>();
    public final ObservableField<String> messageLive = new ObservableField<>();
    private final Application application;
    private final StateRepository repository;

    /**
     * The repository is a second constructor argument, so this view model must come from a factory
     * that supplies it; AndroidViewModelFactory only handles an Application-only constructor.
     */
    public WatchSettingsViewModel(Application application, StateRepository repository) {
        super(application);
        this.application = application;
        this.repository = repository;
    }

    /**
     * Music transfer state is held as the repository's MusicImportState. Picture export maps to
     * PictureExportState and picture import to PictureImportState.
     */
    public StateRepository.MusicImportState getMusicTransferState() {
        return repository.getMusicImportState();
    }

    public StateRepository.PictureExportState getPictureExportState() {
        return repository.getPictureExportState();
    }

    public StateRepository.PictureImportState getPictureImportState() {
        return repository.getPictureImportState();
    }

    @Override
    protected void onCleared() {
        // Stops device sync before the base cleanup, when this view model is discarded.
        repository.stopDeviceSync();
        super.onCleared();
    }
}
