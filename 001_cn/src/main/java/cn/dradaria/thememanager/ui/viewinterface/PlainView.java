/*
 * Adds no methods, so it is exactly BaseView's loading and empty callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface PlainView extends BaseView {
}
