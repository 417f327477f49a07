package cn.dradaria.wear.data;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.TagListModel;

import java.io.Serializable;
import java.util.List;

public class TopicDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AppItem> appList;
    private TagListModel tag;
    private TopicBean topic;

    public List<AppItem> getItems() {
        return appList;
    }

    public TagListModel getTagList() {
        return tag;
    }

    public TopicBean getTopic() {
        return topic;
    }

    public void setAppList(List<AppItem> appList) {
        this.appList = appList;
    }

    public void setTag(TagListModel tag) {
        this.tag = tag;
    }

    public void setTopic(TopicBean topic) {
        this.topic = topic;
    }

}
