/*
 * A GridLayoutManager that turns off its own vertical scrolling and predictive item animations.
 * All constructors pass straight to the parent class.
 */
package cn.dradaria.wear.ui.main.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public  class WarpContentGridLayoutManager extends GridLayoutManager {
    public WarpContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WarpContentGridLayoutManager(Context context, int spanCount, int orientation,
            boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public WarpContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false stops the RecyclerView from scrolling vertically itself, so the grid
        // lays out at its full content height.
        return false;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false skips the pre-layout pass that predictive item animations need.
        return false;
    }
}
