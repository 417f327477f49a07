package cn.dradaria.wear.view.pull.layoutmanager;

import android.support.v7.widget.RecyclerView;

/** The layout manager of a PullRecycler: what it needs to know when the list's end shows. */
public interface PullLayoutManager {
    RecyclerView.LayoutManager getLayoutManager();

    int findLastVisibleItemPosition();
}
