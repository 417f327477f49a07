package cn.dradaria.thememanager.ui.viewinterface;

/**
 * Progress bar control: duration, indeterminate mode, visibility and reset.
 */
public interface ProgressBarView {

    void setDuration(long duration);

    void setIndeterminate(boolean indeterminate);

    void setVisible(boolean visible);

    void showProgress();

    void hideProgress();

    void resetProgress();
}
