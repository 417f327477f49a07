/*
 * Receives EventCenter dispatches: the int event id and the arguments given to dispatchEvent.
 */
package cn.dradaria.fitapp.utils;

public interface EventListener {
    void onEvent(int event, Object... args);
}
