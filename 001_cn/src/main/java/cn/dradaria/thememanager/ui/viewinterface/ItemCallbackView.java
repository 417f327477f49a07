package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResourceItem;

import java.util.ArrayList;

/**
 * Item list callbacks. T only types showItems, while showItem always takes a ResourceItem.
 */
public interface ItemCallbackView<T> {

    void showItem(ResourceItem ringtone);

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
