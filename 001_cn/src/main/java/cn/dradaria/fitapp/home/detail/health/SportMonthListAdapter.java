/*
 * RecyclerView adapter for the year page's list of sport records, with one data-bound month item
 * layout per row. SportMonthListBindings passes lists into setSportList, which copies them and
 * rebinds every row. Tapping a row opens SportActivity for that record's timestamp and type. Each
 * step logs through LogUtils.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HealthSportMonthItemBinding;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.sport.SportActivity;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SportMonthListAdapter extends RecyclerView.Adapter{


    /**
     * The adapter's own copy of the records, read by position when rows are bound.
     */
    private List<SportData> sportList = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.debug("SportMonthListAdapter", " onCreateViewHolder ");
        HealthSportMonthItemBinding binding = HealthSportMonthItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The listener starts SportActivity from the parent's context with the tapped record's
        // timestamp and type.
        binding.setListener(data -> SportActivity.startSportActivity(parent.getContext(), data.getTimestamp(), data.getType()));
        return new SportMonthViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        LogUtils.debug("SportMonthListAdapter", " onBindViewHolder ");
        ((SportMonthViewHolder)vh).binding.setData(sportList.get(position));
    }

    @Override
    public int getItemCount() {
        return sportList.size();
    }

    /**
     * A null or empty list returns early, so the previous rows stay visible. A non-empty list
     * replaces the content and rebinds every row.
     */
    public void setSportList(List<SportData> list) {
        LogUtils.debug("SportMonthListAdapter", " data : " + list);
        if (null == list) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        // Logs each record before the list is replaced.
        for (int i = 0 ; i < list.size(); i++) {
            LogUtils.debug("SportMonthListAdapter", " sportData : " + list.get(i).toString());
        }
        sportList.clear();
        sportList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the item binding so each bind only has to set the record.
     */
    static class SportMonthViewHolder extends RecyclerView.ViewHolder {
        private HealthSportMonthItemBinding binding;
        public SportMonthViewHolder(HealthSportMonthItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
