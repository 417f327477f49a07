package cn.dradaria.wear.view.pull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A row of a BaseRecyclerListAdapter: binds its data and hears clicks on the whole row. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, getAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, getAdapterPosition());
                return true;
            }
        });
    }

    public abstract void bindData(int position);

    public abstract void onItemClick(View itemView, int position);

    public abstract void onItemLongClick(View itemView, int position);
}
