/*
 * Holds the state that the add-local-music activity and its list fragment share: the title, the
 * songs picked by id, and one-shot events that the screens observe. Import work, Wi-Fi state and
 * the song scan go through the StateRepository passed in, and the getters hand out its live data
 * directly. The fragment fills selectedMusic and calls importMusic with the picked paths. reset
 * and onCleared clear the repository's music info and restart device sync.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.databinding.ObservableArrayMap;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.ArrayList;

public class MusicManagementAddLocalMusicViewModel extends AndroidViewModel {

    public final ObservableField<String> title = new ObservableField<>();

    /**
     * Picked songs keyed by MusicInfo id, so picking the same id twice keeps one entry; the list
     * fragment fills it from the select-all box and reads it to build the import paths.
     */
    public final ObservableArrayMap<Long, MusicInfo> selectedMusic = new ObservableArrayMap<>();

    @NonNull
    private final Application application;

    @NonNull
    private final SingleLiveEvent<Void> finishEvent = new SingleLiveEvent<>();

    @NonNull
    private final SingleLiveEvent<Void> retryEvent = new SingleLiveEvent<>();

    @NonNull
    private final SingleLiveEvent<ArrayList<MusicInfo>> musicListEvent = new SingleLiveEvent<>();

    @NonNull
    public final MediatorLiveData<ArrayList<MusicInfo>> musicList = new MediatorLiveData<>();

    @NonNull
    private final SingleLiveEvent<Boolean> wifiAvailableEvent = new SingleLiveEvent<>();

    @NonNull
    private final SingleLiveEvent<Boolean> wifiOpenedEvent = new SingleLiveEvent<>();

    @NonNull
    private final SingleLiveEvent<Boolean> importingEvent = new SingleLiveEvent<>();

    @NonNull
    private final SingleLiveEvent<Void> dismissEvent = new SingleLiveEvent<>();

    /**
     * Mirror of the repository's importing flag, set by the list fragment's observer so views
     * bound to this model can read it.
     */
    public final ObservableBoolean importing = new ObservableBoolean();

    @NonNull
    private final StateRepository importer;

    public MusicManagementAddLocalMusicViewModel(@NonNull Application application,
                                                 @NonNull StateRepository importer) {
        super(application);
        this.application = application;
        this.importer = importer;

        start();
    }

    public void start() {
    }

    /**
     * Passes the file paths to the repository; the list fragment calls this from a worker thread
     * once the connection reports ready.
     */
    public void importMusic(ArrayList<String> paths) {
        importer.importMusicFiles(paths);
    }

    /**
     * Drops pending import info first, then sets both list holders to null so observers see an
     * empty state, then asks the repository to re-read Wi-Fi state and to scan the phone's songs.
     */
    public void reset() {
        cancelImport();

        musicList.setValue(null);
        musicListEvent.setValue(null);

        importer.startDeviceSync();
        importer.loadMusicList();
    }

    @NonNull
    SingleLiveEvent<ArrayList<MusicInfo>> getMusicListEvent() {
        return musicListEvent;
    }

    @NonNull
    MusicLiveData<ArrayList<MusicInfo>> getMusicListState() {
        return importer.getMusicInfoLive();
    }

    @NonNull
    StateRepository.MusicImportState getImportState() {
        return importer.getMusicImportState();
    }

    @NonNull
    SingleLiveEvent<Void> getFinishEvent() {
        return finishEvent;
    }

    @NonNull
    SingleLiveEvent<Boolean> getOpenWifiEvent() {
        return wifiOpenedEvent;
    }

    void cancelImport() {
        importer.clearMusicInfo();
    }

    @NonNull
    public MusicLiveData<SocketState> getConnectionState() {
        return importer.getWifiDirectState();
    }

    @NonNull
    SingleLiveEvent<Boolean> getWifiAvailableEvent() {
        return wifiAvailableEvent;
    }

    @NonNull
    public SingleLiveEvent<Void> getDismissEvent() {
        return dismissEvent;
    }

    /**
     * Clears the repository's music info, restarts device sync and empties the list event, so a
     * later observer of that event does not receive a stale list.
     */
    @Override
    protected void onCleared() {
        cancelImport();

        importer.startDeviceSync();

        musicListEvent.setValue(null);

        super.onCleared();
    }
}
