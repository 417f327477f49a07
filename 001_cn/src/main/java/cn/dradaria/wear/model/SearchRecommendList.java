/*
 * Group model for search recommendations whose children inherit an appParentType tag chosen by the
 * fromHotSearch flag.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommendList extends GroupModel {
    private boolean fromHotSearch;

    public SearchRecommendList() {
    }

    public void setFromHotSearch(boolean fromHotSearch) {
        this.fromHotSearch = fromHotSearch;
    }

    @Override
    protected JSONObject generateGroupHeritedProperty(JSONObject parentObject) {
        try {
            // With the flag false the tag is HotSearchRecommend; with it true an empty string is
            // written.
            parentObject.put("appParentType", !fromHotSearch ? "HotSearchRecommend" : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentObject;
    }
}
