/*
 * A RecyclerView adapter that owns a list of items and forwards every holder callback to an
 * RvDelegateManager, which picks the delegate by the holder's view type. Items are appended with
 * addAll and removed with clear. Neither call notifies RecyclerView, so callers must call a notify
 * method afterwards. View types come from RecyclerView.Adapter's default getItemViewType, which
 * returns 0, so the delegate for type 0 handles every row unless a subclass overrides it.
 */
package cn.dradaria.wear.view.adapterdelegates.rv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link android.support.v7.widget.RecyclerView.Adapter} 的实现用{@link RvDelegateManager}代理
 */
public class RvAbsDelegateAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> items;
    private final RvDelegateManager<T> delegatesManager;


    public RvAbsDelegateAdapter() {
        this(new RvDelegateManager<T>());

    }

    /**
     * Rejects a null manager up front, so later callbacks cannot fail on it.
     */
    public RvAbsDelegateAdapter(RvDelegateManager<T> delegatesManager) {
        if (delegatesManager == null) {
            throw new NullPointerException(" Adapter Delegates Manager is NULL");
        }
        this.items = new ArrayList<>();
        this.delegatesManager = delegatesManager;
    }

    public RvAbsDelegateAdapter addDelegate(RvAbsDelegate<T> delegate) {
        delegatesManager.addDelegate(delegate);
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int i) {
        return items.get(i);
    }


    public void clear() {
        items.clear();
    }

    /**
     * A null list is ignored rather than clearing or throwing.
     */
    public void addAll(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Returns the live backing list, not a copy, and changes made through it also skip
     * notification.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is looked up by position, and position is passed on
        // unchanged. Null payloads become an empty list in the manager.
        delegatesManager.bindViewHolder(getItem(position), position, holder,
                null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        delegatesManager.bindViewHolder(getItem(position), position, holder,
                payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fails with NullPointerException inside the manager when no delegate exists for viewType.
        return delegatesManager.createViewHolder(parent, viewType);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegatesManager.onFailedToRecycle(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegatesManager.onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegatesManager.onViewDetached(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegatesManager.recycleViewHolder(holder);
    }
}
