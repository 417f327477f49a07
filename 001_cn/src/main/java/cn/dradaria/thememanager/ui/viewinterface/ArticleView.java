package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Ringtone;

/**
 * Ringtone item callbacks with an article header that can be shown or hidden.
 */
public interface ArticleView extends ContentView, ItemCallbackView<Ringtone> {

    void showArticle(String date, String title, String extra);

    void hideArticle();
}
