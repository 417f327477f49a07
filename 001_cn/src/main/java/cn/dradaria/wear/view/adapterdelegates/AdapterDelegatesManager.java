package cn.dradaria.wear.view.adapterdelegates;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an adapter's delegates in the order they were added. An item's view type is the index of
 * the first delegate that takes it (-1 when none does), so the types run from 0 to
 * getDelegateCount() - 1.
 */
public class AdapterDelegatesManager<T, D extends AdapterDelegate<T>> {
    private final List<D> delegates = new ArrayList<>();

    public AdapterDelegatesManager<T, D> addDelegate(D delegate) {
        delegates.add(delegate);
        return this;
    }

    public int getDelegateCount() {
        return delegates.size();
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        return -1;
    }

    public D getDelegateForViewType(int viewType) {
        return viewType >= 0 && viewType < delegates.size() ? delegates.get(viewType) : null;
    }
}
