package cn.dradaria.thememanager.ui.viewinterface;

import java.util.ArrayList;

/**
 * Shows the banners (untyped items) with their link urls.
 */
public interface PairView {

    void showBanners(ArrayList<Object> wallpapers, ArrayList<String> fonts);
}
