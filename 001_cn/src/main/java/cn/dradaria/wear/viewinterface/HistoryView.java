/*
 * BaseView plus history callbacks: keyword strings, AppItem lists, a map of string to HotWord
 * lists, clearing, and an empty state.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.HotWord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface HistoryView extends BaseView {
    void showHistoryKeywords(ArrayList<String> keywords);

    void showHistoryApps(List<AppItem> apps);

    void showHistoryMap(Map<String, List<HotWord>> data);

    void clearHistory();

    void showHistoryEmpty();
}
