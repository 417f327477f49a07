package cn.dradaria.wear.view.pull.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/** A grid of spanCount columns for a PullRecycler; the footer row takes the whole width. */
public class MyGridLayoutManager extends GridLayoutManager implements PullLayoutManager {

    public MyGridLayoutManager(Context context, final int spanCount) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = adapterRef;
                return adapter instanceof cn.dradaria.wear.view.pull.BaseRecyclerListAdapter
                        && ((cn.dradaria.wear.view.pull.BaseRecyclerListAdapter) adapter).isFooter(position) ? spanCount : 1;
            }
        });
    }

    private RecyclerView.Adapter adapterRef;

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapterRef = newAdapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }
}
