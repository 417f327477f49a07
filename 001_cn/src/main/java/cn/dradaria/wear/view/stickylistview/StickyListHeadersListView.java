package cn.dradaria.wear.view.stickylistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped by the adapter's header ids. The first row of each group shows
 * the group's header above it; with sticky headers on, the header of the group at the top stays
 * pinned at the top (stickyHeaderTopOffset below it) while its rows scroll under it, and the
 * listener hears each change of that header.
 */
public class StickyListHeadersListView extends FrameLayout {

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView list, View header, int position, long headerId);
    }

    private final ListView list;
    private HeaderAdapter adapter;
    private View stickyHeader;
    private long stickyHeaderId = Long.MIN_VALUE;
    private boolean areHeadersSticky = true;
    private boolean drawingListUnderStickyHeader = true;
    private int stickyHeaderTopOffset;
    private OnStickyHeaderChangedListener headerChangedListener;
    private AbsListView.OnScrollListener scrollListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context, attrs);
        list.setId(View.NO_ID);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updateStickyHeader(firstVisibleItem - list.getHeaderViewsCount());
            }
        });
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private void updateStickyHeader(int position) {
        if (adapter == null || !areHeadersSticky || position < 0 || position >= adapter.getCount()) {
            if (stickyHeader != null) {
                removeView(stickyHeader);
                stickyHeader = null;
                stickyHeaderId = Long.MIN_VALUE;
            }
            return;
        }
        long headerId = adapter.getHeaderId(position);
        if (stickyHeader != null && headerId == stickyHeaderId) {
            return;
        }
        if (stickyHeader != null) {
            removeView(stickyHeader);
        }
        stickyHeader = adapter.getHeaderView(position, null, this);
        stickyHeaderId = headerId;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = stickyHeaderTopOffset;
        addView(stickyHeader, params);
        list.setPadding(0, drawingListUnderStickyHeader ? 0 : stickyHeader.getHeight(), 0, 0);
        if (headerChangedListener != null) {
            headerChangedListener.onStickyHeaderChanged(this, stickyHeader, position, headerId);
        }
    }

    /** Rows of the adapter, each group's first row with its header above it. */
    private class SectionedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() == this
                    ? (LinearLayout) convertView : null;
            View oldItem = row != null ? row.getChildAt(row.getChildCount() - 1) : null;
            View oldHeader = row != null && row.getChildCount() == 2 ? row.getChildAt(0) : null;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setTag(this);
            }
            row.removeAllViews();
            if (startsGroup(position)) {
                row.addView(adapter.getHeaderView(position, oldHeader, row));
            }
            row.addView(adapter.getView(position, oldItem, row));
            return row;
        }
    }

    public void setAdapter(HeaderAdapter adapter) {
        this.adapter = adapter;
        final SectionedAdapter sectioned = new SectionedAdapter();
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                sectioned.notifyDataSetChanged();
                stickyHeaderId = Long.MIN_VALUE;
            }
        });
        list.setAdapter(sectioned);
    }

    public ListView getWrappedList() {
        return list;
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        headerChangedListener = listener;
    }

    public void setAreHeadersSticky(boolean sticky) {
        areHeadersSticky = sticky;
        updateStickyHeader(list.getFirstVisiblePosition() - list.getHeaderViewsCount());
    }

    public void setDrawingListUnderStickyHeader(boolean drawUnder) {
        drawingListUnderStickyHeader = drawUnder;
    }

    public void setStickyHeaderTopOffset(int offset) {
        stickyHeaderTopOffset = offset;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        list.setOnItemLongClickListener(listener);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        list.addHeaderView(view, data, isSelectable);
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        list.addFooterView(view, data, isSelectable);
    }

    public void setFooterDividersEnabled(boolean enabled) {
        list.setFooterDividersEnabled(enabled);
    }

    public void setEmptyView(View emptyView) {
        list.setEmptyView(emptyView);
    }

    public void setDivider(Drawable divider) {
        list.setDivider(divider);
    }

    public void setDividerHeight(int height) {
        list.setDividerHeight(height);
    }

    public void setSelectionSmooth(int position) {
        list.smoothScrollToPosition(position);
    }
}
