/*
 * Gives the import music card a HomeCardStatus, created in the constructor through start(), and
 * the repository's music import state, whose max, value and importing flags the card view
 * observes.
 */
package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

/**
 * view model for import music card
 */

public class HomeImportMusicCardViewModel extends AndroidViewModel {
    private final Application application;
    private final StateRepository homeRepository;
    public HomeCardStatus card;

    /**
     * constructor
     *
     * @param application
     * @param homeRepository
     */
    public HomeImportMusicCardViewModel(@NonNull Application application, StateRepository homeRepository) {
        super(application);
        this.application = application;
        this.homeRepository = homeRepository;
        start();
    }

    public StateRepository.MusicImportState getImportStatus() {
        return homeRepository.getMusicImportState();
    }

    public void start() {
        // Calling this again swaps in a new card, and bindings made earlier keep the previous one.
        this.card = new HomeCardStatus(application);
    }
}
