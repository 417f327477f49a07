/*
 * Shows wallpapers as a grid inside a list: each list row is a horizontal LinearLayout of
 * `columns` equal-weight cells. Subclasses supply the item count, the cell view and the binding of
 * an item to a cell, while getCount and getView translate between rows and item indices. Cell
 * margins and side padding come from computeSpacing and are set when a row is first built, so it
 * must run before rows are created for its values to reach them.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

public abstract class BaseListGridAdapter extends GenericAdapter<Wallpaper> {

    protected int           sidePadding = 0;
    protected int           itemSpacing = 0;
    protected final Context context;

    protected int           columns;

    public BaseListGridAdapter(Context context, int columns) {
        this.context = context;
        this.columns = columns;
    }

    /**
     * Float division rounds a partial last row up: 7 items in 3 columns gives ceil(2.33) = 3 rows.
     */
    @Override
    public final int getCount() {
        return (int) Math.ceil(((float) getItemCount()) / columns);
    }

    protected abstract int getItemCount();

    /**
     * Halves the spacing for the per-cell margins and subtracts that from measuredWidth for the
     * side padding; measuredWidth 20 and spacing 10 give itemSpacing 5 and sidePadding 15.
     */
    protected void computeSpacing(int measuredWidth, int spacing) {
        itemSpacing = spacing / 2;
        sidePadding = measuredWidth - itemSpacing;
    }

    protected abstract void bindItem(int position, View convertView);

    /**
     * A row spans several items, so no single item is returned for it.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    private boolean topPaddingEnabled = true;

    public void setTopPaddingEnabled(boolean enabled) {
        topPaddingEnabled = enabled;
    }

    protected abstract View createItemView();

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(sidePadding, 0, sidePadding, 0);
            convertView = layout;
            for (int i = 0; i < columns; i++) {
                View item = createItemView();
                int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Keeps the width and height the subclass gave the cell view, falling back to
                // wrap_content; weight 1 then shares the row width evenly.
                if (item.getLayoutParams() != null) {
                    width = item.getLayoutParams().width;
                    height = item.getLayoutParams().height;
                }
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(width, height, 1);
                itemLayoutParams.setMargins(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
                item.setLayoutParams(itemLayoutParams);
                ((LinearLayout) convertView).addView(item);
            }
        }

        // Recycled rows move between positions, so the top padding is reset on each bind: only row
        // 0 gets the extra top padding, and only while it is enabled.
        if (position == 0 && topPaddingEnabled) {
            if (convertView.getPaddingTop() != sidePadding) {
                convertView.setPadding(sidePadding, ThemeApplication.getAppResources().getDimensionPixelOffset(R.dimen.nt_10_dp), sidePadding, 0);
            }
        } else {
            if (convertView.getPaddingTop() != 0) {
                convertView.setPadding(sidePadding, 0, sidePadding, 0);
            }
        }

        // Row 2 with 3 columns covers items 6 to 8; cells past the last item are made invisible
        // rather than gone, so they still take their share of the width.
        int start = columns * position;
        int end = columns * (position + 1);

        ThemeLog.debug("BaseListGridAdapter", "getView,start=" + start + ";end=" + end);
        for (int i = start; i < end; i++) {
            int childIndex = i % columns;
            View child = ((LinearLayout) convertView).getChildAt(childIndex);
            if (i < getItemCount()) {
                child.setVisibility(View.VISIBLE);
                bindItem(i, child);
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
