package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.WebThemeModel;

import java.util.ArrayList;
import java.util.List;

public interface FavoriteThemeListView extends BaseView {

    public void setData(boolean refresh,List<WebThemeModel> models);
    public void setLoading(boolean flag);
    public void hideDeleting();
    public void  showDeleting();
    public void  showNetworkDisabled();
    public void  reloadList();
    public void  removeItem(int position);
    public WebThemeModel getItem(int position);
    public int getCount();
    public void setSelectedIds(ArrayList<Integer> selectedIds);
    public void showNoData();
    public void hideLoadMore();
    public void showLoadMoreError();
}
