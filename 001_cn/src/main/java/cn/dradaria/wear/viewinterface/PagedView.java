/*
 * BaseListView that can also select a page by position.
 */
package cn.dradaria.wear.viewinterface;

public interface PagedView<E> extends BaseListView<E> {
    void selectPage(int pos);
}
