package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;

import java.util.Date;

/**
 * view model for home status
 */

public class HomeStatusViewModel extends AndroidViewModel {
    private final Application application;
    public final ObservableField<String> statusText = new ObservableField<String>();
    /**
     * Gets values only after loadBatteryLevel() passes it to the repository. setStatus() does not write
     * to it directly.
     */
    public final MutableLiveData<Integer> statusLevel = new MutableLiveData<>();
    private final StateRepository homeRepository;

    public HomeStatusViewModel(@NonNull Application application, StateRepository homeRepository) {
        super(application);
        this.application = application;
        this.homeRepository = homeRepository;
        start();
    }

    /**
     * Goes through the repository, so statusLevel changes only if it was bound with loadBatteryLevel().
     */
    public void setStatus(int levelCode) {
        this.homeRepository.setUpdateDeviceDataState(levelCode);
    }

    public MutableLiveData<Integer>getStatusLevel(){
        return statusLevel;
    }
    public void loadBatteryLevel(){
        this.homeRepository.loadBatteryLevel(statusLevel);
    }

    public void unregisterDeviceInfo() {
        this.homeRepository.unregisterDeviceInfo();
    }

    /**
     * get status of import function
     *
     * @return status
     */
    public StateRepository.MusicImportState getImportStatus() {
        return homeRepository.getMusicImportState();
    }

    /**
     * get status of export function
     *
     * @return status
     */
    public StateRepository.PictureExportState getExportStatus() {
        return homeRepository.getPictureExportState();
    }
    public MusicLiveData<SocketState> getWifiState(){
        return homeRepository.getWifiDirectState();
    }
    public void stopMonitoring() {
        this.homeRepository.startDeviceSync();
    }
    public boolean isIdle(){
        // True only when the update state currently holds 0. Null means no value has been posted
        // yet and counts as not idle. The null check must come first, because comparing with 0
        // unboxes the Integer.
        return (homeRepository.getUpdateStateLive().getValue()!=null)&&(homeRepository.getUpdateStateLive().getValue()==0);
    }
    public void markToday(){
        // Stamped with the current time at the moment of the call.
        homeRepository.refreshAll(new Date());
    }
    public void start() {
        // One-time snapshot of the device address. It does not follow later changes unless start()
        // is called again.
        statusText.set(homeRepository.getDeviceAddress());
    }
}
