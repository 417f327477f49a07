/*
 * A RecyclerView adapter that lists watch music items through data binding. Holders are inflated
 * with the click listener bound in. On each bind, the row's music info and selection flag are set,
 * the icon is shown and the progress bar hidden. The first setItems call inserts the whole list,
 * and later calls diff old and new lists by id and dispatch only the changes.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.databinding.DataBindingUtil;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.MusicItemBinding;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.List;

public class MusicManagementWatchMusicListAdapter extends RecyclerView.Adapter<MusicManagementWatchMusicListAdapter.ItemViewHolder> {
    private final MusicItemClickListener clickHandler;
    private List<? extends MusicInfo> items;
    private boolean selectionEnabled = false;

    public MusicManagementWatchMusicListAdapter(MusicItemClickListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    public MusicManagementWatchMusicListAdapter.ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        MusicItemBinding binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.home_settings_music_management_watch_music_list_item, parent, false);
        binding.setListener(clickHandler);
        return new ItemViewHolder(binding);
    }

    /**
     * Recycled holders may keep the visibility or click listener of an earlier row, so every field
     * is reset here. executePendingBindings applies the binding at once, so the row is correct
     * before it is drawn.
     */
    public void bindItemHolder(ItemViewHolder holder, int position) {
        holder.binding.setMusicInfo(items.get(position));
        holder.binding.rootLayout.setOnClickListener(null);
        holder.binding.setSelected(selectionEnabled);
        holder.binding.icon.setVisibility(View.VISIBLE);
        holder.binding.progressBar.setVisibility(View.GONE);
        holder.binding.executePendingBindings();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * newItems must be non-null, since its size is read on both paths. The first call has no old
     * list to diff against, so every item is reported as inserted, for example 5 items as
     * positions 0 to 4.
     */
    public void setItems(List<? extends MusicInfo> newItems) {
        if (items == null) {
            items = newItems;
            notifyItemRangeInserted(0, newItems.size());
        } else {
            final List<? extends MusicInfo> newItems1 = newItems;
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return items.size();
                }

                @Override
                public int getNewListSize() {
                    return newItems1.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    MusicInfo oldItem = items.get(oldItemPosition);
                    MusicInfo newItem = newItems1.get(newItemPosition);
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    MusicInfo oldItem = items.get(oldItemPosition);
                    MusicInfo newItem = newItems1.get(newItemPosition);
                    // Contents are judged by id alone, so an item that keeps its id but changes
                    // other fields is not redrawn by this update.
                    return oldItem.getId() == newItem.getId();
                }
            });
            // The diff has finished before items is replaced, because the callback reads the old
            // list through items while it runs.
            items = newItems;
            result.dispatchUpdatesTo(this);
        }
    }

    /**
     * Does not notify the adapter, so only rows bound after this call pick up the new flag.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setItems is first called.
        return null == items ? 0 : items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final MusicItemBinding binding;

        ItemViewHolder(MusicItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
