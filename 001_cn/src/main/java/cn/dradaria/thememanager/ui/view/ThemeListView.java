/*
 * ListView that ignores its parent's height limit and sizes itself to fit every row.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ThemeListView extends ListView {

    public ThemeListView(final Context context) {
        super(context);
    }

    public ThemeListView(final Context context,
                          final AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeListView(final Context context,
                          final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // The shift keeps 536870911 within MeasureSpec's size bits. AT_MOST with that bound makes
        // ListView measure every row, so the list's height is its full content and it does not
        // scroll on its own.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
