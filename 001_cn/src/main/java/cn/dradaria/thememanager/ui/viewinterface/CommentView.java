package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResourceItem;

/**
 * ResourceItem item callbacks plus load states and comment clearing.
 */
public interface CommentView extends ContentView, ItemCallbackView<ResourceItem> {

    void clearComments();
}
