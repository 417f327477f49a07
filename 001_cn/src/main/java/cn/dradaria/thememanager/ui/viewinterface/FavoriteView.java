package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectModel;

import java.util.ArrayList;

/**
 * Favorites given both as subjects and as paths.
 */
public interface FavoriteView extends ContentView {

    void showFavorites(ArrayList<SubjectModel> items);

    void showFavoritePaths(ArrayList<String> paths);

    void refreshFavorites();
}
