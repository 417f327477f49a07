/*
 * ViewPager whose swiping can be switched off with setSlideEnable. While it is disabled, both
 * touch overrides return false without calling the superclass, so the pager neither intercepts nor
 * handles touches and its page stays put.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean slideEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return slideEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return slideEnabled && super.onTouchEvent(event);
	}

	public void setSlideEnable(boolean enabled) {
		this.slideEnabled = enabled;
	}
}
