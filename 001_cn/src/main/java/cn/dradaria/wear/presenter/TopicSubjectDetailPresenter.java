/*
 * Loads a topic's apps grouped by category and shows them as a map of lists. hideLoading shows the
 * list loading state and requests the topic from AppStoreModel under
 * "tag_subject_detail_category". The two event-bus handlers on that tag then show the map or map
 * the failure to an empty, hidden or titled list. topicBean comes from the "topic_bean" parameter,
 * so params must be non-null.
 */
package cn.dradaria.wear.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.CategoryListView;

import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TopicSubjectDetailPresenter extends
        BasePresenter implements ShareActionView {
    private final CategoryListView            view;
    private TopicBean                topicBean;

    public TopicSubjectDetailPresenter(CategoryListView view, Bundle params) {
        topicBean = params.getParcelable("topic_bean");
        this.view = view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void share(Activity activity, View view) {
        // Rapid repeat taps are filtered first, but even a single tap leads to no further action
        // here.
        if (CommonUtils.isDoubleClick()) {
            return;
        }

    }

    @Override
    public void showAppMenu(Context activity, AppInfoBean appInfo, Hook hook) {
        ActivityAppDetailPresenter.startAppDetail(activity, appInfo, hook);
    }

    @Override
    public void hideLoading() {
        // The loading state is shown only when a view exists, but the request is sent either way,
        // so every call starts a new fetch.
        if (null != view) {
            view.showListLoading();
        }
        AppStoreModel.getInstance().requestTopic(topicBean, "tag_subject_detail_category");
    }

    @SuppressWarnings("unused")
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_subject_detail_category")
    void getDataResponse(
            LinkedHashMap<String, List<AppItem>> appItemLinkedHashMap) {
        // The view receives the grouped lists in the map's insertion order; a null result only
        // hides the loading state.
        if (null != appItemLinkedHashMap) {
            view.showListMap(appItemLinkedHashMap);
        } else {
            view.hideListLoading();
        }
    }

    @SuppressWarnings("unused")
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_subject_detail_category")
    public void getDataResponseException(AppException e) {
        // A type-1 failure caused by a missing connection shows the empty state, and a type-5
        // failure with code 0 only hides the loading state. Any other failure shows its
        // description as the list title.
        if (e.getType() == 1 && e.getCause() instanceof com.android.volley.NoConnectionError) {
            view.showListEmpty();
        } else if (e.getType() == 5
                && e.getCode() == 0) {
            view.hideListLoading();
        } else {
            view.showListTitle(e.getDescription());
        }
    }
}
