package cn.dradaria.thememanager.ui.viewinterface;

/**
 * Lifecycle callbacks forwarded to a view. ActionView extends this.
 */
public interface LifecycleView {

    void showLoadError();

    void onUsingResourceChanged();

    /** The downloaded resources changed: their states are bound again. */
    void onDownloadedStateChanged();

    void showMoreButton();
}
