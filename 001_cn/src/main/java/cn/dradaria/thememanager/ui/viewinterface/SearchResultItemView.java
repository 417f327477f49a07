package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.TypedData;

import java.util.List;

/**
 * One search-result tab (SearchResultItemPresenter): the paged results of one resource type, the
 * rank list shown when the search finds nothing, and the local items and using id that mark them.
 */
public interface SearchResultItemView {

    void showLoading();

    void showNetworkError();

    void showResultList();

    void showSearchResult(List<TypedData> items);

    void showEmptyResult();

    void showSearchError();

    void finishLoadMore();

    void updateSearchResult(List<TypedData> items);

    void showNoMoreData();

    void showLoadMoreEmpty();

    void showLoadMoreError();

    void showRankList(List<Object> rankList);

    void showEmptyRankList();

    void showRankListError();

    /**
     * The id of the theme or font in use.
     */
    void onPageEmpty(int usingId);

    /**
     * The local collection of the tab's type: LocalThemeCollection, LocalFontCollection,
     * LocalWallpaperCollection or LocalRingCollection.
     */
    void onGetLocalRes(Object localRes);
}
