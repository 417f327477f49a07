/*
 * Implements the search activity's reporting callbacks and hook factories: it reports exposures
 * when results open or suggestions appear, reports the last search key on cleanup, and builds
 * hooks for results and suggestions.
 */
package cn.dradaria.wear.ui.search;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.utils.stat.SearchType;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends NeoSearchActivity {


    @Override
    protected void onResultOpened(String keyWord, String formSource) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String mSearchStatPage = null;
        // Only the two recognized source strings add a where entry; any other source, null
        // included, reports just the search word.
        if ("nubiaStore".equals(formSource)) {
            mSearchStatPage = "nubia搜索结果页";
            params.put("where", mSearchStatPage);
        } else if ("wandoujia_source".equals(formSource)) {
            mSearchStatPage = "豌豆夹搜索结果页";
            params.put("where", mSearchStatPage);
        }

        params.put("search_word", keyWord);
        BigDataReporter.reportPositionExposure((Map) params);
    }

    @Override
    protected Hook createResultHook(String keyWord, String formSource) {
        // The result hook's type follows whatever search type SearchStatUtils holds at call time.
        return new Hook(SearchStatUtils.currentSearchType.name(), formSource, keyWord);
    }

    @Override
    protected void onCleanup() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The reported key is read from ReportHelper.keyword, not from an argument.
        params.put("search_key", ReportHelper.keyword);
        BigDataReporter.reportSearchKey(params);
    }

    @Override
    protected Hook createSearchHook(String keyword) {
        return new Hook(SearchType.SEARCH_ASSOCIATION_APP.name(), "", keyword);
    }

    @Override
    protected void onRealTimeSearch(String keyword) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("where", "搜索联想");
        params.put("search_word", keyword);
        BigDataReporter.reportPositionExposure((Map) params);
    }

}
