/*
 * Shows a RecyclerView list of AccountSocialData items through data binding and reports item
 * clicks. onCreateItemViewHolder inflates a bound row via inflateItemViewHolder, and
 * onBindItemViewHolder passes each holder to bindItem, which puts the item at that position into
 * the row's binding. Every row root uses the adapter itself as its click listener, and the adapter
 * forwards the clicked view to the single registered OnItemClickListener.
 */
package cn.dradaria.fitapp.home.settings.register;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;
import cn.dradaria.fitapp.databinding.ThirdPartyBindItemBinding;
import cn.dradaria.fitapp.home.adapter.BaseBindViewHolder;
import cn.dradaria.fitapp.home.adapter.BaseBindingAdapter;

/**
 * 三方账号绑定列表数据适配器
 */
public class AccountSocialBindAdapter extends BaseBindingAdapter<AccountSocialData, RecyclerView.ViewHolder> implements android.view.View.OnClickListener {

    /**
     * Single receiver of row clicks; while it is null, clicks are dropped.
     */
    private OnItemClickListener listener;
    /**
     * Overwritten on every inflate, so it holds the binding of the most recently created holder,
     * not of any particular row.
     */
    private ViewDataBinding binding;

    /**
     * 构造方法
     *
     * @param c 上下文
     */
    public AccountSocialBindAdapter(Context c) {
        super(c);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseBindViewHolder) holder, position);
    }

    /**
     * 子项绑定
     *
     * @param viewHolder viewholder
     * @param i          当前位置
     */
    public void bindItem(BaseBindViewHolder viewHolder, int i) {
        ViewDataBinding dataBinding = viewHolder.getBinding();
        // The holder must come from inflateItemViewHolder; a holder with another binding type makes
        // this cast throw ClassCastException.
        ThirdPartyBindItemBinding binding = (ThirdPartyBindItemBinding) dataBinding;
        // Reads items by position, so i must be within the current list size.
        // executePendingBindings applies the values at once rather than on the next frame, so a
        // recycled row does not briefly show its old item.
        binding.setAccountInfo(items.get(i));
        binding.executePendingBindings();
    }

    /**
     * 点击事件监听
     *
     * @param listener 点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 自定义 ViewHolder
     */
    public BaseBindViewHolder inflateItemViewHolder(ViewGroup parent, int viewType) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.account_social_bind_item, parent, false);
        binding.getRoot().setOnClickListener(this);
        return new BaseBindViewHolder(binding);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view);
        }
    }

    /**
     * 点击回调
     */
    public interface OnItemClickListener {
        /**
         * 子项点击
         */
        void onItemClick(View view);
    }

}
