package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.LocalTheme;

import java.util.List;

/**
 * A theme-mix module: the name of the one in use and the local themes that have it.
 */
public interface FontView extends BaseView {

    void showFontName(String name);

    void showLocalThemes(List<LocalTheme> themes);
}
