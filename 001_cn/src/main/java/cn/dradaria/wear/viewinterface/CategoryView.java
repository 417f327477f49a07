/*
 * Category callbacks: apps for one key or a whole map of key to AppItem list, plus title, loading,
 * empty and error states.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppItem;

import java.util.List;
import java.util.Map;

public interface CategoryView {
    void showCategoryLoading();

    void showCategoryApps(String key, List<AppItem> values);

    void showCategoryMap(Map<String, List<AppItem>> items);

    void hideCategoryLoading();

    void showCategoryTitle(String title);

    void showCategoryEmpty();

    void showCategoryError();
}
