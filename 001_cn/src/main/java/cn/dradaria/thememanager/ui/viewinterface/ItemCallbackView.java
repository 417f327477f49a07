package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Ringtone;

import java.util.ArrayList;

/**
 * Item list callbacks. T only types showItems, while showItem always takes a Ringtone.
 */
public interface ItemCallbackView<T> {

    void showItem(Ringtone ringtone);

    void updateStatus(String id, int status);

    void setPaths(String key, String value);

    /**
     * Progress is cur of max, with max as a float.
     */
    void updateProgress(String id, String path, int cur, float max);

    void showItems(ArrayList<T> items);

    void showPaths(ArrayList<String> paths);

    void clearItems();
}
