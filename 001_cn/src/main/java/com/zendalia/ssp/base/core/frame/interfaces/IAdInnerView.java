/*
 * Contract for a view that shows one ad: renderAdView fills it from an Ad, getView exposes it,
 * showView displays it and recycleView releases whatever that view holds. drawAdLogo paints onto a
 * Canvas at a given density, and the other draw methods paint text in a given box and return a
 * RectF.
 */
package com.zendalia.ssp.base.core.frame.interfaces;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;

public interface IAdInnerView {

	/**
	 * 渲染view
	 */
	boolean renderAdView(Ad ad);

	/**
	 * 获取加载的物料view
	 */
	View getView();

	/**
	 * 每一个view都有自己的回收逻辑
	 */
	void recycleView();

	/**
	 * 显示
	 */
	boolean showView();
	
	void setOnDrawListener(AdInnerViewOnDrawListener listener);
	
	void drawAdLogo(Canvas canvas,float density);
	
	RectF drawAdProccess(Canvas canvas, String text, int offsetX, int offsetY, int width, int height, int duration);
	
	RectF drawText(Canvas canvas, String text, int offsetX, int offsetY, int width, int height, boolean isMask);

	RectF drawText(Canvas canvas, String text, int offsetX, int offsetY,int width, int height, boolean isMask, boolean isCenter);
	

}
