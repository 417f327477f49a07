/*
 * Generic paged-list view type that adds nothing to BaseListView.
 */
package cn.dradaria.wear.ui.main;

import cn.dradaria.wear.viewinterface.BaseListView;

public interface PagedDataView<T> extends BaseListView<T> {
}
