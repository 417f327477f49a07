package com.zendalia.ssp.base.core.frame.listeners;

import android.graphics.Canvas;

/** Lets the ad draw over its inner view. */
public interface AdInnerViewOnDrawListener {
	void onAdDraw(Canvas canvas);
}
