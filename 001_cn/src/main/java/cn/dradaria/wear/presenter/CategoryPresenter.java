/*
 * Gives the app-list presenter a category model built from the category bean carried in the
 * screen's extras.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.CategoryNode;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.viewinterface.BaseListView;

public class CategoryPresenter extends AppListPresenter {
    public CategoryPresenter(BaseListView<AppListSource> view, Bundle extras){
        super(view, extras);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle extras) {
        // Without extras no model is built, and null goes back to the superclass.
        if (extras != null) {
            CategoryBean categoryBean = extras.getParcelable("category_bean");
            return new CategoryNode(categoryBean);
        }
        return null;
    }
}
