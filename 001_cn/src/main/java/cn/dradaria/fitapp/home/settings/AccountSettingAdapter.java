package cn.dradaria.fitapp.home.settings;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.AccountSettingEmptyItemBinding;
import cn.dradaria.fitapp.databinding.AccountSettingItemBinding;
import cn.dradaria.fitapp.home.data.SampleRecord;

/**
 * Rows of the account screen: a record with value -1 is a divider row, every other record a
 * setting row whose clicks go to the ItemClickListener.
 */
public class AccountSettingAdapter extends RecyclerView.Adapter<AccountSettingAdapter.ItemHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DIVIDER = 1;

    private final Context context;
    private final List<SampleRecord> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public AccountSettingAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<SampleRecord> records) {
        items.clear();
        items.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getValue() == -1 ? TYPE_DIVIDER : TYPE_ITEM;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_DIVIDER ? R.layout.account_setting_empty_item : R.layout.account_setting_item;
        return new ItemHolder(DataBindingUtil.inflate(LayoutInflater.from(context), layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        SampleRecord record = items.get(position);
        if (holder.binding instanceof AccountSettingItemBinding) {
            AccountSettingItemBinding itemBinding = (AccountSettingItemBinding) holder.binding;
            itemBinding.setItem(record);
            itemBinding.setItemClickListener(itemClickListener);
        } else {
            ((AccountSettingEmptyItemBinding) holder.binding).setRecord(record);
        }
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(SampleRecord item);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        ItemHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
