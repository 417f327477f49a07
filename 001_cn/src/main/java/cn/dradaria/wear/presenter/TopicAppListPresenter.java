/*
 * Builds the list model for a topic's app list from the "topic_bean" and "hook" entries of the
 * screen's parameters. The hook's type and name decide which display properties are appended to
 * the TopicModel before requestLayout is called and the model is returned. With null params no
 * model is created and null is returned.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.BaseListView;

public class TopicAppListPresenter extends AppListPresenter {
    public TopicAppListPresenter(BaseListView<AppListSource> view,
            Bundle params) {
        super(view, params);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        if (null != params) {
            TopicBean topicBean = params
                    .getParcelable("topic_bean");
            TopicModel topicModel = new TopicModel(topicBean);
            Hook hook = params.getParcelable("hook");
            NeoStoreLog.debug("TopicAppListPresenter:mHook:" + hook);
            // topicIsDetail = 1 is appended when there is no hook, when the hook type is
            // "isHeadGrid4CategoryTopic", or when the hook's name is not empty. Only a hook of
            // another type with an empty name skips it.
            if (hook != null) {
                if (TextUtils.equals(hook.getType(),
                        "isHeadGrid4CategoryTopic")) {
                    topicModel.appendProperty(
                            "topicIsDetail",
                            1);
                    topicModel.appendProperty("", 1);
                } else {
                    if (!TextUtils.equals(hook.getName(),
                            "")) {
                        topicModel.appendProperty("topicIsDetail",
                                1);
                        topicModel.appendProperty(
                                "",
                                0);

                    } else {
                        topicModel.appendProperty(
                                "",
                                "");
                        topicModel.appendProperty(
                                "",
                                1);
                    }
                }
            } else {
                topicModel
                        .appendProperty("topicIsDetail",
                                1);
            }
            // Called after all properties are appended, so the layout request sees the final set.
            topicModel.requestLayout();
            return topicModel;
        }
        return null;
    }

}
