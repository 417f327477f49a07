package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResSetDataBean;

import java.util.ArrayList;

/**
 * Shows a list of resource set data beans.
 */
public interface AutoPlayBannerView {

    void showBanners(ArrayList<ResSetDataBean> items);
}
