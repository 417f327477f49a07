package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.ThemeListAdapter;

import java.util.List;

/**
 * Search history list. Entries are String keys, and removeHistory takes one key.
 */
public interface HistoryView extends BaseView {

    void clearHistory();

    void showHistoryEmpty();

    void setAdapter(ThemeListAdapter adapter);

    void showHistory(List<String> keys);

    void removeHistory(String key);

    void showHistoryList();

    void hideHistoryList();

    void showSearchHint();

    void hideSearchHint();
}
