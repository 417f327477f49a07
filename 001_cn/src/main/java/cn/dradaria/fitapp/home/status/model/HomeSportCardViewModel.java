package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

/**
 * view model for sport card
 */

public class HomeSportCardViewModel extends AndroidViewModel {
    private final Application application;
    private final StateRepository homeRepository;
    /**
     * Holds no value until observeStepGoal() hands it to the repository. Before that, getStepGoal()
     * returns an empty holder.
     */
    private MutableLiveData<Integer> stepGoal = new MutableLiveData<>();
    public HomeCardStatus card;


    /**
     * constructor
     *
     * @param application
     * @param homeRepository
     */
    public HomeSportCardViewModel(@NonNull Application application, StateRepository homeRepository) {
        super(application);
        this.application = application;
        this.homeRepository = homeRepository;
        // The card is created here, so card is never null after construction.
        start();
    }

    /**
     * Must run before values show up in getStepGoal(). The repository fills this view model's own
     * LiveData.
     */
    public void observeStepGoal(){
        homeRepository.observeSportGoal(stepGoal);
    }

    public MutableLiveData<Integer> getStepGoal() {
        return stepGoal;
    }

    public MutableLiveData<Integer> getStepCount(){
        return homeRepository.getTodayStepsLive();
    }

    public void unregisterStepGoal() {
        homeRepository.unregisterSportGoal();
    }

    public void start() {
        this.card = new HomeCardStatus(application);
    }
}
