/*
 * Drains a list of AppItem front to back and can refill it to its starting contents. items is the
 * caller's list, so poll and reset change it in place.
 */
package cn.dradaria.wear.adapter;

import cn.dradaria.wear.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class ResettableAppQueue implements AppQueue {

    private List<AppItem> originalItems;

    protected List<AppItem> items;

    public ResettableAppQueue(List<AppItem> items) {
        this.items = items;
        // The snapshot is taken into a separate list, so reset still works after poll has emptied
        // items. A null argument fails here in addAll.
        originalItems = new ArrayList<AppItem>();
        originalItems.addAll(items);
    }

    @Override
    public int getSize() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public void reset() {
        items.clear();
        items.addAll(originalItems);
    }

    @Override
    public AppItem poll() {
        // An empty queue yields null rather than throwing.
        if (items.size() == 0)
            return null;
        else {
            AppItem item = items.get(0);
            items.remove(item);
            return item;
        }
    }

}
