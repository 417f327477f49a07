package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Category;

import java.util.List;

/**
 * Load states plus a category list.
 */
public interface PagedView extends ContentView {

    void showCategories(List<Category> categories);
}
