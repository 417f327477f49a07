/*
 * A ViewPager whose swiping can be switched off with setNoScroll. While the flag is set, the pager
 * neither intercepts nor handles touch events, so its children still receive touches but the user
 * cannot drag the pages. Nothing here blocks page changes made from code.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{

    // When true, touch events are ignored so the pager cannot be swiped.
    private boolean noScroll = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture to the child views instead of starting a page
        // drag.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}
