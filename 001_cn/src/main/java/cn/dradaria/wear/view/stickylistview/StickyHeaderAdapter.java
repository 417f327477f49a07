/*
 * Wraps a header adapter and forwards the list and header calls to it, while recording, for each
 * row view it hands out, the item and header the view was last bound to. getView is where that
 * state changes: it fills the view-to-id map and the per-header grouping of views, and hides rows
 * whose header id is in hiddenIds. Data set observers are registered on the wrapped adapter, so
 * its change notifications reach the list.
 */
package cn.dradaria.wear.view.stickylistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

class StickyHeaderAdapter extends BaseAdapter implements HeaderAdapter {

    /**
     * Pairs each row view with the item id it currently shows. Putting a view again drops its old
     * id, and an id taken by another view drops the earlier view.
     */
    BidirectionalMap<View, Long> viewIdMap;

    ItemGroupMap<Integer, View> headerViewsBySection;

    /**
     * Header ids whose rows are rendered GONE. contains scans this list on each getView call.
     */
    List<Long> hiddenIds;

    private final HeaderAdapter delegate;

    StickyHeaderAdapter(HeaderAdapter delegate) {
        super();
        this.viewIdMap = new BidirectionalMap<View, Long>();
        this.headerViewsBySection = new ItemGroupMap<Integer, View>();
        this.hiddenIds = new ArrayList<Long>();
        this.delegate = delegate;
    }

    public long getHeaderId(int position) {
        return this.delegate.getHeaderId(position);
    }

    public boolean areAllItemsEnabled() {
        return this.delegate.areAllItemsEnabled();
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return this.delegate.getHeaderView(position, convertView, parent);
    }

    public int getCount() {
        return this.delegate.getCount();
    }

    public Object getItem(int position) {
        return this.delegate.getItem(position);
    }

    public long getItemId(int position) {
        return this.delegate.getItemId(position);
    }

    public int getItemViewType(int position) {
        return this.delegate.getItemViewType(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = this.delegate.getView(position, convertView, parent);
        // Recorded after the delegate returns, because a recycled convertView may come back bound
        // to a different position than before.
        this.viewIdMap.put(view, getItemId(position));
        // The long header id is narrowed to int for the group key, so only its low 32 bits tell
        // groups apart.
        this.headerViewsBySection.put((int)getHeaderId(position),  view);
        // Views of hidden sections stay in the list but are not shown.
        view.setVisibility(hiddenIds.contains(getHeaderId(position)) ? View.GONE : View.VISIBLE);
        return view;
    }

    public int getViewTypeCount() {
        return this.delegate.getViewTypeCount();
    }

    public boolean hasStableIds() {
        return this.delegate.hasStableIds();
    }

    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    public boolean isEnabled(int position) {
        return this.delegate.isEnabled(position);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.delegate.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.delegate.unregisterDataSetObserver(observer);
    }

}
