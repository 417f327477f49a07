/*
 * Android view model that keeps the StateRepository given to its constructor and hands it out
 * through getRepository.
 */
package cn.dradaria.fitapp.home.detail;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;

public class BaseViewModel extends AndroidViewModel {

    private StateRepository repository;

    public BaseViewModel(Application application,
                         StateRepository repository) {
        super(application);
        this.repository = repository;
    }

    public StateRepository getRepository() {
        return repository;
    }
}
