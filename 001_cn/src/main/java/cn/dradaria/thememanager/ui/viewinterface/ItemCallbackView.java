package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResourceItem;

import java.util.ArrayList;

/**
 * Item list callbacks. T only types showItems, while showItem always takes a ResourceItem.
 */
public interface ItemCallbackView<T> {

    void showConfirmDownloadDialog(ResourceItem ringtone);

    void updatePlayState(String id, int status);

    void notifyStartDownload(String id, String name);

    /**
     * Progress is cur of max, with max as a float.
     */
    void refreshDownloadStatus(String id, String path, int cur, float max);
}
