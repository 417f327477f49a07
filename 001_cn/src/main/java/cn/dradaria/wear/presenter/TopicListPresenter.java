/*
 * Lists topics ten per page from AppStoreModel.newTopicPager. toViewData passes each loaded list
 * through filterTopics before the view gets it, and openTopic hands a chosen topic to
 * CommonRouteActivityUtils. The constructor passes null params to the base class.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class TopicListPresenter extends PagedListPresenter
        implements TopicView {

    public TopicListPresenter(BaseListView<List<TopicModel>> view) {
        super(view, null);
    }

    @Override
    protected int pageSize() {
        return 10;
    }

    @Override
    protected ListDataSource<TopicModel> createModel(Bundle params) {
        return AppStoreModel.getInstance().newTopicPager();
    }

    @Override
    protected Object toViewData(List data) {
        return filterTopics(data);
    }

    /**
     * Returns the list unchanged, so every loaded topic is shown; as a protected method,
     * subclasses can override it to drop topics.
     */
    protected List<TopicModel> filterTopics(List<TopicModel> data) {
        return data;
    }

    @Override
    public void openTopic(Context activity, TopicBean topicBean) {
        CommonRouteActivityUtils.openTopic(activity, topicBean);
    }

}
