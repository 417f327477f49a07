/*
 * Feeds a RecyclerView with grid cells, one per AppItem, each built as a GridViewHolder from
 * item_topic_slide_view. onCreateViewHolder and onBindViewHolder only forward to createHolder and
 * bindHolder. Every holder receives the same InstallItemCache, and at bind time it gets the whole
 * item list plus its position.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.viewadapter.main.AbstractAppViewHolder;
import cn.dradaria.wear.viewadapter.main.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NecessaryInstalliationHeaderViewAdapter extends RecyclerView.Adapter {

    protected Context context;
    private InstallItemCache presenterFactory;

    /**
     * Replaced in place by setItems; holders are handed this list itself when they are bound.
     */
    private List<AppItem> items = new ArrayList<>();

    public NecessaryInstalliationHeaderViewAdapter(Context context) {
        this.context = context;
        presenterFactory = new InstallItemCache();
    }

    /**
     * viewType is ignored, so every row is a grid cell; the view is inflated with no parent.
     */
    public AbstractAppViewHolder createHolder(ViewGroup parent, int viewType) {
        GridViewHolder holder = new GridViewHolder(context, View.inflate(context, R.layout.item_topic_slide_view, null));
        holder.setPresenterFactory(presenterFactory);
        return holder;
    }

    public void bindHolder(AbstractAppViewHolder holder, int position) {
        holder.bind(items, position);
    }

    /**
     * Copies the given list without notifying the adapter, so the caller has to refresh the view;
     * a null argument leaves the list empty.
     */
    public void setItems(List<AppItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns AbstractAppViewHolder instances.
        bindHolder((AbstractAppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
