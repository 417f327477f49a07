/*
 * Base RecyclerView adapter that keeps its rows in a public list. View creation and binding are
 * handed to two abstract hooks that subclasses implement, and setItems replaces the rows and
 * refreshes them all at once.
 */
package cn.dradaria.fitapp.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBindingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    public List<T> items;
    public Context context;

    public BaseBindingAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Copies the given elements into the adapter's own list instead of keeping the caller's list,
     * so later edits to that list are not seen until setItems runs again; a null argument makes
     * addAll throw NullPointerException.
     */
    public void setItems(List<T> clp) {
        if (items == null) {
            return;
        }
        items.clear();
        items.addAll(clp);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int position);
}
