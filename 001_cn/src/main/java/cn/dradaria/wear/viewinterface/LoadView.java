/*
 * Load indicator contract: show and hide, both without arguments.
 */
package cn.dradaria.wear.viewinterface;

public interface LoadView {
    void showLoad();

    void hideLoad();
}
