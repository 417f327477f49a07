package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectModel;

import java.util.ArrayList;

public interface FontPageView extends BaseView {
    public void setItems(ArrayList<SubjectModel> models);
    public void showPage(int position);
    public void onSelectionDone();
    public void setSelectedIds(ArrayList<Integer> ids);

    public void onLoadComplete();

    public void onLoadMoreError();
}
