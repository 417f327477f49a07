/*
 * Shows a theme's description and its list of module infos, besides BaseView's loading and empty
 * callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeModuleInfo;

import java.util.List;

public interface ListingView extends BaseView {

    void showDescription(ThemeDescription description);

    void showModules(List<ThemeModuleInfo> moduleInfoList);

}
