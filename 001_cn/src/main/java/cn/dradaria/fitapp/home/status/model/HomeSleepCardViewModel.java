/*
 * Exposes one repository Integer LiveData to the sleep card, which turns each non-null value into
 * hours and minutes.
 */
package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

/**
 * view model for sleep card
 */

public class HomeSleepCardViewModel extends AndroidViewModel {
    private final Application application;
    private final StateRepository homeRepository;
    public final ObservableField<String> sleepDuration=new ObservableField<>();
    public final ObservableField<String> sleepQuality=new ObservableField<>();

    /**
     * constructor
     *
     * @param application
     * @param homeRepository
     */
    public HomeSleepCardViewModel(@NonNull Application application, StateRepository homeRepository) {
        super(application);
        this.application = application;
        this.homeRepository = homeRepository;
    }
    public MutableLiveData<Integer> getSleepScore(){
        // Comes from the repository's zone live data. The card shows zero or a negative value as 0
        // hours 0 minutes and skips null.
        return homeRepository.getZoneLive();
    }
}
