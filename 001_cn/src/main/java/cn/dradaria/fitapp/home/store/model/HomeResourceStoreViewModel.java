/*
 * View model for the watch resource store, covering dials, themes and apps, that forwards every
 * operation to an injected StateRepository. Request, install and delete calls pass the caller's
 * callback straight through, so results reach that callback rather than any LiveData held here.
 * Getters expose only the three loading-state LiveData and message, and loadMessage fills message.
 * Because the constructor takes a repository besides the Application, the default AndroidViewModel
 * factory cannot create it, and a custom ViewModelProvider.Factory is required.
 */
package cn.dradaria.fitapp.home.store.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.ThemeInfo;

import java.util.ArrayList;

public class HomeResourceStoreViewModel extends AndroidViewModel {


    /**
     * These MediatorLiveData instances start empty, holding null until set, and no sources are
     * added to them within this class.
     */
    private final MediatorLiveData<ArrayList<DialInfo>> dials = new MediatorLiveData<>();
    private final MediatorLiveData<String> errorMessage = new MediatorLiveData<>();
    private final MediatorLiveData<Boolean> dialsLoading = new MediatorLiveData<>();
    private final MediatorLiveData<ArrayList<DialInfo>> recentDials = new MediatorLiveData<>();
    private final MediatorLiveData<ArrayList<DialInfo>> downloadedDials = new MediatorLiveData<>();

    private final MediatorLiveData<ArrayList<ThemeInfo>> themes = new MediatorLiveData<>();
    private final MediatorLiveData<ThemeInfo> selectedTheme = new MediatorLiveData<>();
    private final MediatorLiveData<Boolean> themeLoading = new MediatorLiveData<>();
    private final MediatorLiveData<ArrayList<ThemeInfo>> themeList = new MediatorLiveData<>();
    private final MediatorLiveData<ArrayList<ThemeInfo>> installedThemes = new MediatorLiveData<>();

    private final MediatorLiveData<ArrayList<AppInfo>> apps = new MediatorLiveData<>();

    /**
     * Their getters return them as-is, so observers and writers share these instances; nothing
     * here sets their values.
     */
    private final MediatorLiveData<Boolean> dialsLoadingState = new MediatorLiveData<>();
    private final MediatorLiveData<Boolean> themesLoadingState = new MediatorLiveData<>();
    private final MediatorLiveData<Boolean> appsLoadingState = new MediatorLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();

    private final StateRepository repository;

    public HomeResourceStoreViewModel(
            Application application,
            StateRepository repository) {
        super(application);
        this.repository = repository;
        // start() is called only after repository is assigned.
        start();
    }

    public void start() {
    }

    public void requestAppList(SportDataRepository.AppInfoCallback callback) {
        // Hands the callback to repository.registerAppInfoCallback; when and how often it fires is
        // decided there.
        repository.registerAppInfoCallback(callback);
    }

    public void requestCurrentDial(SportDataRepository.StringCallback callback) {
        repository.registerStringCallback(callback);
    }

    public void requestDialList(SportDataRepository.DialInfoListListener listener) {
        repository.registerDialInfoCallback(listener);
    }

    public void applyDial(String dialName, SportDataRepository.BooleanCallback callback) {
        // The outcome of applying a dial by name arrives only through the BooleanCallback.
        repository.applyDial(dialName, callback);
    }

    public void sendDials(
            ArrayList<DialInfo> dialInfos,
            SportDataRepository.DialInfoResultCallback callback
    ) {
        repository.sendDialInfos(dialInfos, callback);
    }

    public void uninstallApps(
            ArrayList<AppInfo> appInfos,
            SportDataRepository.MultipleAppInfoCallback callback
    ) {
        repository.uninstallApps(appInfos, callback);
    }

    public void deleteDials(
            ArrayList<String> ids,
            SportDataRepository.DialInfoListCallback callback
    ) {
        repository.deleteDials(ids, callback);
    }

    public void installApps(
            ArrayList<AppInfo> appInfos,
            SportDataRepository.MultipleAppInfoReceiver receiver
    ) {
        repository.installApps(appInfos, receiver);
    }

    /**
     * Share state, connection state and readiness are read from the repository on each call;
     * nothing is cached here.
     */
    public StateRepository.ShareState getShareState() {
        return repository.getShareState();
    }

    public MediatorLiveData<Boolean> getDialsLoadingState() {
        return dialsLoadingState;
    }

    public MediatorLiveData<Boolean> getThemesLoadingState() {
        return themesLoadingState;
    }

    public MediatorLiveData<Boolean> getAppsLoadingState() {
        return appsLoadingState;
    }

    public MusicLiveData<SocketState> getWifiDirectState() {
        // Passes through the repository's LiveData object without wrapping it.
        return repository.getWifiDirectState();
    }

    /**
     * Reports whether the watch link is busy with a transfer.
     */
    public boolean isDeviceBusy() {
        return repository.isDeviceBusy();
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public void loadMessage() {
        // The repository receives message itself and can write the version into it. Since LiveData
        // replays its latest value to newly active observers, observing getMessage after this call
        // still gets the result.
        repository.loadDeviceVersion(message);
    }
}
