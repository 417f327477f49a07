/*
 * Feeds a paged list of campaigns to a list view. The shared paging base loads ten items per page
 * from the store model's activity pager list. Before each page is shown, every campaign node is
 * tagged with a page-type property and laid out again.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityListPresenter extends PagedListPresenter {

    public ActivityListPresenter(BaseListView view, Bundle params) {
        super(view, params);
    }

    @Override
    protected int pageSize() {
        return 10;
    }

    @Override
    protected ListDataSource<CampaignNode> createModel(Bundle params) {
        return AppStoreModel.getInstance().newActivityPagerList();
    }

    /**
     * Tags each node in place with pageType=activity_list, calls requestLayout on it and collects
     * it into a new list. A null input gives an empty list, not null.
     */
    protected List<CampaignNode> appendActivityProperties(List<CampaignNode> items) {
        List<CampaignNode> list = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CampaignNode node = items.get(i);
                node.appendProperty("pageType", "activity_list");
                node.requestLayout();
                list.add(node);
            }
        }
        return list;
    }


    @Override
    protected Object toViewData(List list) {
        return appendActivityProperties(list);
    }
}
