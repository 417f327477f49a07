package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Wallpaper;

import java.util.ArrayList;

/**
 * A paged wallpaper list (a subject's or a category's): its header, the wallpapers, the downloaded
 * ones, and the states of loading more.
 */
public interface EditableListView extends BaseView {

    void showSubjectInfo(String description, String imageUrl, String title);

    void showWallpapers(ArrayList<Wallpaper> wallpapers);

    void markDownloaded(ArrayList<String> md5s);

    void enableLoadMore();

    void onLoadEmpty();

    void showNoMoreData();

    void onLoadMoreEmpty();

    void onLoadMoreError();
}
