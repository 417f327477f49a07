/*
 * Callbacks for a view that lists WallpaperData items and shows loading, deleting, network-off,
 * no-data and load-more-error states. It also exposes its items by position and by count, so a
 * caller can read back what the view currently holds.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.WallpaperData;

import java.util.ArrayList;
import java.util.List;

public interface StringListView extends BaseView {

    public void setData(boolean refresh, List<WallpaperData> models);
    public void setLoading(boolean flag);
    public void hideDeleting();
    public void  showDeleting();
    public void  showNetworkDisabled();
    public void  reloadList();
    public WallpaperData getItem(int position);
    public int getCount();
    public void setSelectedNames(ArrayList<String> selectedIds);
    public void showNoData();
    public void hideLoadMore();
    public void showLoadMoreError();
}
