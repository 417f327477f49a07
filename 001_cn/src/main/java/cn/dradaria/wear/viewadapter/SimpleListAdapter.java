/*
 * Keeps a growable item list for subclasses that only supply getView. clearItems and addItems do
 * not call notifyDataSetChanged, so callers must do so after changing the items. addItems ignores
 * a null list.
 */
package cn.dradaria.wear.viewadapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<T>();

    public void clearItems() {
        items.clear();
    }

    public void addItems(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
