/*
 * Holds the state of the music management screen and passes user actions on to StateRepository.
 * The constructor calls start, which resets the observable counters and flags, reads the device
 * name, links the repository's delete results into musicDeleted and registers a deviceinfo
 * listener with SyncManager before sending a contacts request on a pool thread. When the listener
 * gets a message, it reads the device name from the repository again. Most getters return either
 * repository LiveData or this class's own SingleLiveEvents. onCleared fires clearSignal and, when
 * the repository's import state is false, calls startDeviceSync.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.settings.Refreshable;
import cn.dradaria.fitapp.home.settings.picture.PictureItem;
import cn.dradaria.fitapp.sync.NamedCallback;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;

import java.util.ArrayList;

public class MusicManagementViewModel extends AndroidViewModel {
    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableField<String> deviceNameSummary = new ObservableField<>();
    public final ObservableBoolean scanning = new ObservableBoolean();
    public final ObservableBoolean hasMusic = new ObservableBoolean();
    public final ObservableInt musicCount = new ObservableInt();
    public final ObservableInt watchCount = new ObservableInt();
    private final SingleLiveEvent<Void> clearSignal = new SingleLiveEvent<>();
    private final SingleLiveEvent<ArrayList<PictureItem>> musicListData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> refreshSignal = new SingleLiveEvent<>();
    private final SingleLiveEvent<Refreshable> deviceData = new SingleLiveEvent<>();
    public final MediatorLiveData<Boolean> musicDeleted = new MediatorLiveData<>();
    private final SingleLiveEvent<Boolean> syncingData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> connectedData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> loadingData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> hasMusicData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> closeSignal = new SingleLiveEvent<>();
    private final MutableLiveData<String> deviceVersion = new MutableLiveData<>();
    public final ObservableBoolean connected = new ObservableBoolean();
    private final Application application;
    private final StateRepository repository;

    public MusicManagementViewModel(Application app, StateRepository repository) {
        super(app);
        this.application = app;
        this.repository = repository;
        // The listener and the musicDeleted source are registered once, when the view model is built.
        start();
    }

    /**
     * The listener is added before the request goes out, and the request is sent through
     * ThreadPoolUtil so it does not block the calling thread.
     */
    private void registerSyncListener() {
        SyncManager.getInstance().addMsgListener(deviceInfoListener);
        ThreadPoolUtil.execute(() -> SyncManager.getInstance().sendContactsRequest());
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * the constructor calls start and registers it.
     */
    private NamedCallback deviceInfoListener = new NamedCallback("deviceinfo") {
        @Override
        public void handle(String jsonMsg) {
            // The JSON message itself is ignored; the summary is always refreshed from
            // repository.getDeviceName().
            FitAppApplication.post(() -> deviceNameSummary.set(repository.getDeviceName()));
        }
    };

    public void deleteMusic(String filePath) {
        repository.deleteMusic(filePath);
    }

    public void refreshMusicList() {
        repository.refreshMusicList();
    }

    SingleLiveEvent<ArrayList<PictureItem>> getMusicListData() {
        return musicListData;
    }

    SingleLiveEvent<Void> getRefreshData() {
        return clearSignal;
    }

    /**
     * Returns the repository's own LiveData, so observers share its state with every other user of
     * the repository.
     */
    MutableLiveData<MusicListResult> getSyncState() {
        return repository.getMusicLive();
    }

    MediatorLiveData<Boolean> getMusicDeletedData() {
        return musicDeleted;
    }


    SingleLiveEvent<Refreshable> getDeviceData() {
        return deviceData;
    }

    SingleLiveEvent<Boolean> getConnectedData() {
        return hasMusicData;
    }


    /**
     * Unboxes the Boolean held by the import state's LiveData, so that LiveData must hold a value
     * before this is called; a null would throw.
     */
    boolean isConnected() {
        return repository.getMusicImportState().getState().getValue();
    }

    void disconnect() {
        repository.startDeviceSync();
    }


    public MusicLiveData<SocketState> getSyncDataState() {
        return repository.getWifiDirectState();
    }

    StateRepository.MusicImportState getConnectionState() {
        return repository.getMusicImportState();
    }

    public boolean isWifiDirectConnected() {
        return repository.isWifiDirectConnected();
    }

    /**
     * The repository writes its result into deviceVersion, so callers observe getDeviceVersion()
     * to receive it.
     */
    public void loadDeviceVersion() {
        repository.loadDeviceVersion(deviceVersion);
    }

    public MutableLiveData<String> getDeviceVersion() {
        return deviceVersion;
    }

    /**
     * clearSignal fires before the repository call, so its observers hear about the teardown
     * first.
     */
    @Override
    protected void onCleared() {
        clearSignal.setValue(null);
        if (!isConnected()) {
            disconnect();
        }
        super.onCleared();
    }

    public SingleLiveEvent<Void> getCloseData() {
        return closeSignal;
    }

    /**
     * Calling this a second time would make addSource throw, because each method reference is a
     * new observer for a source that MediatorLiveData already holds.
     */
    public void start() {
        scanning.set(false);
        musicCount.set(0);
        watchCount.set(0);
        hasMusic.set(false);
        deviceNameSummary.set(repository.getDeviceName());
        // Forwards every music delete result into musicDeleted through postValue, so observers receive it
        // asynchronously, on the main thread.
        this.musicDeleted.addSource(repository.getMusicDeletedLive(), this.musicDeleted::postValue);
        registerSyncListener();
    }


}
