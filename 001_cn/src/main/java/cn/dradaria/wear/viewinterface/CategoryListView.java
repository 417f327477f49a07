/*
 * Category list callbacks: a map from string to AppItem lists, a title, loading and empty.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppItem;

import java.util.List;
import java.util.Map;

public interface CategoryListView {
    void showListLoading();

    void hideListLoading();

    void showListMap(Map<String, List<AppItem>> items);

    void showListTitle(String title);

    void showListEmpty();
}
