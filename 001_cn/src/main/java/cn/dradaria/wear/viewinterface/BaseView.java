/*
 * Minimal view contract: progress shown or hidden, and a message.
 */
package cn.dradaria.wear.viewinterface;

public interface BaseView {

    void showProgress();

    void hideProgress();

    void showMessage(String message);

}
