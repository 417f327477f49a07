package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.WebThemeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable theme grid. showThemes takes an empty flag with the list, and positions refer to the
 * themes shown.
 */
public interface ThemeGridView2 extends ContentView {

    void showIds(ArrayList<Integer> ids);

    void setEditable(boolean editable);

    void showThemes(boolean empty, List<WebThemeModel> items);

    WebThemeModel getTheme(int position);

    void removeTheme(int position);

    void showGrid();

    void hideGrid();

    void showEmptyGrid();

    void hideEmptyGrid();

    int getThemeCount();
}
