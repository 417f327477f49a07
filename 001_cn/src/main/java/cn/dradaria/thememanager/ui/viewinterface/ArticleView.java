package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResourceItem;

import java.util.ArrayList;

/**
 * ResourceItem item callbacks of a ring subject page: its header, its paged rings and the rings
 * already downloaded.
 */
public interface ArticleView extends BaseView, ItemCallbackView<ResourceItem> {

    void onSubjectInfo(String description, String imageUrl, String name);

    void onSubjectsLoaded(ArrayList<ResourceItem> rings);

    void setSelectedNames(ArrayList<String> downloadedResNos);

    void enableLoadMore();

    void onLoadMoreFailed();

    void onListLocked();

    void onNoDataNeeded();

    void onEmptyState();
}
