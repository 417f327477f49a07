package cn.dradaria.wear.view.bannerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner pager. A child that can itself scroll sideways keeps the drag, so a horizontal list
 * inside a banner page scrolls before the pager turns the page.
 */
public class EnableChildScrollViewPager extends ViewPager {

    public EnableChildScrollViewPager(Context context) {
        super(context);
    }

    public EnableChildScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return (v != this && v.canScrollHorizontally(-dx)) || super.canScroll(v, checkV, dx, x, y);
    }
}
