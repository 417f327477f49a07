package com.zendalia.ssp.sdk.inf;

import android.content.Intent;
import android.support.annotation.Keep;
import android.view.View;

/**
 * 开屏广告
 *
 */
@Keep
public interface SplashAd {
	//设置展示时间
	void setShowAdTime(long showAdTime);
	//设置自动关闭时间
	void setAutoCloseTime(long autoCloseTime);
	//设置Intent
	void setIntent(Intent intent);
	//无广告时，是否自动跳转指定界面
	void setIsJumpTargetWhenFail(boolean isJumpTarget);
	//开屏广告显示跳转倒计时
	void showCountDown(boolean showCountDown);
	//获取开屏广告VIew
	View getAdView();
	//设置品牌推广图
	void setBrandPormotionImg(int resRawId);
	//获取原始对象
	Object getOrigin();
}
