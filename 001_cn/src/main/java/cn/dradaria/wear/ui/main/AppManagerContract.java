/*
 * Marker interface that inherits every method of AppManagerPresenter and adds none of its own.
 */
package cn.dradaria.wear.ui.main;

public interface AppManagerContract extends AppManagerPresenter {
}
