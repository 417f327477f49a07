/*
 * Shows the list of rank types, or a state when there are none, besides loading.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.RankTypeInfo;

import java.util.List;

public interface ResourceView extends BaseView {

    void showRankTypes(List<RankTypeInfo> types);

    void showNoRankTypes();
}
