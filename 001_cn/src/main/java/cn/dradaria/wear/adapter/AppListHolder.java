/*
 * Minimal contract for an object exposing a counted list of untyped items.
 */
package cn.dradaria.wear.adapter;

import java.util.List;

public interface AppListHolder {
    public int getCount();

    public List<Object> getItems();
}
