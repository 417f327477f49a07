/*
 * Declares one no-argument refresh() method, with no result, for classes to implement.
 */
package cn.dradaria.fitapp.home.settings;

public interface Refreshable {
    void refresh();
}
