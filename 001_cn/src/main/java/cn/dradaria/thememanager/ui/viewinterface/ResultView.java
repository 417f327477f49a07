/*
 * Reports messages, results with or without a state, a detail summary with success and failure
 * counts, errors, and a network error that can be shown or hidden.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface ResultView {

    void showMessage(String message);

    void showResult(String title, String message);

    void showResult(String title, String message, int state);

    void showDetail(String title, String info, String path, String key, int success, int failure);

    void showError(String message);

    void showNetworkError();

    void hideNetworkError();
}
