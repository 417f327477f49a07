package cn.dradaria.wear.view.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable dividerRes between the rows of a list. Orientation 1 (the default) puts it
 * below each row; 0 puts a gap of the drawable's width, or space if given, after each item of a
 * horizontal list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int space;

    public DividerItemDecoration(Context context, int dividerRes) {
        this(context, dividerRes, 1);
    }

    public DividerItemDecoration(Context context, int dividerRes, int orientation) {
        this(context, dividerRes, orientation, -1);
    }

    public DividerItemDecoration(Context context, int dividerRes, int orientation, int space) {
        this.divider = context.getResources().getDrawable(dividerRes);
        this.orientation = orientation;
        this.space = space;
    }

    private int size() {
        if (space >= 0) {
            return space;
        }
        return orientation == 0 ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            outRect.set(0, 0, size(), 0);
        } else {
            outRect.set(0, 0, 0, size());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            divider.setBounds(child.getLeft(), top, child.getRight(), top + size());
            divider.draw(c);
        }
    }
}
