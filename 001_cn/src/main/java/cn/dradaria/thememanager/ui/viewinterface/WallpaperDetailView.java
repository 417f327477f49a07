package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.ui.fragment.WallpaperDetailFragment;

/**
 * Wallpaper detail covering load state, per-url download state and the favorite flag.
 */
public interface WallpaperDetailView {

    void showWallpaper(Wallpaper wallpaper);

    void showLoadState(WallpaperDetailFragment.DetailLoadState state);

    void updateDownload(String url, int download_state);

    void setFavorite(boolean value);

    void hideDetail();
}
