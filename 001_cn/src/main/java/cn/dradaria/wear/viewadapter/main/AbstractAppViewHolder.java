/*
 * Base holder for app rows. A tap on the whole row becomes a call to onItemClick with the holder's
 * current adapter position. Subclasses supply the view lookup, the binding and the shared install
 * cache.
 */
package cn.dradaria.wear.viewadapter.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.InstallItemCache;

import java.util.List;

public abstract class AbstractAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected final Context context;

    public AbstractAppViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Runs inside this constructor, before any subclass field initializers. A field a subclass
        // sets here must have no initializer, or that initializer would reset it.
        initViews(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pos = getAdapterPosition();
        // No position while the row is detached or a data change is waiting for layout; the tap is
        // dropped.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        onItemClick(pos);
    }

    public abstract void onItemClick(int pos);

    public abstract void setPresenterFactory(InstallItemCache presenterFactory);

    protected abstract void initViews(View itemView);

    public abstract void bind(List<AppItem> data, int pos);

}
