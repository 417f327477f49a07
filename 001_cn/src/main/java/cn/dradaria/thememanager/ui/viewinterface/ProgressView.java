package cn.dradaria.thememanager.ui.viewinterface;

public interface ProgressView {

    void showProgress(boolean visible);

    /**
     * Sets a progress value together with visibility.
     */
    void showProgress(boolean visible, int progress);
}
