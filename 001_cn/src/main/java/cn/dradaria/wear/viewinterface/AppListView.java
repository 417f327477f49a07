/*
 * HistoryRecord list with loading, empty and hide-loading states.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.HistoryRecord;

import java.util.List;

public interface AppListView {
    void showLoading();

    void showItems(List<HistoryRecord> records);

    void showEmpty();

    void hideLoading();
}
