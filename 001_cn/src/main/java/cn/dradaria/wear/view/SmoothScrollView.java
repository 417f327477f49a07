/*
 * A ScrollView that also follows its own Scroller. On each computeScroll, while that Scroller
 * still has an animation running, the view jumps to the Scroller's current position and asks for
 * another frame. ScrollView's own computeScroll then runs as usual.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 带有平滑处理滚动效果的ScrollView。
 *
 */
public class SmoothScrollView extends ScrollView {
    private Scroller scroller;

    public SmoothScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public SmoothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SmoothScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

}
