/*
 * Shows the user-recommended app list, ten apps per page, from AppStoreModel's helper. It also
 * loads recommendation labels when state is restored. The labels arrive through an ApiCallback:
 * valid ones are copied into labelMap and shown as a map, and anything else is shown as a tab
 * message. The view passed in serves both as the list view and, after a cast, as the AppDetailView
 * for the labels.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.contract.StateView;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.AppDetailView;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;

/**
 * Presenter：用户推荐
 */
public class UserRecommendPresenter extends AppListPresenter implements
        StateView {

    /**
     * Only String-keyed entries whose value is a List are kept, and the map is cleared before each
     * successful reply is copied in.
     */
    private Map<String, List<String>> labelMap = new HashMap<String, List<String>>();

    private AppDetailView detailView;

    public UserRecommendPresenter(BaseListView<AppListSource> view,
            Bundle params) {
        super(view, params);
        NeoStoreLog.debugFormat("UserRecommendPresenter", params);
        // The cast requires the list view to also implement AppDetailView; any other view throws
        // ClassCastException here, during construction.
        detailView = (AppDetailView) view;

    }

    @Override
    protected int pageSize() {
        return 10;
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        return AppStoreModel.getInstance().getHelper()
                .userRecommendList();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // savedInstanceState is not read. Every call sends a new label request, and the reply
        // updates detailView asynchronously.
        RequestProxy.getInstance().requestUserRecommendLabels(new ApiCallback() {

            @Override
            public void onSuccess(Object data, String code) {
                // A null reply or one that is not a Map shows an empty tab message, and labelMap
                // keeps its previous contents.
                if (null == data) {
                    detailView.showDetailTab("");
                    return;
                } else if (!(data instanceof Map)) {
                    detailView.showDetailTab("");
                    return;
                } else {
                    Map dataMap = (Map) data;
                    @SuppressWarnings("rawtypes")
                    Iterator it = dataMap.entrySet().iterator();
                    labelMap.clear();
                    while (it.hasNext()) {
                        @SuppressWarnings("rawtypes")
                        Map.Entry entry = (Map.Entry) it.next();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        // Entries of any other shape are skipped without error. For example, a
                        // reply of {"game": [..], 7: [..], "tool": "x"} leaves only "game" in
                        // labelMap.
                        if ((key instanceof String) &&
                                (value instanceof List)) {
                            labelMap.put((String) key, (List) value);
                        }
                    }
                    detailView.showDetailMap(labelMap);


                }
            }

            @Override
            public void onError(AppException e, String code) {
                NeoStoreLog.debugWithTag("tester",
                        "UserRecommendPresenter.loadUserLabels.onError:" + e +
                                ", " + code);
                // On failure the exception's message goes to the tab, and labelMap is left
                // unchanged.
                detailView.showDetailTab(e.getMessage());
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "request_get_user_recommend_labels")
    public void getAppExceptionRecommendLabels(AppException e) {
    }

    @Override
    public void refresh(String refreshToastTag) {
        // Only delegates to AppListPresenter.refresh; recommendation labels are not reloaded here.
        super.refresh(refreshToastTag);
    }
}
