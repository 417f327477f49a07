/*
 * Grid adapter for hot apps that relies on the base app adapter for everything except building the
 * row holder.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.viewadapter.main.AbstractAppViewHolder;
import cn.dradaria.wear.viewadapter.main.BaseRecyclerAppAdapter;

public class HotAppGridAdapter extends BaseRecyclerAppAdapter {
    public HotAppGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractAppViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every view type gets a SearchHotViewHolder over the item_hot_app layout, inflated
        // without a parent so its XML layout params are not applied at inflate time.
        return new SearchHotViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_hot_app, null));
    }
}
