/*
 * Stand-in for the sticky-grid-headers library (not served by a registry): a GridView that shows
 * the adapter's items; the callers use only GridView's own members (setAdapter, item clicks).
 */
package cn.dradaria.fitapp.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StickyGridHeadersGridView extends GridView {
    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
