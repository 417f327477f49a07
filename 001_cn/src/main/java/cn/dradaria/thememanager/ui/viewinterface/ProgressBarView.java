package cn.dradaria.thememanager.ui.viewinterface;

/**
 * The settings page: cache size while it is measured, cleared or shown, and the two switches.
 */
public interface ProgressBarView {

    void showCacheCalculating();

    void showCacheClearing();

    void showCacheCleared();

    void showCacheSize(long size);

    void setMobileDownloadChecked(boolean checked);

    void setAutoUpdateChecked(boolean checked);
}
