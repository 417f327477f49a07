/*
 * Holds the recommendation block shown for a search keyword. It requests up to 20 apps for the
 * keyword, stores the returned topic detail and lays those apps out as its children.
 * RecommendCallback stores the result, requests a relayout and then reports this object to the
 * caller, so the getters return null until a response arrives. Only the first 12 apps are offered
 * for display. Search source, keyword and parent type are passed down as inherited properties.
 */
package cn.dradaria.wear.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.data.TopicDetail;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;

public class SearchRecommend extends ContainerNode {

    private final int displayCount = 12;

    private final int pageSize = 20;

    private TopicDetail recommendData;

    private SearchListModel keyword;

    public SearchRecommend(SearchListModel keyword) {
        this.keyword = keyword;
    }

    public List<AppItem> getItems() {
        if (recommendData != null) {
            return recommendData.getItems();
        }
        return null;
    }

    public void requestRecommend(ApiCallback<SearchRecommend> loadMore) {
        RequestProxy.getInstance().requestSearchRecommend(pageSize, keyword.getKeyword(), new RecommendCallback(loadMore));
    }

    public List<AppItem> getDisplayItems() {
        if (recommendData != null) {
            List<AppItem> items = recommendData.getItems();
            if (items != null) {
                // For example, 20 returned apps give a view of the first 12, while 7 give all 7;
                // subList returns a view backed by the stored list.
                return items.size() > displayCount ? items.subList(0, displayCount) : items;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean isNew) {
        List<AppItem> items = getItems();
        // Children are laid out only on a new layout. Each app gets its index and this node as
        // parent, and childCount is set to the full list size, not the display count.
        if (isNew && items != null) {
            int len = childCount = items.size();
            for (int i = 0; i < len; i++) {
                AppItem item = items.get(i);
                item.layout(i);
                item.assignParent(this);
            }
        }
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("searchSource", keyword.getSource());
            json.put("appParentType", "SearchRecommend");
            json.put("search_key", keyword.getKeyword());
            if (getParent() != null) {
                // With a parent, its inherited properties are merged in; otherwise only the three
                // search fields are returned.
                return CommonUtils.mergeJson(new JSONObject[]{json, getParent().generateHeritedProperty()});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected JSONObject generatePropertyInner() {
        // This node's own property is the same JSON that it passes down.
        return generateHeritedPropertyInner();
    }

    public TagListModel getHeader() {
        if (recommendData != null) {
            return recommendData.getTagList();
        }
        return null;
    }

    public TopicBean getTopic() {
        if (recommendData != null) {
            return recommendData.getTopic();
        }
        return null;

    }

    public final class RecommendCallback implements ApiCallback<TopicDetail> {

        private final ApiCallback callback;

        public RecommendCallback(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(TopicDetail o, String extraData) {
            recommendData = o;
            // The new data replaces any earlier result, and a layout is requested before the
            // caller's callback is invoked.
            requestLayout();
            callback.onSuccess(SearchRecommend.this, extraData);
        }

        @Override
        public void onError(AppException e, String extraData) {
            // An error leaves any earlier data in place and is forwarded unchanged.
            callback.onError(e, extraData);
        }
    }
}
