/*
 * Typed paged view that adds nothing to PagedDataView.
 */
package cn.dradaria.wear.ui.main;

public interface TypedPagedView<T> extends PagedDataView<T> {
}
