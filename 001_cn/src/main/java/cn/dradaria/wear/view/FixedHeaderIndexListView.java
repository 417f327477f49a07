/*
 * A `ListView` that catches any `IndexOutOfBoundsException` raised while drawing its children and
 * prints it instead of letting it end the draw pass.
 */
package cn.dradaria.wear.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class FixedHeaderIndexListView extends ListView {
    public FixedHeaderIndexListView(Context context) {
        super(context);
    }

    public FixedHeaderIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHeaderIndexListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FixedHeaderIndexListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // If the exception fires mid-dispatch, the children not yet drawn are skipped for that
        // frame only; the next redraw tries again.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
