/*
 * Declares the callbacks a view implements to receive a list of Category items, report an empty
 * list, or hide its load-more footer or content.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Category;

import java.util.List;

public interface ListLoadView extends BaseView {
     public void setItems(List<Category> items);
     public void onEmptyState();
     public void hideLoadMore();
     public void hideContent();
}
