/*
 * Shows MusicInfo rows in a RecyclerView and gives every row binding the shared add-music view
 * model along with its item. The first list is inserted whole, and each later list is diffed
 * against the current one by MusicInfo id so that only the changes are dispatched. Tapping a row
 * toggles its check box.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.MusicManagementAddMusicItemBinding;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.List;

/**
 * RecyclerView adapter for the local music list.
 */
public class MusicManagementLocalMusicListAdapter extends RecyclerView.Adapter {

    /**
     * Null until the first setItems call; getItemCount reports 0 while it is null.
     */
    private List<? extends MusicInfo> items;

    private MusicManagementAddLocalMusicViewModel viewModel;

    public MusicManagementLocalMusicListAdapter(@NonNull MusicManagementAddLocalMusicViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    public ItemViewHolder createItemHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        MusicManagementAddMusicItemBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.home_settings_music_management_add_music_list_item,
                parent, false);

        // Every row gets the same view model instance that was passed to the constructor.
        binding.setViewModel(viewModel);

        return new ItemViewHolder(binding);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.binding.setMusicInfo(items.get(position));
        // Tapping anywhere on the row toggles its check box
        holder.binding.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.binding.checkBox.setChecked(!holder.binding.checkBox.isChecked());
            }
        });
        // Applies the new item to the views now rather than on the next frame, so a recycled row
        // does not briefly show the previous song.
        holder.binding.executePendingBindings();
    }

    public void setItems(List<? extends MusicInfo> items) {
        // First list: there is nothing to diff against, so the whole range is announced as
        // inserted.
        if (this.items == null) {
            this.items = items;
            notifyItemRangeInserted(0, items.size());
            return;
        }

        // Example: old ids 1,2,3 and new ids 2,3,4 give a removal at old position 0 and an
        // insertion at new position 2, while the rows for 2 and 3 are kept.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return MusicManagementLocalMusicListAdapter.this.items.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                MusicInfo oldItem = MusicManagementLocalMusicListAdapter.this.items.get(oldItemPosition);
                MusicInfo newItem = items.get(newItemPosition);

                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                MusicInfo oldItem = MusicManagementLocalMusicListAdapter.this.items.get(oldItemPosition);
                MusicInfo newItem = items.get(newItemPosition);

                // Contents are judged by id alone, so a row whose id is unchanged gets no change
                // notice.
                return oldItem.getId() == newItem.getId();
            }
        });

        // The field is replaced only after calculateDiff, because the callback reads the old list
        // through it; dispatch follows so getItemCount already returns the new size when
        // RecyclerView applies the updates.
        this.items = items;

        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(((ItemViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        final MusicManagementAddMusicItemBinding binding;

        ItemViewHolder(@NonNull MusicManagementAddMusicItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
