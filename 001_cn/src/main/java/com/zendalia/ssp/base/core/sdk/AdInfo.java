/*
 * Per-ad flags shared by AbstractAd and its view to gate rendering, showing, closing, attachment
 * checks and the close button.
 */
package com.zendalia.ssp.base.core.sdk;

public class AdInfo {

	public boolean isShowNow = true;
	/**
	 * 是否自动关闭
	 */
	public boolean autoClose = true;
	/**
	 * 判断广告与父布局是否绑定
	 */
	boolean mAttach;
	/**
	 * 广告资源是否准备好
	 */
	public boolean isReady;
	/**
	 * 是否已显示
	 */
	public boolean isShow;
	/**
	 * 是否已关闭
	 */
	public boolean isDismiss;
	/**
	 * 是否显示关闭按钮
	 */
	boolean isCloseBtnVisible =true;

	/**
	 * 用户点击广告时是否关闭开屏
	 */
	public boolean closeWhenAdClicked = true;

}
