/*
 * Adds the RecyclerView callbacks to the generic delegate manager: each method looks up the
 * RvAbsDelegate registered for a view type and forwards the call to it. Creation uses the viewType
 * argument. Binding, recycling, attach, detach and failed-recycle use holder.getItemViewType(), so
 * a holder goes back to the delegate that created it. A lookup that finds no delegate throws
 * NullPointerException naming the type instead of skipping the row.
 */
package cn.dradaria.wear.view.adapterdelegates.rv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dradaria.wear.view.adapterdelegates.AdapterDelegate;
import cn.dradaria.wear.view.adapterdelegates.AdapterDelegatesManager;

import java.util.Collections;
import java.util.List;

/**
 * RV的委托管理
 */
public class RvDelegateManager<T> extends AdapterDelegatesManager<T, RvAbsDelegate<T>> {
    /**
     * One shared immutable empty list stands in for null payloads, so delegates can iterate
     * payloads without a null check.
     */
    private static final List<Object> emptyPayloads =
            Collections.emptyList();

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        final RvAbsDelegate delegate = getDelegateForViewType(viewType);
        if (delegate == null) {
            throw new NullPointerException(
                    "No adapter delegate added for View Type " + viewType);
        }

        // A delegate that returns null is rejected here, because RecyclerView cannot use a null
        // holder.
        RecyclerView.ViewHolder vh = delegate.createViewHolder(parent);
        if (vh == null) {
            throw new NullPointerException(
                    "ViewHolder returned form adapterDelegate " + delegate + " for ViewType "
                            + viewType + " is NULL !");
        }
        return vh;
    }


    public void recycleViewHolder(RecyclerView.ViewHolder holder) {
        final RvAbsDelegate<T> delegate = getDelegateForViewType(holder.getItemViewType());
        if (delegate == null) {
            // getAdapterPosition may return NO_POSITION (-1) for a holder that is being recycled,
            // so this message can show -1.
            throw new NullPointerException(
                    "No delegate found for item at position = " + holder.getAdapterPosition()
                            + " for viewType = " + holder.getItemViewType());
        }

        delegate.recycleViewHolder(holder);
    }

    public void bindViewHolder(T content, int position, RecyclerView.ViewHolder holder,
                               List payloads) {
        final RvAbsDelegate<T> delegate = getDelegateForViewType(holder.getItemViewType());
        if (delegate == null) {
            throw new NullPointerException(
                    "No delegate found for item at position = " + position + " for viewType = "
                            + holder.getItemViewType());
        }


        // Example: the two-argument onBindViewHolder passes null, which becomes emptyPayloads, and
        // the delegate then does a full bind.
        delegate.bindViewHolder(content, position, holder,
                payloads == null ? emptyPayloads : payloads);
    }

    public boolean onFailedToRecycle(RecyclerView.ViewHolder holder) {
        final AdapterDelegate<T> delegate = getDelegateForViewType(holder.getItemViewType());
        if (delegate == null) {
            throw new NullPointerException(
                    "No delegate found for item at position = " + holder.getAdapterPosition()
                            + " for viewType = " + holder.getItemViewType());
        }

        // The cast is needed because the lookup is held as AdapterDelegate; returning true tells
        // RecyclerView to recycle the holder despite its transient state.
        return ((RvAbsDelegate) delegate).onFailedToRecycle(holder);
    }


    public void onViewAttached(RecyclerView.ViewHolder holder) {
        final AdapterDelegate<T> delegate = getDelegateForViewType(holder.getItemViewType());
        if (delegate == null) {
            throw new NullPointerException(
                    "No delegate found for item at position = " + holder.getAdapterPosition()
                            + " for viewType = " + holder.getItemViewType());
        }

        ((RvAbsDelegate) delegate).onViewAttached(holder);
    }


    public void onViewDetached(RecyclerView.ViewHolder holder) {
        final AdapterDelegate<T> delegate = getDelegateForViewType(holder.getItemViewType());
        if (delegate == null) {
            throw new NullPointerException(
                    "No delegate found for item at position = " + holder.getAdapterPosition()
                            + " for viewType = " + holder.getItemViewType());
        }

        ((RvAbsDelegate) delegate).onViewDetached(holder);
    }


}
