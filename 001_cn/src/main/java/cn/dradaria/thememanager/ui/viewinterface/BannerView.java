/*
 * Shows banner items as TypedDataHolder entries and a list of local wallpapers, besides BaseView's
 * loading and empty callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.TypedDataHolder;

import java.util.List;

public interface BannerView extends BaseView {

    void showBanners(List<TypedDataHolder> items);

    void showLocalWallpapers(List<LocalWallpaper> wallpapers);
}
