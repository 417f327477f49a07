/*
 * Search page callbacks: apps passed with a separate count, a hint, a title, and loading, empty,
 * error, retry and end states.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppItem;

import java.util.List;

public interface SearchPageView {
    void showSearchPageLoading();

    void hideSearchPageLoading();

    void showSearchPageApps(List<AppItem> items, int count);

    void showSearchPageHint(String hint);

    void showSearchPageEmpty();

    void showSearchPageError();

    void showSearchPageRetry();

    void showSearchPageTitle(String title);

    void showSearchPageEnd();
}
