/*
 * ImageListView plus a row of ResourceBean banners and a bottom empty view.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ResourceBean;

import java.util.List;

public interface RecommendView extends ImageListView {

    void showBanners(List<ResourceBean> banners);

    void showBottomEmptyView();
}
