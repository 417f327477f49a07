/*
 * Shared loading and empty-state callbacks that many view contracts here extend.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface BaseView {

    void showLoading();

    void hideLoading();

    void showEmpty();
}
