package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.WallpaperAdapter;

/**
 * The local wallpaper grid: its data source, a reload after wallpapers were deleted, and a redraw
 * when the wallpaper in use changed.
 */
public interface DetailView extends BaseView {

    void setAdapter(WallpaperAdapter adapter);

    void onWallpapersDeleted(int count);

    void refresh();
}
