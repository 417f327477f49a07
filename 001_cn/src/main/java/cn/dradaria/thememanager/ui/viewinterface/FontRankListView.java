package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter.FontRankAdapter;

import java.util.ArrayList;

public interface FontRankListView extends BaseView {
    public void setItems(ArrayList<FontRankAdapter.FontRankGroup> list);
    public void showPage(int position);
    public void clearSelection();
    public void setSelectedIds(ArrayList<Integer> ids);
    public void showNoData();
    public void onLoadComplete();
    public void onLoadMoreError();
}
