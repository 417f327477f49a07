/*
 * Shows apps related to one item as a grid. The model comes from AppStoreModel's helper keyed by
 * the integer "id" parameter. toViewData turns each loaded list straight into an adapter.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class TopicGridPresenter extends AppListPresenter {
    public TopicGridPresenter(BaseListView<AppListSource> view,
            Bundle params) {
        super(view, params);
    }

    @Override
    protected AppListSource createAdapter(List<AppItem> data) {
        // Items pass through CommonUtils.selectItems with Integer.MAX_VALUE before the base
        // adapter is built.
        return super.createAdapter(CommonUtils.selectItems(data,
                Integer.MAX_VALUE));
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        // Bundle.getInt returns 0 when "id" is absent, so a missing id asks for the related list
        // of id 0.
        return AppStoreModel.getInstance().getHelper()
                .relevantAppList(params.getInt("id"));
    }

    @Override
    protected Object toViewData(List data) {
        return createAdapter(data);
    }
}
