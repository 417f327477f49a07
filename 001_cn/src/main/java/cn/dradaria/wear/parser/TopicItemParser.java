/*
 * Parses a topic with ResponseParser.parseTopic and wraps it in a TopicModel as the result. A null
 * object leaves the result null.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicItemParser extends BaseParser {

    private TopicModel topicItem;

    @Override
    public Object getResult() {
        return topicItem;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        if(data != null) {
            TopicBean topic = ResponseParser.parseTopic(data);
            topicItem = new TopicModel(topic);
        }
    }
}
