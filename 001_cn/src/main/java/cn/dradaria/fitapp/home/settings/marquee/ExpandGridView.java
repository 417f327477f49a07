/*
 * Grid view that measures itself tall enough to show every row, so it does not scroll by itself
 * and can sit inside a scrolling parent.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandGridView extends GridView {
    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The height spec is replaced with AT_MOST and a huge size, so the grid reports its full
     * content height. Integer.MAX_VALUE shifted right by two still fits in the size bits, which a
     * MeasureSpec keeps below its two mode bits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置不滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
