/*
 * Grouped grid callbacks: dial groups, downloaded theme ids, the id in use, and the load-more
 * finish, failure, end and empty states.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;

import java.util.ArrayList;

public interface ImageListView extends BaseView {

    void setDialGroups(ArrayList<GridExpandableAdapter.GroupItem> items);

    void setDownloadedThemeIds(ArrayList<Integer> ids);

    void setUsingThemeId(int id);

    void finishLoadMore();

    void loadMoreFailed();

    void showNoMoreData();

    void showNoData();
}
