/*
 * Binding helper that forwards a list of sport records to the RecyclerView's adapter. If the
 * adapter is not a SportListAdapter, or there is no adapter, the call has no effect.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v7.widget.RecyclerView;

import cn.dradaria.fitapp.home.data.SportData;

import java.util.List;

public class SportListBindings {

    public static void bindSportList(RecyclerView recyclerView, List<SportData> data) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SportListAdapter) {
            ((SportListAdapter) adapter).setSportList(data);
        }
    }
}
