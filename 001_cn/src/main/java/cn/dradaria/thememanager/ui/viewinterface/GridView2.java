package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.FontModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable font grid with the same methods as WallpaperGridView. Positions refer to the fonts
 * shown.
 */
public interface GridView2 extends ContentView {

    void showIds(ArrayList<Integer> ids);

    void setEditable(boolean editable);

    void showFonts(boolean empty, List<FontModel> items);

    FontModel getFont(int position);

    void removeFont(int position);

    void showGrid();

    void hideGrid();

    void showEmptyGrid();

    void hideEmptyGrid();

    int getFontCount();
}
