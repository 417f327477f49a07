/*
 * Base adapter for lists of AppItem that keeps its own copy of the items and one InstallItemCache
 * created with the adapter. RecyclerView's create and bind calls go through createAppViewHolder
 * and bindHolder, so subclasses only build holders. Each bind passes the whole list and the
 * position to the holder.
 */
package cn.dradaria.wear.viewadapter.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.InstallItemCache;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAppAdapter extends RecyclerView.Adapter {
    protected Context context;
    private List<AppItem> items = new ArrayList<>();

    private InstallItemCache presenterFactory;

    public BaseRecyclerAppAdapter(Context context) {
        this.context = context;
        presenterFactory = new InstallItemCache();
    }

    public AbstractAppViewHolder createAppViewHolder(final ViewGroup parent, final int type) {
        AbstractAppViewHolder holder = createHolder(parent, type);
        // Every holder this adapter creates gets the same cache instance.
        holder.setPresenterFactory(presenterFactory);
        return holder;
    }

    protected abstract AbstractAppViewHolder createHolder(final ViewGroup parent, final int type);

    public void bindHolder(AbstractAppViewHolder holder, int position) {
        // The holder receives the adapter's internal list itself, so it sees later setItems
        // changes through the same reference.
        holder.bind(items, position);
    }

    public void setItems(List<AppItem> items) {
        // Copies the contents rather than keeping the caller's list; null just empties it. Nothing
        // here notifies RecyclerView, so callers must do that after.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AbstractAppViewHolder) holder, position);
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id; it matters only if stable ids are enabled on the adapter.
        return position;
    }

}
