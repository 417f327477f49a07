/*
 * Load start, success and failure callbacks layered on BaseView.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface ContentView extends BaseView {

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailure();
}
