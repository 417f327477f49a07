/*
 * Presents a category's app list. The model is the store helper's list for the bundle's "id",
 * pages are sized by the topic page size setting, and each loaded list is filtered and wrapped in
 * an app list source for the view.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class CategoryListPresenter extends AppListPresenter {

    public CategoryListPresenter(BaseListView<AppListSource> view, Bundle data) {
        super(view, data);
    }

    @Override
    protected int pageSize() {
        // Page size is the topic app page size setting, read on every call.
        return ModelDelegate.getInstance().getTopicSoftPageSize();
    }

    @Override
    protected AppListSource createAdapter(List<AppItem> items) {
        // The list passes through CommonUtils.selectItems with Integer.MAX_VALUE as its limit
        // before the parent builds the source.
        items = CommonUtils.selectItems(items, Integer.MAX_VALUE);
        return super.createAdapter(items);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle data) {
        int mTypeId;
        // Bundle.getInt yields 0 when "id" is absent, so a missing id requests the list for type
        // 0.
        mTypeId = data.getInt("id");
        return AppStoreModel.getInstance().getHelper().installAgainList(mTypeId);
    }

    @Override
    protected Object toViewData(List list) {
        // The raw list from the base class is passed on as a List of AppItem through an unchecked
        // conversion.
        return createAdapter(list);
    }
}
