/*
 * Gives the heart rate card the repository's live array of last values. The view reads index 0 as
 * the target value and index 1 as the reached value.
 */
package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

/**
 * view model for heart rate card
 */

public class HomeHeartCardViewModel extends AndroidViewModel {
    private final Context context;
    private final StateRepository homeRepository;
    public final ObservableField<String> heartValue=new ObservableField<>();
    public final ObservableField<String> heartStatus=new ObservableField<>();


    /**
     * constructor
     *
     * @param application
     * @param homeRepository
     */
    public HomeHeartCardViewModel(@NonNull Application application, StateRepository homeRepository) {
        super(application);
        this.context = application;
        this.homeRepository = homeRepository;
    }

    public MutableLiveData<String[]> getHeartData() {
        // The view observes this with the activity as lifecycle owner and ignores any array that
        // does not hold exactly two entries.
        return homeRepository.getLastValuesLive();
    }
}
