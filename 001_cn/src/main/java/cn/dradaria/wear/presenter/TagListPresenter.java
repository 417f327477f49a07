/*
 * Supplies the app list presenter with a TagListModel for one tag, taken from the label_id and
 * label_name arguments.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.TagListModel;
import cn.dradaria.wear.viewinterface.BaseListView;

public class TagListPresenter extends AppListPresenter {
    public TagListPresenter(BaseListView<AppListSource> view, Bundle args) {
        super(view, args);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle args) {
        // Missing arguments give a label id of 0 and a null name.
        int labelId = args.getInt("label_id");
        String lableName = args.getString("label_name");
        return new TagListModel(labelId, lableName);
    }
}
