package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.LocalTheme;

import java.util.List;

/**
 * Shows a font name and a list of local themes.
 */
public interface FontView extends BaseView {

    void showFontName(String name);

    void showLocalThemes(List<LocalTheme> themes);
}
