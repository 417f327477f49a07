/*
 * Lifecycle-aware lookup of store app items, either by name or by position.
 */
package cn.dradaria.wear.ui.main;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface StoreItemLookup extends LifecycleObserver {
    public AppItem getItemByName(String name);

    public AppItem getItemAt(int itemIndex);
}
