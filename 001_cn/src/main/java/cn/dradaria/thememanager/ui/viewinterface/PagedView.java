/*
 * Shows categories, or a no-data state, on top of BaseView's loading callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Category;

import java.util.List;

public interface PagedView extends BaseView {

    void showData(List<Category> categories);

    void showNoData();
}
