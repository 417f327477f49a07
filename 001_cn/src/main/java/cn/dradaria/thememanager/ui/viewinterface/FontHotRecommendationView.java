package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.FontModel;

import java.util.List;

public interface FontHotRecommendationView extends LifecycleView {
    void setItems(List<FontModel> models);
}
