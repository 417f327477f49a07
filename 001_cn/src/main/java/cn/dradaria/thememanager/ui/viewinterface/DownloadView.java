/*
 * Search box callbacks: a keyword picked with a flag for whether to focus, text changes, clearing,
 * and opening the results.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.KeyWordBean;

public interface DownloadView {

    void onKeyWordSelected(KeyWordBean keyword, boolean shouldFocus);

    void onKeywordChanged(String keyword);

    void onClearClick();

    void openSearchPage(String keyword);
}
