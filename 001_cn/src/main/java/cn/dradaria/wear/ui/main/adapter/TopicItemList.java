/*
 * Builds the flat row list for up to two topic models: the main topic first, then the background
 * one. A model is skipped if it is null, has no topic, has a null or empty app list, or is neither
 * an app topic nor an appointment topic. Layout types 1 and 2 add only the model, since its row
 * draws its own nested list. Any other type adds the model followed by each app as a separate row.
 */
package cn.dradaria.wear.ui.main.adapter;

import cn.dradaria.wear.adapter.AppListHolder;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class TopicItemList implements AppListHolder {

    private List<Object> items = new ArrayList<>();

    public TopicItemList(TopicModel topic, TopicModel bg) {
        // The call order fixes the row order: the main topic's entries always come before the
        // background topic's.
        appendTopicItems(topic, items);
        appendTopicItems(bg, items);
    }

    private void appendTopicItems(TopicModel topicModel, List<Object> items) {
        if (topicModel == null) {
            return;
        }
        TopicBean topic = topicModel.getTopic();
        if (topic == null) {
            return;
        }
        List appItems = topicModel.getList();
        if (appItems == null || appItems.isEmpty()) {
            return;
        }
        int uiType = topic.getUiType();
        boolean hasNotify = topic.isAppTopic() || topic.isAppointTopic();
        if (!hasNotify) {
            return;
        }
        switch (uiType) {
            case 1: // horizontal list
            case 2: // grid
                items.add(topicModel);
                break;
            // For example, a uiType 3 topic with 5 apps adds 6 entries: the model, then the 5 apps
            // in list order.
            default:
                items.add(topicModel);
                items.addAll(appItems);
                break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public List<Object> getItems() {
        // Returns the backing list itself, so changes made by a caller change this holder's rows
        // and count.
        return items;
    }
}
