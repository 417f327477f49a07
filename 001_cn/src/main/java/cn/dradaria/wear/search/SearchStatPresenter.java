/*
 * Keyword search presenter whose searchWithSource hook reports the keyword together with
 * SearchStatUtils.currentSearchType as its source. It uses the "more" report when more is true and
 * the plain search-key report otherwise.
 */
package cn.dradaria.wear.search;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.viewinterface.ShareView;

import java.util.HashMap;
import java.util.Map;

public class SearchStatPresenter extends KeywordSearchPresenter {
    public SearchStatPresenter(ShareView view, SearchListModel searchRequest) {
        super(view, searchRequest);
    }

    @Override
    protected void searchWithSource(boolean more, String keyword) {
        Map<String, Object> argMap = new HashMap<>();
        argMap.put("search_key", keyword);
        // The search type is read from the static field at report time, so it reflects whatever
        // was last set there.
        argMap.put("search_key_source", SearchStatUtils.currentSearchType);
        if (more)
            BigDataReporter.reportSearchKeyMore(argMap);
        else
            BigDataReporter.reportSearchKey(argMap);
    }
}
