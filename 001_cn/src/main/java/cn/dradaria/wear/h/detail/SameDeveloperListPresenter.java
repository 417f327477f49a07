/*
 * A list presenter whose data source is the same-developer app list; all other behaviour comes
 * from AppListPresenter.
 */
package cn.dradaria.wear.h.detail;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.presenter.AppListPresenter;
import cn.dradaria.wear.viewinterface.BaseListView;

public class SameDeveloperListPresenter extends AppListPresenter {


    public SameDeveloperListPresenter(BaseListView<AppListSource> listView, Bundle args) {
        super(listView, args);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle arguments) {
        // Both ids come from the arguments bundle, and Bundle.getInt gives 0 for a missing key, so
        // a missing appId or id queries with 0.
        return AppStoreModel.getInstance().getHelper().sameDeveloperList(arguments.getInt("appId"), arguments.getInt("id"));
    }
}
