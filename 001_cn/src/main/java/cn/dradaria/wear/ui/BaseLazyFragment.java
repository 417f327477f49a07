/*
 * Holds off a fragment's data load until it is visible to the user and its views exist. On such a
 * pass it calls the loadAllData hook while nothing is marked loaded, and the refreshData hook
 * after that. lazyLoadPending records that a load is owed once views exist.
 */
package cn.dradaria.wear.ui;

import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.presenter.LifecycleObserver;
import cn.dradaria.wear.utils.NeoStoreLog;

public class BaseLazyFragment <T extends LifecycleObserver> extends BaseFragment<T> {
     protected boolean lazyLoadPending = false;
    /**
     * Only read here; until a subclass sets it to true, every visible pass with views calls
     * loadAllData rather than refreshData.
     */
    protected boolean dataLoaded = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        NeoStoreLog.debugWithTag(tag,"  setUserVisibleHint "+isVisibleToUser);
        if (hasChildViews() && getUserVisibleHint()) {
            if (!dataLoaded) {
                NeoStoreLog.debugWithTag(tag," loadAllData");
                loadAllData();
            } else {
                NeoStoreLog.debugWithTag(tag," refreshData");
                refreshData();
            }
        }

        // Visible before the views exist: remember to load once they are created
        if (getUserVisibleHint() && !hasChildViews()) {
            lazyLoadPending = true;
        } else {
            lazyLoadPending = false;
        }
    }

    public void loadAllData() {

    }

    protected void refreshData() {

    }
}
