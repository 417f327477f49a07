/*
 * Ties a presenter to the default event bus. onAttach registers its subscriber methods and
 * onDetach unregisters them, so tagged events reach a presenter only between those two calls.
 */
package cn.dradaria.wear.presenter;

import java.util.Observable;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BasePresenter implements LifecycleObserver {

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach() {
        EventBus.getDefault().register(this);
    }

    /**
     * Receives any String posted with the "refresh" tag while the presenter is registered.
     */
    @Subscriber(tag = "refresh")
    public void refresh(String arg) {
        // Subclasses override this to reload their data.
    }

    @Override
    public void update(Observable observable, Object data) {
        //do nothing.
    }
}
