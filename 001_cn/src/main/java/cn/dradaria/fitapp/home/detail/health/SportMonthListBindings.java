/*
 * Binding helper that forwards a list of sport records to the RecyclerView's adapter. If the
 * adapter is not a SportMonthListAdapter, or there is no adapter, the call has no effect.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v7.widget.RecyclerView;

import cn.dradaria.fitapp.home.data.SportData;

import java.util.List;

public class SportMonthListBindings {

    public static void bindSportMonthList(RecyclerView recyclerView, List<SportData> data) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SportMonthListAdapter) {
            ((SportMonthListAdapter) adapter).setSportList(data);
        }
    }
}
