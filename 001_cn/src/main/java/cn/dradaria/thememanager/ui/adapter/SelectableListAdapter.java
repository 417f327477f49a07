/*
 * Keeps a list of items plus a selection map from position to the item at that position, which
 * subclasses read when drawing rows. toggleSelection and selectAll change the map and refresh the
 * list. setItems does not clear the map, so positions selected before a new list is set stay in
 * it.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SelectableListAdapter<T> extends BaseAdapter {

    protected Context               context;
    protected LayoutInflater        inflater;
    private List<T> items;
    private ArrayMap<Integer, T>   selectedItems = new ArrayMap<Integer, T>();


    public List<T> getItems(){
        return items;
    }

    public SelectableListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }
    
    public void toggleSelection(int position) {
        // The int position is boxed to an Integer key, so remove deletes by key, not by index.
        if(selectedItems.containsKey(position)) {
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, items.get(position));
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    
    /**
     * Toggles all: when every position is selected it deselects them all, otherwise it adds the
     * missing ones; with 3 items and 2 selected it selects the third, and with 3 of 3 it clears
     * them.
     */
    public void selectAll() {
        if (items != null) {
            if(selectedItems.size() == items.size()) {
                for(int i=0;i<items.size();i++) {
                    if(selectedItems.containsKey(i)) {
                        selectedItems.remove(i);
                    }
                }
            } else {
                for(int i=0;i<items.size();i++) {
                    if(!selectedItems.containsKey(i)) {
                        selectedItems.put(i, items.get(i));
                    }
                }
            }    
            notifyDataSetChanged();
        }
    }
    
    /**
     * Compares sizes only, so it relies on the map holding positions within the current list.
     */
    public boolean isAllSelected() {
        if (items != null && selectedItems.size() == items.size()) {
             return true;   
        }
        return false;
    }

    public ArrayMap<Integer, T> getSelectedItemMap() {
        return selectedItems;
    }
    
    public boolean isSelectionEmpty() {
        return selectedItems.isEmpty();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
