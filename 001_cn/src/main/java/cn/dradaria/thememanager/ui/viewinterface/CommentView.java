package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResourceItem;

import java.util.ArrayList;

/**
 * ResourceItem item callbacks plus load states and comment clearing.
 */
public interface CommentView extends BaseView, ItemCallbackView<ResourceItem> {

    /**
     * Ring lists arrive as ResourceItem, the same type given to ItemCallbackView.
     */
    void showRings(ArrayList<ResourceItem> rings);

    /**
     * Removal is keyed by string resource numbers, not by ResourceItem objects.
     */
    void removeItems(ArrayList<String> localRingResNos);

    void onLoadMoreComplete();

    void showNoMoreData();

    void showAllLoaded();

    void showLoadMoreError();

    void showNoData();
}
