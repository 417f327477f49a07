package cn.dradaria.wear.view.pull;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;

/**
 * Adapter of a PullRecycler: getDataCount() rows from createHolder, then, while loading more is
 * on, one footer row from createFooterHolder.
 */
public abstract class BaseRecyclerListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    /** The footer row shown while the next page loads. */
    public class LoadMoreFooterViewHolder extends BaseViewHolder {
        public TextView footerText;

        public LoadMoreFooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView instanceof TextView ? (TextView) itemView : null;
        }

        @Override
        public void bindData(int position) {
        }

        @Override
        public void onItemClick(View itemView, int position) {
        }

        @Override
        public void onItemLongClick(View itemView, int position) {
        }
    }

    private boolean loadMoreEnabled;

    protected abstract int getDataCount();

    protected abstract BaseViewHolder createHolder(ViewGroup parent, int viewType);

    protected BaseViewHolder createFooterHolder(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.nubia_loading_please_wait);
        return new LoadMoreFooterViewHolder(text);
    }

    /** The data position that holder shows. */
    public int getDataPosition(BaseViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public boolean isFooter(int position) {
        return loadMoreEnabled && position == getDataCount();
    }

    void setLoadMoreEnabled(boolean enabled) {
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_FOOTER ? createFooterHolder(parent) : createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }
}
