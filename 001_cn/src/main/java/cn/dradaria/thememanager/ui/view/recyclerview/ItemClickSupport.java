/*
 * Routes taps and long presses on a RecyclerView's item views to two item listeners, passing along
 * the adapter position. Each instance stores itself in the RecyclerView's tag under
 * item_click_support, so attach returns the same instance for a view and detach can find it.
 * Listeners reach a child only in onChildViewAttachedToWindow, so set them before the children
 * attach. A view that attached earlier keeps its old setup until it attaches again.
 */
package cn.dradaria.thememanager.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dradaria.wear.R;

public class ItemClickSupport {

    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter has
                // pending updates, and it is passed on unchanged.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(recyclerView, v, holder.getAdapterPosition());
            }
        }
    };
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView, v, holder.getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed, so the view's normal handling
            // still runs.
            return false;
        }
    };
    private RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View v) {
            if (itemClickListener != null) {
                v.setOnClickListener(onClickListener);
            }

            if (itemLongClickListener != null) {
                v.setOnLongClickListener(onLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View v) {

        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Storing this in the tag lets attach and detach find the instance, so a second attach
        // returns it rather than registering another attach listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport attach(RecyclerView recyclerView) {
        ItemClickSupport clickSupport = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (clickSupport == null) {
            clickSupport = new ItemClickSupport(recyclerView);
        }
        return clickSupport;
    }

    public static ItemClickSupport detach(RecyclerView recyclerView) {
        ItemClickSupport clickSupport = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (clickSupport != null) {
            clickSupport.unbind(recyclerView);
        }
        return clickSupport;
    }

    private void unbind(RecyclerView recyclerView) {
        recyclerView.removeOnChildAttachStateChangeListener(attachListener);
        // Clearing the tag lets a later attach build a fresh instance.
        recyclerView.setTag(R.id.item_click_support, null);
    }

    /**
     * Returns this so the setters can be chained after attach.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View child, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View child, int position);
    }
}
