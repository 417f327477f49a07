/*
 * Progress indicator: an int value, indeterminate mode and visibility.
 */
package cn.dradaria.wear.viewinterface;

public interface ProgressView {
    void setProgress(int progress);

    void setIndeterminate(boolean indeterminate);

    void setProgressVisible(boolean enabled);
}
