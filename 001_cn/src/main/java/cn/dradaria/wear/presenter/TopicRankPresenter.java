/*
 * Reports a position exposure for the ranking list whenever loadPage is called, tagging the event
 * with "where" = 排行榜. All list handling comes from TopicPagedPresenter.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.HashMap;
import java.util.Map;

public class TopicRankPresenter extends TopicPagedPresenter {
    public TopicRankPresenter(BaseListView<AppListSource> view,
            Bundle params) {
        super(view, params);
    }

    protected void loadPage(int page, int pageSize) {
        Map<String, Object> dimensions = new HashMap<String, Object>();
        dimensions.put("where", "排行榜");
        // addRankDataType receives the page and page size together with the map before the report,
        // so the exposure event carries that page's information along with the "where" dimension.
        BigDataReporter.addRankDataType(page, pageSize, dimensions);
        BigDataReporter.reportPositionExposure(dimensions);
    }
}
