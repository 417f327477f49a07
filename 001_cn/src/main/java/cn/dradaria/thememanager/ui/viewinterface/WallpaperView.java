package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.FontModel;

import java.util.ArrayList;

/**
 * Shows a wallpaper info block and a font list. Fonts arrive as models or as ids.
 */
public interface WallpaperView extends ContentView {

    void showWallpaperInfo(String title, String content, String path);

    void showFonts(ArrayList<FontModel> items);

    void showFontIds(ArrayList<Integer> ids);

    void setFontPosition(int position);

    void refreshFonts();

    void clearFonts();
}
