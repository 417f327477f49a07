/*
 * Shows hot keywords and the search history as plain strings.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.KeyWordBean;

import java.util.List;

public interface SearchResultView {

    void showHotWords(List<KeyWordBean> keyList);

    void showSearchHistory(List<String> list);
}
