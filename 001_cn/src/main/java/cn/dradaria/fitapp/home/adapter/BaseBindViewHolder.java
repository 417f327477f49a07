/*
 * Wraps a data binding in a RecyclerView holder: the binding's root view becomes the item view,
 * and getBinding returns the binding for later updates.
 */
package cn.dradaria.fitapp.home.adapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class BaseBindViewHolder extends RecyclerView.ViewHolder {
    private ViewDataBinding binding;

    public BaseBindViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }
}
