/*
 * BaseListView over AppItem lists plus a call to show the rank list.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppItem;

import java.util.List;

public interface RankListView extends BaseListView<List<AppItem>> {
    void showRankList();
}
