/*
 * Callbacks for a view that shows SubjectDetailModel items and switches between no-more-data,
 * load-more, load-failure and empty states while paging.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectDetailModel;

import java.util.List;

public interface RefreshListView extends BaseView {
    public void setItems(List<SubjectDetailModel> items);
    public void showNoMoreData();
    public void clearNoMoreData();
    public void showLoadMore();
    public void onLoadMoreFailed();
    public void onEmptyState();
}
