/*
 * Shows a flat list of ResourceItem rows, inflating and reusing row views here and handing each
 * row's binding to RingAdapterHelper. Play progress, download state and the set of local rings are
 * pushed in through the public methods and stored in the helper, which reads them when it binds a
 * row. The viewType chosen at construction picks the row layout for every row and is also given to
 * the helper and to each view holder.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.util.RingAdapterHelper;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat list of ResourceItem rows. Row binding and play or download state live in RingAdapterHelper.
 */
public class RingAdapter extends GenericAdapter<ResourceItem> {

    private Context context;

    private RingAdapterHelper helper;

    /**
     * Stays 0 unless the two-argument constructor sets it; 3 selects the rank row layout in
     * getView.
     */
    private int viewType = 0;

    public RingAdapter(Context context) {
        this.context = context;
        this.helper = new RingAdapterHelper(context, this);
    }

    /**
     * The same value i is passed to the helper and stored as viewType, so the helper and the
     * layout choice always agree.
     */
    public RingAdapter(Context context, int i) {
        this.context = context;
        this.helper = new RingAdapterHelper(context, this, i);
        this.viewType = i;
    }

    public void setListener(RingAdapterHelper.RingActionListener listener) {
        helper.setListener(listener);
    }

    /**
     * Forwards the key and progress to the helper's playing state; no image is loaded here.
     */
    public void loadImage(String key, int progress) {
        helper.setPlaying(key, progress);
    }

    /**
     * Forwards the key, state and fraction to the helper's download state.
     */
    public void loadImage(String key, int state, float i) {
        helper.updateDownload(key, state, i);
    }

    public void loadImages(ArrayList<String> localRings) {
        helper.setLocalRings(localRings);
    }

    private List<ResourceItem> items;

    /**
     * The list is stored as given, not copied, and notifyDataSetChanged makes the list view ask
     * for the count and rows again.
     */
    public void setItems(List<ResourceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setItems is called, items is null and the list shows no rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects setItems to have run; the list view only asks for positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when setItems replaces the list.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        int position = pos;
        RingAdapterHelper.RingViewHolder holder = null;
        // viewType never changes after construction, so a recycled view always has the layout this
        // adapter inflates and its tag always holds a RingViewHolder.
        if (convertView == null) {

            if (viewType == 3) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_rank_ring_item, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_ring_item, null);
            }

            holder = new RingAdapterHelper.RingViewHolder(convertView, viewType);
            convertView.setTag(holder);
        } else {
            holder = (RingAdapterHelper.RingViewHolder) convertView.getTag();
        }

        // Every call binds again because a recycled view still shows the data of the row it last
        // held.
        ResourceItem ring = (ResourceItem) getItem(position);
        helper.bindViewHolder(position, ring, holder);
        dispatchValue(ring);
        return convertView;
    }

}
