package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.CategoryNode;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.viewinterface.BaseListView;

/**
 * Apps of one category (the category browser, list type 1): "category_bean" of the arguments.
 */
public class ActivityAppListPresenter extends AppListPresenter {

    public ActivityAppListPresenter(BaseListView<AppListSource> view, Bundle params) {
        super(view, params);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        CategoryBean category = params.getParcelable("category_bean");
        return new CategoryNode(category);
    }
}
