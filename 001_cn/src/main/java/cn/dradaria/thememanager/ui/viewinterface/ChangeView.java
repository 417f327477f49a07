/*
 * A single callback that receives the local wallpapers list; it does not extend BaseView.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.LocalWallpaper;

import java.util.List;

public interface ChangeView {

    void setLocalWallpapers(List<LocalWallpaper> localWallpapers);
}
