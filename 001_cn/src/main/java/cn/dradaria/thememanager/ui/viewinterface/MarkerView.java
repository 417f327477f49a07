/*
 * Declares no methods, so a type carries it only as a marker.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface MarkerView {
}
