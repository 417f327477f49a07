/*
 * Shows a paged list of news topics. createTopicModel returns null here, so while dataSource is
 * null, hideLoading asks AppStoreModel for the first page of news topics instead of hiding
 * anything. The event-bus handlers then either install the returned TopicModel as the data source
 * and load its first page, or report the error to the view.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.viewinterface.BaseListView;

import org.simple.eventbus.Subscriber;

public class TopicByTypePresenter extends AppListPresenter {

    public TopicByTypePresenter(BaseListView<AppListSource> view,
            Bundle params) {
        super(view, params);

    }

    private void requestTopicList() {
        // The loading view is shown before the request, and the handlers below replace it with
        // data or an error.
        view.showLoading();
        AppStoreModel.getInstance().requestTopicByTypePaged(TopicType.NEWS,
                "request_get_topic_by_type_news" + toString(), 1);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        return createTopicModel(params);
    }

    protected PagedModel<AppItem> createTopicModel(Bundle params) {
        return null;
    }

    @Override
    public void hideLoading() {
        if (null == dataSource) {
            requestTopicList();
        } else {
            super.hideLoading();
        }
    }

    @Subscriber(tag = "request_get_topic_by_type_news", singlePost = true)
    public void getTpoicByType(TopicModel topic) {
        // The model becomes dataSource and is observed before loadData, so the first page's
        // notification reaches this presenter. A null topic shows an error with no message.
        if (topic != null) {
            dataSource = topic;
            dataSource.addObserver(this);
            dataSource.loadData(pageSize());
        } else {
            view.showError("");
        }
    }

    @Subscriber(tag = "request_get_topic_by_type_news", singlePost = true)
    public void getTpoicByType(AppException e) {
        // A type-1 failure caused by a missing connection only hides the loading view; any other
        // failure shows its message.
        hasError = true;
        if (e.getType() == 1 && e.getCause() instanceof com.android.volley.NoConnectionError) {
            view.hideLoading();
        } else {
            view.showError(e.getMessage());
        }
    }
}
