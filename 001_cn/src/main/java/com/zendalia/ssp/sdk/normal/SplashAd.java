/*
 * Shows a full-screen splash ad over the activity content, then moves on to a target activity.
 * onStart posts CloseTask as a fallback that fires after autoCloseTime. When the ad view shows,
 * that fallback is cancelled, and either DownCountTask counts showAdTime down every 10 ms while
 * redrawing the skip progress, or CloseTask is posted after showAdTime. Closing ends in onAdClose,
 * which starts loopIntent and finishes the activity at most once, guarded by isLoop. Click-state
 * codes from mAdController hide the view, delay the close, or close at once.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

/**
 * 开屏广告
 */
public class SplashAd extends AbsNormalAd implements ClickAdStateChangListener {
	private static final long RESRESHTIME = 10; // 倒计时刷新间隔（毫秒）
	/**
	 * Remaining display time in ms; DownCountTask decreases it and drawView turns it into the skip
	 * progress.
	 */
	private long showAdTime = 3000;
	private long autoCloseTime = 3000;
	private boolean isJumpTargetWhenFail = true; // 开屏广告是否在联网失败时跳转开屏目标页面
	/**
	 * Set by onAdError and cleared by onStart, onAdViewShow and onAdClose.
	 */
	private boolean isFail = false; // 是否在联网失败时
	private boolean isShowCountDown = true; // 是否显示倒计时

	/**
	 * Single instances so Utils.removeCallbacks can cancel the exact Runnables that were posted.
	 */
	private CloseTask closeTask = new CloseTask();
	private DownCountTask downCountTask = new DownCountTask();

	/**
	 * 开屏结束后跳到主界面
	 *
	 * @param mIntent
	 */
	public void setIntent(Intent mIntent) {
		this.loopIntent = mIntent;
	}

	/**
	 * 设置是否在联网失败的时候直接进入目标界面
	 *
	 * @param isJumpTargetWhenFail
	 */
	public void setIsJumpTargetWhenFail(boolean isJumpTargetWhenFail) {
		this.isJumpTargetWhenFail = isJumpTargetWhenFail;
	}

	/**
	 * Becomes true after the first close that passes the guard in onAdClose, which blocks a second
	 * jump and any later show.
	 */
	private boolean isLoop;
	private long startTime;

	private Intent loopIntent;

	private long timeCache = 0;

	public SplashAd(Activity context, Class targetActivityCls, String appSecret) {
		super(context, appSecret, ConstantPool.AdType.SPLASH, "");
		if (targetActivityCls != null) {
			// A null class leaves loopIntent unset, so closing will not navigate unless setIntent
			// supplies one.
			loopIntent = new Intent(context, targetActivityCls);
		}
		// Registers this object so onClickAdStateChang receives click-state changes.
		mAdController.setClickAdListener(this);
	}

	private long getDelayTime() {
		// Time left of autoCloseTime since onStart, or 500 once it has passed. Example:
		// autoCloseTime 3000 with an error at 1200 ms gives 1800; at 3400 ms it gives 500.
		long currentTimeMillis = System.currentTimeMillis();
		long mil = currentTimeMillis - startTime;
		if (mil < autoCloseTime) {
			return autoCloseTime - mil;
		}
		return 500;
	}

	private void removeAdView() {
		final SplashAdView adView = (SplashAdView) getAdView();
		if (adView != null) {
			// The view is hidden after 150 ms rather than detached.
			adView.postDelayed(new Runnable() {

				@Override
				public void run() {
					adView.setVisibility(View.GONE);
				}
			}, 150);
		}
	}

	@Override
	protected AbsAdView createAdView(Context context) {
		return new SplashAdView(context);
	}

	@Override
	protected String getDefaultImg() {
		return null;
	}

	@Override
	protected void onAdClose(int closeType) {
		try {
			// Navigation runs when there was no failure, or a failure with jump-on-fail enabled,
			// and only if no jump has happened yet.
			if (((isFail && isJumpTargetWhenFail) | !isFail) && !isLoop) {
				LogUtils.d("onAdClose:");
				if (loopIntent != null) {
					if (mContextWeak.get() instanceof Activity) {
						Activity activity = (Activity) mContextWeak.get();
						LogUtils.d("activity.getClass().getName():");
						// If the intent targets the current activity class, nothing is started,
						// but the ad id is still removed and isLoop is still set.
						if (loopIntent.getComponent() == null
								|| !TextUtils.equals(activity.getClass().getName(),
								loopIntent.getComponent().getClassName())) {
							loopIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							activity.startActivity(loopIntent);
							activity.finish();
							activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							isLoop = true;
						}
					}
				}
				removeAdID();
				isLoop = true;
			}
			isFail = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdError(final String msg, final int errCode) {
		// The fallback close is cancelled; base onAdError takes over the closing.
		Utils.removeCallbacks(closeTask);
		isFail = true;
		LogUtils.d("onAdError:");
		long postDelayTime = 0;
		if (isJumpTargetWhenFail) {
			// Delay is min(getDelayTime(), 2000). Example: an error 500 ms after onStart with
			// autoCloseTime 3000 gives 2500, clamped to 2000. With jump-on-fail off the delay is
			// 0.
			postDelayTime = getDelayTime();
			postDelayTime = Math.min(postDelayTime, 2000);
		}
		Utils.postDelayed(new Runnable() {

			@Override
			public void run() {
				SplashAd.super.onAdError(msg, errCode);
			}
		}, postDelayTime);
	}

	@Override
	protected void onAdViewShow() {
		try {
			isFail = false;
			if (!isLoop) {
				LogUtils.d("onAdViewShow:");
				SplashAdView adView = (SplashAdView) getAdView();
				// Attached full-screen to the activity content only when the view is not already
				// attached.
				if (adView.getParent() == null
						&& mContextWeak.get() instanceof Activity) {
					((ViewGroup) ((Activity) mContextWeak.get())
							.findViewById(android.R.id.content)).addView(adView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// The autoCloseTime fallback is replaced by the countdown, which starts after 800
				// ms, or by a single close after showAdTime.
				Utils.removeCallbacks(closeTask);
				if(isShowCountDown){
					Utils.postDelayed(downCountTask, 800);
				}else {
					Utils.postDelayed(closeTask.setCloseType(0), showAdTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAdViewShow();
	}

	@Override
	public void onClickAdStateChang(int statCode) {
		// Codes 1 and 32 hide the view and stop both timers. Codes 2, 33 and 34 reschedule the
		// close for 500 ms later. Code 35 closes at once.
		switch (statCode) {
		case 1:
		case 32:
			removeAdView();
			Utils.removeCallbacks(closeTask);
			Utils.removeCallbacks(downCountTask);
			break;
		case 2:
		case 33:
		case 34:
			Utils.removeCallbacks(closeTask);
			Utils.postDelayed(closeTask.setCloseType(0), 500);
			break;
		case 35:
			Utils.removeCallbacks(closeTask);
			closeView(0);
			Utils.removeCallbacks(downCountTask);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		isFail = false;
		startTime = System.currentTimeMillis();
		LogUtils.d("onStart:");
		Log.i("SplashAd", "onStart: VER_CODE=1");
		// Fallback close if the ad view never shows to cancel it.
		Utils.postDelayed(closeTask, autoCloseTime);
	}

	public void setAutoCloseTime(long autoCloseTime) {
		// Values below 3000 ms are raised to 3000.
		this.autoCloseTime = Math.max(autoCloseTime, 3000);
	}

	public void setShowAdTime(long showAdTime) {
		// Accepted only strictly between 3000 and 100000 ms; any other value is ignored.
		if (showAdTime <= 3000 || showAdTime >= 100000) {
			return;
		}
		this.showAdTime = showAdTime;
	}

	/**
	 * 是否需要跳过mask
	 * @param isShowCountDown
     */
	public void showCountDown(boolean isShowCountDown){
		this.isShowCountDown = isShowCountDown;
	}

	public final class SplashAdView extends AbsAdView {
		public SplashAdView(Context context) {
			super(context);
			screenSizes = Utils.getScreenSize(false);
		}

		@Override
		protected void drawView(Canvas canvas) {
			drawAdMark(canvas, Utils.dp2px(10), Utils.dp2px(12));
			// Progress is showAdTime*100/autoCloseTime. Example: 1500 ms left of 3000 gives 50.
			drawProgressView(canvas, Utils.dp2px(12), "跳过", Utils.dp2px(15), showAdTime * 100 / autoCloseTime);
			drawLogo(canvas, 1.5f);
		}

		@Override
		public int[] getViewSize() {
			return new int[] { screenSizes[0], screenSizes[1] };
		}
	}

	private class CloseTask implements Runnable {

		private int closeType;

		/**
		 * Returns this so setting and posting fit in one expression; the instance is shared, so
		 * the last type set is the one used.
		 */
		private Runnable setCloseType(int closeType) {
			this.closeType = closeType;
			return this;
		}

		@Override
		public void run() {
			LogUtils.d("CloseTask:");
			// Calls the base class closeView, then stops the countdown.
			SplashAd.super.closeView(closeType);
			Utils.removeCallbacks(downCountTask);
		}

	}

	private class DownCountTask implements Runnable {

		@Override
		public void run() {
			// Once mAdInfo is dismissed the countdown stops without reposting itself.
			if (!mAdInfo.isDismiss) {
				long currentTimeMillis = System.currentTimeMillis();
				long dTime = 0;
				// The first tick subtracts 0 because timeCache is still 0; later ticks subtract
				// the real time elapsed since the previous tick.
				if (timeCache != 0) {
					dTime = currentTimeMillis - timeCache;
				}
				timeCache = currentTimeMillis;
				showAdTime -= dTime;
				// With less than one 10 ms tick left, the ad is closed now instead of scheduling
				// another tick.
				if (showAdTime < RESRESHTIME) {
					closeTask.setCloseType(0);
					closeTask.run();
				}  else {
					getAdView().innerView.getView().invalidate();
					Utils.postDelayed(this, RESRESHTIME);
				}
			}
		}
	}
}
