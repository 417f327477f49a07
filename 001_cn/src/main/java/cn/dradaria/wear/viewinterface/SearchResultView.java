/*
 * BaseListView plus a hint string passed as a hot word.
 */
package cn.dradaria.wear.viewinterface;

public interface SearchResultView<E> extends BaseListView<E> {

    void showSearchHint(String hotWord);
}
