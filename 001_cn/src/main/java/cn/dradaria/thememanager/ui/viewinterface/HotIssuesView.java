package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.HotIssue;

import java.util.List;

public interface HotIssuesView {
    public void setItems(List<HotIssue> data);
}
