/*
 * Base for one kind of RecyclerView row: a subclass creates its ViewHolder and binds items into
 * it. The recycle, attach and detach hooks do nothing by default, and onFailedToRecycle returns
 * false.
 */
package cn.dradaria.wear.view.adapterdelegates.rv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dradaria.wear.view.adapterdelegates.AdapterDelegate;

import java.util.List;

/**
 * {@link android.support.v7.widget.RecyclerView.Adapter} 的抽象接口
 */
public abstract class RvAbsDelegate<T> extends AdapterDelegate<T> {

    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public boolean onFailedToRecycle(RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    public void onViewAttached(RecyclerView.ViewHolder holder) {

    }

    public void onViewDetached(RecyclerView.ViewHolder holder) {

    }

    protected void recycleViewHolder(RecyclerView.ViewHolder holder) {
    }

    /**
     * When called through RvDelegateManager, payloads is never null, because the manager passes an
     * empty list instead.
     */
    protected abstract void bindViewHolder(T item, int position,
                                           RecyclerView.ViewHolder holder,
                                           List<Object> payloads);
}
