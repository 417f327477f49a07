/*
 * List presenter that shows ranked apps from a RankModel chosen by the category type and rank in
 * its arguments. Models are cached per type and rank, so switching back reuses the same model.
 * createModel detaches this presenter from every cached model before observing the selected one,
 * which becomes the inherited dataSource. Items reach the view through a NameAppListSource.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.adapter.NameAppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.RankModel;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TopicPagedPresenter extends AppListPresenter {

    /**
     * Keyed by buildKey, so each type and rank pair has at most one model.
     */
    private Map<String, RankModel> rankModels = new HashMap<String, RankModel>();

    public TopicPagedPresenter(BaseListView<AppListSource> appListView,
                               Bundle args) {
        super(appListView, args);
        NeoStoreLog.debugWithTag("corwin",
                "RankAppListPresenter() appListView:" + appListView,
                new Object[0]);
    }

    /**
     * Callers pass (type, rank), which buildKey turns into "type-rank".
     */
    private void putRankModel(int type, int appType, RankModel model) {
        if (rankModels != null) {
            rankModels.put(buildKey(type, appType), model);
        }
    }

    /**
     * Example: type 2 and rank 1 give "2-1"; getRankModel and putRankModel pass the same order, so
     * lookups and stores match.
     */
    private String buildKey(int appType, int type) {
        return appType + "-" + type;
    }

    private RankModel getRankModel(int type, int rank) {
        // The hook runs on every lookup, cached or not; onModelChanged runs only when a new model
        // is created.
        onRankSelected(type, rank);
        if (null == rankModels) {
            rankModels = new HashMap<String, RankModel>();
        }

        RankModel model = rankModels.get(buildKey(type, rank));
        if (null == model) {
            model = createRankModel(AppType.valueOf(type), rank);
            onModelChanged(model);
            putRankModel(type, rank, model);
        }
        return model;
    }

    /**
     * Leaves this presenter observing no cached model, so only the one attached next in
     * createModel sends updates.
     */
    private void removeObservers() {
        NeoStoreLog.debug("corwin, deleteObservers");
        if (null == rankModels) {
            return;
        }
        if (rankModels instanceof Map) {
            Set<Entry<String, RankModel>> entries = rankModels.entrySet();
            for (Entry<String, RankModel> entry : entries) {
                RankModel model = entry.getValue();
                model.deleteObserver(this);
            }
        }
    }

    @Override
    public AppListSource createAdapter(List<AppItem> list) {
        return new NameAppListSource(list);
    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle args) {
        if (args != null) {
            AppType type = (AppType) args
                    .getSerializable("categoryType");
            int rank = args.getInt("rankType");
            NeoStoreLog
                    .infoWithTag(
                            "RankAppListPresenter",
                            "createModel("
                                    + type.getType()
                                    + ", " + rank + ")",
                            new Object[0]);

            // Detaching first stops updates from a model selected earlier.
            removeObservers();

            dataSource = getRankModel(type.getType(), rank);
            if (null != dataSource) {
                dataSource.addObserver(this);
            }
            return dataSource;
        }
        // Without arguments, a model for type 2 and rank 1 is returned and no observer is added.
        return getRankModel(2, 1);
    }

    protected RankModel createRankModel(AppType type, int rank) {
        return new RankModel(type, rank);
    }

    protected void onRankSelected(int type, int rank) {
    }

    public void onModelChanged(RankModel model) {
    }

    @Override
    public Object toViewData(List list) {
        // Wraps the list in a new adapter on each call.
        return createAdapter(list);
    }
}
