/*
 * Holds the picture card's HomeCardStatus and a single-delivery event of Boolean values, which the
 * picture card view observes with the activity as owner.
 */
package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.SingleLiveEvent;

/**
 * view model for picture card
 */

public class HomePictureCardViewModel extends AndroidViewModel {
    private final Application application;
    private final StateRepository homeRepository;
    /**
     * Created along with the view model, so every caller of getPictureEvent() gets this one
     * instance.
     */
    private final SingleLiveEvent<Boolean> pictureEvent = new SingleLiveEvent<>();
    public HomeCardStatus card;

    /**
     * constructor
     *
     * @param application
     * @param homeRepository
     */
    public HomePictureCardViewModel(@NonNull Application application, StateRepository homeRepository) {
        super(application);
        this.application = application;
        this.homeRepository = homeRepository;
        start();
    }


    public SingleLiveEvent<Boolean> getPictureEvent() {
        return pictureEvent;
    }

    public void start() {
        // Runs from the constructor, because card must exist before the view's createView sets
        // resources on it.
        this.card = new HomeCardStatus(application);
    }

}
