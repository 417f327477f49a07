package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter.WallpaperRankAdapter;

import java.util.ArrayList;

/**
 * Wallpaper rank groups and their paths, with clearing.
 */
public interface AdapterDataView extends ContentView {

    void showRankGroups(ArrayList<WallpaperRankAdapter.RankGroup> groups);

    void showRankPaths(ArrayList<String> paths);

    void clearRankGroups();
}
