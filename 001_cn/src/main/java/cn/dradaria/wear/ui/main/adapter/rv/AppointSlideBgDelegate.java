/*
 * Recycler delegate that inflates the background-style appointment slide layout into
 * AppointViewHolder rows and binds each AppointItem through them.
 */
package cn.dradaria.wear.ui.main.adapter.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegate;

import java.util.List;

public class AppointSlideBgDelegate extends RvAbsDelegate<AppointItem> {

    private Context context;
    /**
     * One tracker cache per delegate, keyed by adapter position and shared by every holder this
     * delegate binds. AppointViewHolder fills and replaces its entries.
     */
    private final SparseArray<AppointListTracker> presenterCache;
    public AppointSlideBgDelegate(Context context) {
        this.context = context;
        this.presenterCache = new SparseArray<>();
    }

    @Override protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View itemView = View.inflate(context, R.layout.item_topic_appoint_slide_bg, null);
        RecyclerView.ViewHolder holder = new AppointViewHolder(itemView);
        return holder;
    }

    @Override protected void bindViewHolder(AppointItem item, int position, RecyclerView.ViewHolder holder, List payloads) {
        ((AppointViewHolder) holder).bind(context, item, position, presenterCache);
    }

    /**
     * Accepts every item, so it renders whatever AppointItem the adapter hands it.
     */
    @Override public boolean isForViewType(AppointItem item, int position) {
        return true;
    }
}
