package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Wallpaper;

import java.util.ArrayList;

/**
 * Wallpaper list that shows info and paths and can leave edit mode.
 */
public interface EditableListView extends ContentView {

    void showInfo(String title, String subtitle, String extra);

    void showWallpapers(ArrayList<Wallpaper> wallpapers);

    void showPaths(ArrayList<String> paths);

    void exitEditMode();

    void refreshSelection();
}
