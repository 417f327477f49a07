/*
 * Search-result presenter whose reportSearch hook, run once recommendations with items arrive,
 * sends a position-exposure event tagged "SearchRecommend" with the search word.
 */
package cn.dradaria.wear.search;

import android.os.Bundle;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.viewinterface.TopicView;

import java.util.HashMap;
import java.util.Map;

public class SearchRecommendPresenter extends SearchResultPresenter {
    public SearchRecommendPresenter(TopicView view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    protected void reportSearch(String keyword) {
        Map<String, Object> argMap = new HashMap<>();
        argMap.put("where", "SearchRecommend");
        argMap.put("search_word", keyword);
        BigDataReporter.reportPositionExposure(argMap);
    }
}
