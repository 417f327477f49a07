/*
 * Loads two app lists for one group id, a re-install list and a relevant-app list, and turns them
 * into at most two adapters for an InstallView. load announces the start, then both models are
 * created, observed and asked for one page each. Each model's notification builds its own adapter
 * and redraws the view through refreshView. The two adapters and their has-more flags are the
 * shared state, and each notification fills in only its own half, so the view can be redrawn once
 * per model.
 */
package cn.dradaria.wear.h.detail;

import cn.dradaria.wear.adapter.DefaultAppListSource;
import cn.dradaria.wear.contract.app.AppMarkerExt;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.GroupModel;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.InstallView;

import java.util.List;
import java.util.Observable;

public class AppGroupPresenter extends BasePresenter implements AppMarkerExt {
    private GroupModel primaryModel, secondaryModel;
    private final int groupId;
    private final String groupTitle;
    private InstallView view;
    private DefaultAppListSource secondaryAdapter, primaryAdapter;
    private boolean secondaryHasMore = false;
    private boolean primaryHasMore = false;

    public AppGroupPresenter(InstallView view, int id, String title) {
        this.view = view;
        groupId = id;
        groupTitle = title;
    }

    private void loadModels(int groupId) {
        // The presenter is registered as observer before loadData, so any notification raised
        // while loading still reaches update; both models get the same page size from
        // ModelDelegate.
        secondaryModel = AppStoreModel.getInstance().getHelper().installAgainList(groupId);
        secondaryModel.addObserver(this);
        secondaryModel.loadData(ModelDelegate.getInstance().getTopicSoftPageSize());
        primaryModel = AppStoreModel.getInstance().getHelper().relevantAppList(groupId);
        primaryModel.addObserver(this);
        primaryModel.loadData(ModelDelegate.getInstance().getTopicSoftPageSize());
    }

    private void refreshView() {
        // showInstallDone is used only when neither list produced items; if either adapter exists,
        // the view gets showInstallFailed and then showInstallState with both adapters, one of
        // which may still be null.
        if (primaryAdapter == null && secondaryAdapter == null) {
            view.showInstallDone();
            return;
        }
        view.showInstallFailed();
        view.showInstallState(secondaryAdapter, groupTitle, primaryAdapter, primaryHasMore, secondaryHasMore, groupId);
    }

    public void load() {
        view.showInstallStart();
        loadModels(groupId);
    }

    @Override public void onDetach() {
        super.onDetach();
        // The null checks cover a detach before load, when neither model has been created yet.
        if (primaryModel != null) {
            primaryModel.deleteObserver(this);
        }
        if (secondaryModel != null) {
            secondaryModel.deleteObserver(this);
        }
    }

    @Override public void update(Observable o, Object arg) {
        super.update(o, arg);
        // A notification is matched to a model by comparing the Observable with that model's base
        // list, so update relies on load having created both models first.
        if (o.equals(primaryModel.getBaseList())) {
            List<AppItem> list = primaryModel.getList();
            if (list != null && !list.isEmpty()) {
                // The relevant list uses a limit of 8, and the flag becomes true only when the
                // full list is longer: 10 items sets it, exactly 8 leaves it false. Neither flag
                // is ever set back to false.
                List<AppItem> selected = CommonUtils.selectItems(list, 8);
                if (list.size() > 8) {
                    primaryHasMore = true;
                }
                primaryAdapter = new DefaultAppListSource(selected);
            }
            // This runs even for a null or empty list, so an empty answer still reaches the view,
            // as showInstallDone if the other list has no adapter either.
            refreshView();
        }
        if (o.equals(secondaryModel.getBaseList())) {
            List<AppItem> list = secondaryModel.getList();
            if (list != null && !list.isEmpty()) {
                // Same pattern with a limit of 6: 7 items sets secondaryHasMore, and 6 or fewer
                // leave it false.
                List<AppItem> selected = CommonUtils.selectItems(list, 6);
                if (list.size() > 6) {
                    secondaryHasMore = true;
                }
                secondaryAdapter = new DefaultAppListSource(selected);
            }
            refreshView();
        }
    }
}
