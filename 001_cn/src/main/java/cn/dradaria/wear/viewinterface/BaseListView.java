/*
 * Generic list screen; E is the type passed to showData, other calls report states.
 */
package cn.dradaria.wear.viewinterface;

public interface BaseListView<E> {
    void showLoading();

    void showData(E data);

    void showError(String message);

    void hideLoading();

    void showWarning(String networkState);

    void onAttach();

    void hideEmpty();

    void onRefresh();

    void loadMoreComplete();
}
