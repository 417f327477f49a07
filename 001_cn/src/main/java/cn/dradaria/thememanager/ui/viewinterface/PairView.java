package cn.dradaria.thememanager.ui.viewinterface;

import java.util.ArrayList;

/**
 * Shows wallpapers as untyped objects alongside font strings.
 */
public interface PairView {

    void showBanners(ArrayList<Object> wallpapers, ArrayList<String> fonts);
}
