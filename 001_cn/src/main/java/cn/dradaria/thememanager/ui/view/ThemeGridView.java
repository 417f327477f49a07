/*
 * GridView whose height grows to fit every row instead of being limited by its parent.
 */
package cn.dradaria.thememanager.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class ThemeGridView extends GridView {

    public ThemeGridView(final Context context) {
        super(context);
    }

    public ThemeGridView(final Context context,
                          final AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeGridView(final Context context,
                          final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This four-argument superclass constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeGridView(final Context context, final AttributeSet attrs,
                          final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // The parent's height spec is ignored. Integer.MAX_VALUE >> 2 = 536870911 fits in the size
        // bits, because MeasureSpec keeps the mode in the top two bits. AT_MOST with that bound
        // lets GridView measure the full content height, so the grid does not scroll on its own.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
