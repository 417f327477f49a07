/*
 * A ListView adapter that hands each row to one of several registered delegates chosen by view
 * type, built on SimpleListAdapter, which supplies getItem. getItemViewType asks the delegates
 * manager which delegate claims the item, getViewTypeCount reports the number of delegates, and
 * getView passes the row to the delegate registered for that type. With no delegates it falls back
 * to the base adapter's view types and returns convertView unchanged.
 */
package cn.dradaria.wear.view.adapterdelegates.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.view.adapterdelegates.AdapterDelegatesManager;
import cn.dradaria.wear.viewadapter.SimpleListAdapter;

/**
 * 支持多个{@link ViewAdapterDelegate }的Adapter
 */
public class DelegateAdapter<T> extends SimpleListAdapter<T> {

    protected final Context context;
    protected final AdapterDelegatesManager<T, ViewAdapterDelegate<T>> delegatesManager;

    public DelegateAdapter(Context context) {
        this.context = context;
        delegatesManager = new AdapterDelegatesManager<T, ViewAdapterDelegate<T>>();
    }

    public DelegateAdapter addDelegate(ViewAdapterDelegate<T> delegate) {
        delegatesManager.addDelegate(delegate);
        return this;
    }

    public boolean hasDelegates() {
        return delegatesManager.getDelegateCount() > 0;
    }

    @Override
    public int getItemViewType(int position) {
        return hasDelegates() ? delegatesManager.getItemViewType(getItem(position), position) : super
                .getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (hasDelegates()) {
            ViewAdapterDelegate<T> d = delegatesManager.getDelegateForViewType(viewType);
            if (d != null) {
                return d.getItemView(getItem(position), position, convertView, parent);
            } else {
                return convertView;
            }
        } else {
            return convertView;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView reads this count when the adapter is set, so every delegate should be added
        // before setAdapter for the types to line up.
        return hasDelegates() ? delegatesManager.getDelegateCount() : super.getViewTypeCount();
    }
}
