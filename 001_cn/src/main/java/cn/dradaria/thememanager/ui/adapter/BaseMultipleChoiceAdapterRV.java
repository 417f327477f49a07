/*
 * A base RecyclerView adapter for lists that can switch into multi-select mode. The selection is
 * kept in an ArrayMap whose keys are chosen by the subclass, while select-all, toggling and the
 * selectable rules are left to subclasses. Switching mode or clearing the selection rebinds every
 * row.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Class description: a virtual adapter which provides the base logic of adapter for item multi
 * choice.
 */

public abstract class BaseMultipleChoiceAdapterRV<T> extends RecyclerView.Adapter {

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Selected items by key; subclasses add and remove entries, and getSelectedItems returns this
     * same map.
     */
    protected ArrayMap<Object, T> selectedItems;
    protected boolean multiMode;

    public BaseMultipleChoiceAdapterRV(Context context) {
        selectedItems = new ArrayMap<Object, T>();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }
    public abstract void selectAll();

    public abstract void toggleItem(int position);

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        // Rebinds all rows so they switch between the normal and the selection layout.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public abstract boolean canSelect(int position);

    public abstract boolean isAllSelected();

    public abstract boolean isItemCheckable(int position);

    public abstract int getSelectableCount();

    public boolean isSelectionEmpty() {
        return selectedItems.isEmpty();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public ArrayMap<Object, T> getSelectedItems() {
        return selectedItems;
    }

    /**
     * These defaults describe an empty list with no views; subclasses override them.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

}
