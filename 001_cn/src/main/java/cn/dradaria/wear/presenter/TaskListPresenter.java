package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.LabelModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.viewinterface.BaseListView;

/**
 * Apps of one label (LabelAppListActivity, list type 8): "label_id" and "label_name" of the
 * arguments.
 */
public class TaskListPresenter extends AppListPresenter {

    public TaskListPresenter(BaseListView<AppListSource> view, Bundle params) {
        super(view, params);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        return new LabelModel(params.getInt("label_id"), params.getString("label_name"));
    }
}
