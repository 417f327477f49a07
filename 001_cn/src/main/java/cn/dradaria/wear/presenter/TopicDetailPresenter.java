/*
 * Shows the app list of one topic. createModel wraps the "topic_bean" parameter in a TopicModel
 * marked with topicIsDetail = 1. The activity-result and bind callbacks required by
 * ActivityResultView do no work beyond the double-click check.
 */
package cn.dradaria.wear.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.contract.ActivityResultView;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.BaseListView;

public class TopicDetailPresenter extends AppListPresenter implements
        ActivityResultView {

    private TopicBean topicBean;

    public TopicDetailPresenter(BaseListView<AppListSource> view,
            Bundle params) {
        super(view, params);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        // params must be non-null here; otherwise reading "topic_bean" throws before any model
        // exists. The bean is also kept in topicBean.
        topicBean = params.getParcelable("topic_bean");
        TopicModel topicModel = new TopicModel(topicBean);
        topicModel.appendProperty("topicIsDetail", 1);
        topicModel.requestLayout();
        return topicModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void bindActivityView(Activity activity, View view) {
        // Rapid repeat taps are filtered first, but even a single tap leads to no further action
        // here.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
    }

}
