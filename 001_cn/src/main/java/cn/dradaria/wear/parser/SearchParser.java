/*
 * Extends paged app-list parsing for search. The parent parsing runs first in both overrides.
 * Every parsed app is then tagged with the keyword, and the ids of apps with a rank tag are saved
 * in RankSession under that keyword. The header's SearchVersion and SensitiveWord values are
 * stored through PreferenceUtils and SensitiveWordCache.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.utils.RankSession;
import cn.dradaria.wear.utils.SensitiveWordCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParser extends PagedAppListParser {

    private String keyword;

    public SearchParser(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        // The parent fills items, and the cast below expects a PagedModel of AppItem.
        super.parseArray(data);
        List<Integer> rankList = new ArrayList<Integer>();
        if(items != null) {
            List<AppItem> list = ((PagedModel<AppItem>)items).getList();
            if(list != null) {
                for (AppItem item : list) {
                    if (item != null) {
                        item.appendProperty("keyword", keyword);
                        item.requestLayout();
                    }
                    // Apps without a rank tag are skipped. For example, with three apps where two
                    // carry a tag, the session gets those two ids in list order.
                    if(item != null && item.getAppInfo().getRankTag() != null) {
                        NeoStoreLog.debugWithTag("jdoe", "%s:%s", keyword, item.getAppInfo().getName());
                        rankList.add(item.getAppInfo().getId());
                    }
                }

                // The session is written even when no app had a rank tag, in which case the list
                // is empty.
                if (rankList != null) {
                    RankSession.setSession(keyword, rankList);
                }
            }
        }
    }

    @Override
    protected void parseHeader(JSONObject data) throws JSONException {
        super.parseHeader(data);
        // Both header keys are optional; when a key is absent, nothing is stored for it.
        if(data.has("SearchVersion")) {
            String searchVersion = data.getString("SearchVersion");
            PreferenceUtils.setSearchVersion(searchVersion);
        }

        if(data.has("SensitiveWord")) {
            String sensitiveWords = data.getString("SensitiveWord");
            // The sensitive words are cached as the raw string under the search keyword.
            SensitiveWordCache.put(keyword, sensitiveWords);
        }
    }

}
