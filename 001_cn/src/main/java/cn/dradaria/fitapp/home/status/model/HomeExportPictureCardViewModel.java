/*
 * Supplies the export picture card with a HomeCardStatus and with the repository's picture export
 * state, whose live values the card view observes.
 */
package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

/**
 * view model for export picture card
 */

public class HomeExportPictureCardViewModel extends AndroidViewModel {
    private final Application application;
    private final StateRepository homeRepository;
    public HomeCardStatus card;
    public final ObservableInt progress=new ObservableInt();
    public final ObservableInt total=new ObservableInt();
    /**
     * constructor
     *
     * @param application
     * @param homeRepository
     */
    public HomeExportPictureCardViewModel(@NonNull Application application, StateRepository homeRepository) {
        super(application);
        this.application = application;
        this.homeRepository = homeRepository;
        // start() runs here so that card is already set when a view binds it or calls setContent
        // on it.
        start();
    }

    public StateRepository.PictureExportState getExportStatus() {
        return homeRepository.getPictureExportState();
    }

    public void start() {
        // Each call swaps in a new card object, and a binding made earlier keeps showing the
        // previous instance.
        this.card = new HomeCardStatus(application);
    }
}
