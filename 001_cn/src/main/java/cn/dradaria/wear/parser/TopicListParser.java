/*
 * Turns a JSON array of topics into a PagedModel of TopicModel, parsing every element with
 * ResponseParser.parseTopic. The inherited total is used as the count.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopicListParser extends ListParser {

    private PagedModel<TopicModel> topics;

    @Override
    public Object getResult() {
        return topics;
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        if(data != null) {
            topics = new PagedModel<TopicModel>();
            List<TopicModel> list = new ArrayList<TopicModel>();
            for (int i = 0, count = data.length(); i < count; ++i) {
                TopicBean bean = ResponseParser.parseTopic(data.optJSONObject(i));
                // Topics that parse to null are skipped, so the list can be shorter than the array
                // while the total count stays the same.
                if (bean != null) {
                    // Declared as a raw TopicModel but created with AppItem as its type argument.
                    TopicModel model = new TopicModel<AppItem>(bean);
                    list.add(model);
                }
            }
            // total comes from the parent class, not from the size of the list.
            topics.setTotalCount(total);
            topics.setList(list);
        }
    }

}
