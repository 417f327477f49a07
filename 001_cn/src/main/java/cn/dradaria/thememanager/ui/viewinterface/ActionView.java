/*
 * Extends LifecycleView with one call that shows a list of WebThemeModel items.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.WebThemeModel;

import java.util.List;

public interface ActionView extends LifecycleView {

    void showItems(List<WebThemeModel> local_theme);
}
