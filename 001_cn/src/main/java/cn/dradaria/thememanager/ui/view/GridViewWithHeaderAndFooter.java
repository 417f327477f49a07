package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views: each one takes a row of its own above or below the
 * items. Item clicks report the position in the caller's adapter; header and footer taps are not
 * reported.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    public void addFooterView(View view) {
        footers.add(view);
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderFooterAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HeaderFooterAdapter wrapper = (HeaderFooterAdapter) getAdapter();
                int item = position - headers.size() * columns();
                if (wrapper != null && item >= 0 && item < wrapper.items.getCount()) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /** Header cells first (one row each, the view in the row's first cell), then items, then footer rows. */
    private class HeaderFooterAdapter extends BaseAdapter {
        final ListAdapter items;

        HeaderFooterAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        private int itemCells() {
            int count = items.getCount();
            return (count + columns() - 1) / columns() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            int item = position - headerCells();
            return item >= 0 && item < items.getCount() ? items.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = position - headerCells();
            return item >= 0 && item < items.getCount() ? items.getItemId(item) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = position - headerCells();
            return item >= 0 && item < items.getCount() && items.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - headerCells();
            if (item >= 0 && item < items.getCount()) {
                int type = items.getItemViewType(item);
                return type < 0 ? type : type + 1;
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = position - headerCells();
            if (item >= 0 && item < items.getCount()) {
                return items.getView(item, convertView, parent);
            }
            View fixed = null;
            if (item < 0 && position % columns() == 0) {
                fixed = headers.get(position / columns());
            } else if (item >= itemCells() && (item - itemCells()) % columns() == 0) {
                fixed = footers.get((item - itemCells()) / columns());
            }
            FrameLayout cell = new FrameLayout(parent.getContext());
            if (fixed != null) {
                if (fixed.getParent() instanceof ViewGroup) {
                    ((ViewGroup) fixed.getParent()).removeView(fixed);
                }
                cell.addView(fixed);
            }
            return cell;
        }
    }
}
