/*
 * Provides a list adapter whose rows come from an ItemSource and whose selection is a set of item
 * objects rather than positions. Count and items are read from the source on demand, so the
 * adapter is empty until setDataSource is called. Selection changes through addSelectedItem,
 * removeSelectedItem and clearSelection, and getSelectedItems returns the live set.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.ui.adapter2.ItemSource;

import java.util.HashSet;
import java.util.Set;

public class SelectableAdapter extends CallbackAdapter {

    /**
     * A HashSet, so adding an item twice keeps one entry, and lookups rely on the items' equals
     * and hashCode.
     */
    protected Set<Object>                               selectedItems = new HashSet<Object>();
    protected LayoutInflater                            inflater;
    protected Context                                   context;
    protected boolean                                   selectable;
    protected ItemSource                                dataSource;

    public SelectableAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public Set<Object> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        if (dataSource != null) {
            return dataSource.getCount();
        }
        return 0;
    }

    /**
     * Refreshes the list at once so views reflect the new source; passing null makes it show
     * nothing.
     */
    public void setDataSource(ItemSource dataSource) {
        this.dataSource = dataSource;
        this.notifyDataSetChanged();
    }

    public void addSelectedItem(Object item) {
        selectedItems.add(item);
    }

    public void setActionMode(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable(int position) {
        return false;
    }

    public int getSelectableCount() {
        return 0;
    }

    public int getSelectionMode() {
        return 0;
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    @Override
    public Object getItem(int position) {
        if (dataSource != null) {
            return dataSource.getItem(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public ItemSource getDataList() {
        return dataSource;
    }

    public void removeSelectedItem(Object o) {
        selectedItems.remove(o);
    }

}
