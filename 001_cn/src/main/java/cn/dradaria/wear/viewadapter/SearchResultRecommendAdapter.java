/*
 * Creates rows for recommended apps on the search results page, inflating item_hot_app for each
 * and giving every SearchResultRecommendViewHolder the Hook passed to the constructor; list
 * handling comes from BaseRecyclerAppAdapter.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.viewadapter.main.AbstractAppViewHolder;
import cn.dradaria.wear.viewadapter.main.BaseRecyclerAppAdapter;

public class SearchResultRecommendAdapter extends BaseRecyclerAppAdapter {
    private Hook hook;
    public SearchResultRecommendAdapter(Context context, Hook hook) {
        super(context);
        this.hook = hook;
    }

    @Override
    protected AbstractAppViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout; the view is inflated with no
        // parent.
        return new SearchResultRecommendViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_hot_app, null), hook);
    }
}
