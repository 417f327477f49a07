/*
 * RecyclerView adapter that shows sport records, with one data-bound item layout per row.
 * SportListBindings passes lists into setSportList, which fills the adapter's own list and rebinds
 * all rows. Each row's listener opens SportActivity for the tapped record's timestamp and type.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HealthSportItemBinding;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.sport.SportActivity;

import java.util.ArrayList;
import java.util.List;

public class SportListAdapter extends RecyclerView.Adapter {


    /**
     * The adapter's own copy of the records. setSportList refills it, and the other methods read
     * it by position.
     */
    private List<SportData> sportList = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HealthSportItemBinding binding = HealthSportItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The listener uses the parent's context to start SportActivity.
        binding.setListener(data -> SportActivity.startSportActivity(parent.getContext(), data.getTimestamp(), data.getType()));
        return new SportViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ((SportViewHolder)vh).binding.setData(sportList.get(position));
    }

    @Override
    public int getItemCount() {
        return sportList.size();
    }

    /**
     * A null or empty list is ignored, so the rows from the last non-empty list stay on screen.
     * Otherwise the elements are copied into sportList and every row is rebound.
     */
    public void setSportList(List<SportData> list) {
        if (null == list) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        sportList.clear();
        sportList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the item binding so onBindViewHolder can set the data without looking up views.
     */
    static class SportViewHolder extends RecyclerView.ViewHolder {
        private HealthSportItemBinding binding;
        public SportViewHolder(HealthSportItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
