/*
 * Detail list view: BaseListView over AppListSource, plus a detail tab and a map.
 */
package cn.dradaria.wear.viewinterface;

import java.util.List;
import java.util.Map;

public interface AppDetailView extends BaseListView<cn.dradaria.wear.adapter.AppListSource> {
    void showDetailTab(String appId);

    void showDetailMap(Map<String, List<String>> items);
}
