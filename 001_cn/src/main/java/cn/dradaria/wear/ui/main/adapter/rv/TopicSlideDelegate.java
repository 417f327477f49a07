/*
 * Renders the AppItem tiles of a topic slide row. createViewHolder inflates the topic slide layout
 * into an AppViewHolder, and bindViewHolder fills it from the item.
 */
package cn.dradaria.wear.ui.main.adapter.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegate;

import java.util.List;

public class TopicSlideDelegate extends RvAbsDelegate<AppItem> {

    private Context context;
    /**
     * Owned by this delegate and shared across all its binds as the source of install presenters.
     */
    private final InstallItemCache  installFactory;

    public TopicSlideDelegate(Context context) {
        this.context = context;
        this.installFactory = new InstallItemCache();
    }


    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

        View itemView = View.inflate(context, R.layout.item_topic_slide_view, null);
        RecyclerView.ViewHolder holder = new AppViewHolder(itemView);

        return holder;
    }

    @Override
    protected void bindViewHolder(AppItem item, int position, RecyclerView.ViewHolder holder, List payloads) {
        ((AppViewHolder)holder).bind(context, item, position, installFactory);
    }

    /**
     * No filtering by item or position; every item is accepted.
     */
    @Override
    public boolean isForViewType(AppItem item, int position) {
        return true;
    }

}
