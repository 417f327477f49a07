/*
 * Holds a MarkerView and ties the instance to the default EventBus, registering on register and
 * unregistering on unregister; it declares no subscriber methods and never reads the view.
 */
package cn.dradaria.thememanager.presenter;

import cn.dradaria.thememanager.ui.viewinterface.MarkerView;

import org.simple.eventbus.EventBus;

public class BannerPresenter implements Presenter {

    public static final String TAG = "e";

    private MarkerView view;
    public BannerPresenter(MarkerView view) {
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);

    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
