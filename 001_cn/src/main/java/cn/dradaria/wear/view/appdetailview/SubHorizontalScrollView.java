package cn.dradaria.wear.view.appdetailview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The detail page's screenshot row: scrolls sideways inside the vertically scrolling page. */
public class SubHorizontalScrollView extends HorizontalScrollView {

    public SubHorizontalScrollView(Context context) {
        super(context);
    }

    public SubHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
