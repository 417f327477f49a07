package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.WallpaperAdapter;

/**
 * Wallpaper detail pager positioned by adapter index.
 */
public interface DetailView extends BaseView {

    void setAdapter(WallpaperAdapter adapter);

    void setPosition(int position);

    void refresh();
}
