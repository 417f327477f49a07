/*
 * Builds an app detail item in the constructor from the bundle's "app_detail" parcelable. It tags
 * the item with its stat properties and page markers, lays it out, and hands a detail source to
 * the view.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.DefaultAppDetailSource;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.viewinterface.ItemActionView;

public class AppDetailPresenter extends BasePresenter {

    private AppItem model;

    public AppDetailPresenter(ItemActionView view, Bundle data) {
        // When the key is missing or the parcelable is null, nothing is shown and model stays
        // null.
        if (data.containsKey("app_detail")) {
            AppInfoBean bean = data.getParcelable("app_detail");
            if (bean != null) {
                model = new AppItem(bean);
                model.appendProperty(model.getAppInfo().getStatProperties());
                model.appendProperty("pageType", "AppDetail");
                model.appendProperty("gameIsDetail", 1);
                model.requestLayout();
                DefaultAppDetailSource source = new DefaultAppDetailSource(model);
                view.showItemAction(source);
            }
        }
    }
}
