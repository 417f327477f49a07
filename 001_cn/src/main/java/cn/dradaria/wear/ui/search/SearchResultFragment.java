/*
 * Concrete search result fragment: it builds a SEARCH hook for the keyword, derives the
 * recommendation strip's hook by appending a fixed suffix to the source, and reports app clicks
 * using data from the app's source page.
 */
package cn.dradaria.wear.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.stat.ExhibitionType;

import java.util.HashMap;
import java.util.Map;

public class SearchResultFragment extends NeoSearchResultFragment {

    @Override
    protected Hook decorateHook(Hook parentHook) {
        return new Hook(parentHook.getType(), parentHook.getSource() + "搜索推荐", parentHook.getKeyword());
    }

    @Override
    protected void onAppClicked(AppInfoBean appInfoBean, String keyword) {
        // Clicks are reported only for a non-null app whose version info has a non-empty source
        // page.
        if (appInfoBean == null) {
            return;
        }
        String appSourcePage = appInfoBean.getVersionInfo().getSourcePage();
        if (TextUtils.isEmpty(appSourcePage)) {
            return;
        }
        Map<String, Object> rawPageParams = new HashMap<>();
        rawPageParams.put("keyword", keyword);
        rawPageParams.put("resourceId", appInfoBean.getResourceId());
        // The source page string is merged into the map by BigDataReporter.mergeJsonString; when
        // it supplies appIndex, that value is copied to position, so appIndex 3 also gives
        // position 3.
        BigDataReporter.mergeJsonString(rawPageParams, appSourcePage);
        if (rawPageParams.containsKey("appIndex")) {
            rawPageParams.put("position", rawPageParams.get("appIndex"));
        }
        BigDataReporter.reportPositionClick(rawPageParams);
    }

    @Override
    protected Hook createSearchHook(String keyword) {
        Hook hook = new Hook(ExhibitionType.SEARCH.name());
        hook.setKeyword(keyword);
        return hook;
    }

    /**
     * The bundle becomes the arguments that onCreate reads for the keyword and hook.
     */
    public static SearchResultFragment newInstance(Bundle bundle) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
