/*
 * Builds a TopicDetail from a paged response. parseHeader creates the detail and fills in its
 * topic and tag. parseArray then adds the app list, parsed through ResponseParser.parseSoft. The
 * array step must run after the header step, because it writes into the object parseHeader
 * creates.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.data.TopicDetail;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.TagListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicParser extends BaseParser {

    private TopicDetail topic;

    @Override
    public Object getResult() {
        return topic;
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        // data must be non-null, since its length is read right after the parent call.
        super.parseArray(data);

        List<AppItem> appItems = new ArrayList<AppItem>();
        AppItem appModel;
        JSONObject item;
        for (int i = 0, count = data.length(); i < count; ++i) {
            item = data.optJSONObject(i);
            appModel = ResponseParser.parseSoft(item);
            appItems.add(appModel);
        }
        // Needs the topic created by parseHeader.
        topic.setAppList(appItems);
    }

    @Override
    protected void parseHeader(JSONObject data) throws JSONException {
        super.parseHeader(data);
        // A new detail replaces the old one on every header, so any app list set earlier is
        // discarded.
        topic = new TopicDetail();

        if(data.has("Topic")) {
            // has() is true for an explicit JSON null, and then optJSONObject gives null, which is
            // passed on to parseTopic.
            JSONObject topicData = data.optJSONObject("Topic");
            TopicBean topicBean = ResponseParser.parseTopic(topicData);
            topic.setTopic(topicBean);
        }

        if(data.has("Tag")) {
            JSONObject tagData = data.optJSONObject("Tag");
            TagListModel tag = ResponseParser.parseTagItem(tagData);
            topic.setTag(tag);
        }
    }
}
