/*
 * Wallpaper detail callbacks: the loaded wallpaper, an empty page for a DetailLoadState, download
 * state per url, favourite changes and apply confirmation.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.ui.fragment.WallpaperDetailFragment;

public interface WallpaperDetailView {

    void onLoadData(Wallpaper wallpaper);

    void showEmptyPage(WallpaperDetailFragment.DetailLoadState state);

    void onDownloadStatus(String url, int download_state);

    void onFavoriteChanged(boolean value);

    void showApplyConfirm();
}
