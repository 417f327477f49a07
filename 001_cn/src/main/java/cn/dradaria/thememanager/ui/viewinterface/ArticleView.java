package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResourceItem;

/**
 * ResourceItem item callbacks with an article header that can be shown or hidden.
 */
public interface ArticleView extends ContentView, ItemCallbackView<ResourceItem> {

    void showArticle(String date, String title, String extra);

    void hideArticle();
}
