package cn.dradaria.thememanager.ui.viewinterface;

/**
 * Lifecycle callbacks forwarded to a view. ActionView extends this.
 */
public interface LifecycleView {
    void onCreate();
    void onResume();
    void onPause();
    void onDestroy();
}
