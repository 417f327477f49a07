package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Category;

import java.util.List;

public interface ListLoadView extends  ContentView{
     public void setItems(List<Category> items);
}
