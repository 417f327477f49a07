/*
 * Base for one ad type. It builds request parameters, gets an IAdControl from DexManager, and
 * requests an ad. When onAdReach delivers the ad, it is rendered into a lazily created
 * AbstractAdView and then either reported ready or shown through Utils.post and polled for
 * visibility. Errors close with state 4, are reported, and may render a default image ad. The
 * inner view class draws the mark, close control and logo through IAdInnerView, and turns a tap
 * inside the drawn close area into close state 2. Both classes share flags through AdInfo.
 */
package com.zendalia.ssp.base.core.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.error.ReportErrorManager;
import com.zendalia.ssp.base.core.request.ad.CloseAdSendProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.hotfix.DexManager;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbstractAd implements AdStateChangListener {

	protected AdParameter mAdParameter;
	protected IAdControl mAdController;
	protected AdInfo mAdInfo;
	protected ErrorInfo mErrorInfo;
	protected Ad mAd;
	/**
	 * A weak reference does not keep the context from being collected; isScreenOn and getAdView
	 * dereference it directly.
	 */
	protected WeakReference<Context> mContextWeak;
	/**
	 * 是否是轮播广告
	 */
	protected boolean mIsCarousel = false;
	private AbstractAdView mAdView;
	/**
	 * Layout resource overlaid on a brand-promotion ad in showAdView; -1 means none was set.
	 */
	private int mResId = -1;

	/**
	 * Each ad gets its own AdInfo, ErrorInfo and AdParameter. The controller that requests ads,
	 * reports trackers, checks coverage and supplies the inner view comes from DexManager.
	 */
	protected AbstractAd(Context context, String publickey, String adSlotId,
						 String appId, ConstantPool.AdType adType, String version) {
		mContextWeak = new WeakReference<Context>(context);
		mAdInfo = new AdInfo();
		mErrorInfo = new ErrorInfo();
		mAdParameter = new AdParameter(publickey, appId, adSlotId, adType, version);
		mAdController = DexManager.getInstance(mContextWeak.get())
				.getAdControl(mContextWeak);
	}

	/**
	 * Polls whether the shown ad is visible. It does nothing without a view or while the screen is
	 * off. If the controller reports the view not covered at the 0.5 threshold, it redraws the
	 * close button and reports tracker type 0. Otherwise it retries every 500 ms until 3000 ms
	 * after this call, then reports either a missing attach or covering. A view covered the whole
	 * time gets about seven runs.
	 */
	protected void checkView() {
		if (mAdView == null) {
			return;
		}
		if (!isScreenOn()) {
			return;
		}
		final long time = System.currentTimeMillis();
		Utils.post(new Runnable() {

			int checkTimes = 0;

			@Override
			public void run() {
				// The first run skips this check, so the posted show step can set isShow first.
				// Later runs stop with -5 once showAdView has failed.
				if (checkTimes != 0 && !mAdInfo.isShow) {
					LogUtils.d("checkView 广告展现失败");
					String errorMsg = "广告展现失败 mAdInfo.isShow = " + mAdInfo.isShow;
					onAdError(errorMsg, -5);
					return;
				}
				checkTimes++;
				if (!isViewCovered(mAdView, 0.5f)) {
					mAdView.showCloseBtn();

					mAdController.reportTracker(mAd, 0);
				} else {
					if ((System.currentTimeMillis() - time) < 3000) {
						Utils.postDelayed(this, 500);
					} else {
						// mAttach is set only by onAttachedToWindow, so false here means the host
						// never added the view within three seconds.
						if (!mAdInfo.mAttach) {
							mAdInfo.isShow = false;
							LogUtils.d("3秒内没有被加载到父布局中");
							onAdError("3秒内没有被加载到父布局中", -5);
						} else {
							mAdInfo.isShow = false;
							LogUtils.d("广告被遮挡");
							ReportErrorManager.getInstance().reportError(mErrorInfo,
									-5, "广告被遮挡");
						}
					}
				}

			}
		});

	}

	/**
	 * Runs on the Utils.post queue. The isDismiss check makes onCloseAd and onAdClose run at most
	 * once per show. States used in this code: 2 close button, 3 detach, 4 error, 5 monkey test.
	 */
	protected void closeView(final int closeState) {
		Utils.post(new Runnable() {
			@Override
			public void run() {
				/* 防止重复关闭 */
				if (mAdInfo.isDismiss) {
					return;
				}
				LogUtils.i("closeView  closeType : " + closeState);
				onCloseAd(closeState);
				onAdClose(closeState);
				// ReportError
				if (!mAdInfo.isShow && closeState != 4 && closeState != 3) {

					// Closing an ad that was never shown is reported, except for detach (3) and
					// error (4) closes.
					ReportErrorManager.getInstance().reportError(mErrorInfo,
							-5,
							AbstractAd.this.getClass().getSimpleName() + "广告未展示！广告关闭类型： "
									+ closeState);
				}
				// 置位已关闭标志
				mAdInfo.isDismiss = true;
			}
		});
	}

	protected abstract AbstractAdView createAdView(Context context);

	/**
	 * Created on the first call and reused; synchronized so concurrent callers share one view. The
	 * unchecked cast lets callers take a subclass type, and a wrong T fails with
	 * ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends AbstractAdView> T getAdView() {
		if (mAdView == null) {
			mAdView = createAdView(mContextWeak.get());
		}
		return (T) mAdView;
	}

	protected abstract String getDefaultImg();

	public boolean isScreenOn() {
		PowerManager powerManager = (PowerManager) mContextWeak.get()
				.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	protected boolean isViewCovered(View view, float visibility) {
		return mAdController.isViewCovered(view, visibility);
	}

	protected abstract void onAdClose(int reason);

	/**
	 * Closes with state 4, reports the code, then renders the subclass default image, if any, as a
	 * local Ad with the default creative type and interaction type 3 through showDefaultAd.
	 */
	@Override
	public void onAdError(String errorMsg, int eCode) {

		closeView(4);

		ReportErrorManager.getInstance().reportError(mErrorInfo,
				eCode, errorMsg);
		LogUtils.e(errorMsg);

		String image = getDefaultImg();
		LogUtils.d("defaultImg:" + image);
		if (TextUtils.isEmpty(image)) {
			LogUtils.e("no default img");
		} else {
			Ad ad = new Ad();
			ad.imgurl = image;
			ad.creative_type = Ad.CRE_TYPE_DEFAULT;
			ad.interaction_type = 3;
			ad.clkurl = "http://ui.example/app/detail/5";
			showDefaultAd(ad);
		}
	}

	/**
	 * Error codes: -4 when rendering fails, -3 when rendering took at least ad.rdto milliseconds.
	 * For example, 120 ms against rdto 100 times out. With isShowNow false, onAdReady leaves
	 * showing to the subclass.
	 */
	@Override
	public void onAdReach(Ad ad) {
		LogUtils.i("onAdReach " + LogUtils.formatDate(System.currentTimeMillis()));

		mAd = ad;
		mAd.isCarousel = mIsCarousel;
		// The requested size is copied only when it has exactly two entries: index 0 is the width,
		// index 1 the height.
		if (mAdParameter.adViewSize != null
				&& mAdParameter.adViewSize.length == 2) {
			mAd.req_h = mAdParameter.adViewSize[1];
			mAd.req_w = mAdParameter.adViewSize[0];
		}
		// 初始化广告资源
		long startTime = System.currentTimeMillis();
		mAdInfo.isReady = getAdView().renderAdView(mAd);

		if (!mAdInfo.isReady) {
			String errorMsg = "广告渲染失败，createType:" + mAd.creative_type +"\n ImgUrl : " + mAd.imgurl ;

			LogUtils.d("onAdReach    errorMsg : " + errorMsg);
			onAdError(errorMsg, -4);
			return;
		} else if (!mAdInfo.isShowNow) {
			onAdReady();
		} else {

			long currentTime = System.currentTimeMillis();
			long time = (currentTime - startTime);
			if(time >= ad.rdto){
				String errorMsg = "广告渲染超时   超时时间 ："+ ad.rdto + "\n ImgUrl : " + ad.imgurl ;
				LogUtils.d("onAdReach    errorMsg : " + errorMsg);
				onAdError(errorMsg, -3);
				return;
			}

			// Resetting isDismiss lets showAdView, which refuses a dismissed ad, show a new ad on
			// this instance; the posted step then overwrites isShow with the real result.
			mAdInfo.isShow = true;
			mAdInfo.isDismiss = false;
			Utils.post(new Runnable() {
				@Override
				public void run() {
					mAdInfo.isShow = getAdView().showAdView();
					LogUtils.d("onAdReach    isShow : " + mAdInfo.isShow);
				}
			});
			checkView();
		}

	}

	@Override
	public void onNativeAdReach(List<Ad> adList) {
		// default nothing
	}

	protected abstract void onAdReady();

	protected abstract void onAdViewShow();

	protected abstract void onCloseAd(int reason);

	@Override
	public void onStart() {
		LogUtils.i("onStartRequestAd " + LogUtils.formatDate(System.currentTimeMillis()));
	}

	protected void removeSelf() {
		Utils.removeSelf(getAdView());
	}

	/**
	 * Locks on the class, so requests from all instances pass through this step one at a time. The
	 * size stored here is read later by onAdReach. The controller calls back this object as its
	 * AdStateChangListener.
	 */
	protected void requestAd(int[] adViewSize) {
		synchronized (AbstractAd.class) {
			mAdParameter.adViewSize = adViewSize;
			mAdController.requestAd(mAdParameter, mErrorInfo, AbstractAd.this);
		}
	}

	/**
	 * Follows onAdReach's rendering path without the timeout check, error report or checkView. A
	 * failed render just returns, so a broken default ad cannot re-enter onAdError.
	 */
	private void showDefaultAd(Ad ad) {
		mAd = ad;
		mAd.isCarousel = mIsCarousel;
		if (mAdParameter.adViewSize != null
				&& mAdParameter.adViewSize.length == 2) {
			mAd.req_h = mAdParameter.adViewSize[1];
			mAd.req_w = mAdParameter.adViewSize[0];
		}
		long showStartTime = System.currentTimeMillis();
		mAdInfo.isReady = getAdView().renderAdView(mAd);

		if (!mAdInfo.isReady) {
			String errorMsg = "广告打底渲染失败，createType:" + mAd.creative_type +"\n ImgUrl : " + mAd.imgurl ;
			return;
		} else if (!mAdInfo.isShowNow) { // 控制立即展示
			onAdReady();
		} else {

			showStartTime = System.currentTimeMillis();

			Utils.post(new Runnable() {
				@Override
				public void run() {
					mAdInfo.isShow = true;
					mAdInfo.isDismiss = false;
					mAdInfo.isShow = getAdView().showAdView();
					LogUtils.d("onAdReach    isShow : " + mAdInfo.isShow);
				}
			});
		}
	}

	/**
	 * 广告关闭按钮封装
	 */
	public abstract class AbstractAdView extends FrameLayout implements
			View.OnClickListener {
		/**
		 * Rectangle returned when the close control was last drawn. It is null while the button is
		 * hidden, so ACTION_UP does not close.
		 */
		private RectF closeArea;
		public IAdInnerView innerView;
		/**
		 * Screen size read once per view; index 0 is the width basis for getSmartSize.
		 */
		protected int[] screenSizes = Utils.getScreenSize(true);


		/**
		 * getViewSize is called here, before any subclass field initializers or constructor body
		 * run, so it must not depend on them.
		 */
		@SuppressLint("ClickableViewAccessibility")
		protected AbstractAdView(Context context) {
			super(context);
			// 阻止事件传播，否则如果该控件在可点击控件内，它的点击事件可能会被父控件拦截
			this.setOnTouchListener(null);
			this.setOnClickListener(null);
			int[] adSize = this.getViewSize();
			innerView = mAdController.getAdInnerView(context, adSize[0],
					adSize[1]);
			// Every draw of the inner view calls drawView, where subclasses paint the mark, close
			// control and logo.
			innerView.setOnDrawListener(new AdInnerViewOnDrawListener() {

				@Override
				public void onAdDraw(Canvas canvas) {
					drawView(canvas);
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(innerView.getView(), params);
		}

		/**
		 * Only requests a redraw; the button itself is painted by drawCloseView when
		 * isCloseBtnVisible is set.
		 */
		private void showCloseBtn(){
			if (mAdInfo.isCloseBtnVisible) {
				innerView.getView().postInvalidate();
			}
		}

		/**
		 * ad_identify 1 draws nothing, 2 draws the label 广告, 3 draws 推广, and any other value draws
		 * nothing.
		 */
		protected void drawAdMark(Canvas canvas, int time, int gravity){

			if (mAd == null){
				return;
			}

			if (mAd.ad_identify == 1){
				return;
			}

			String identify = "";
			if(mAd.ad_identify == 2){
				identify = "广告";
			}else if(mAd.ad_identify == 3){
				identify = "推广";
			}

			if (TextUtils.isEmpty(identify)){
				return;
			}

			this.innerView.drawText(canvas,identify,time,gravity,Utils.dp2px(0), Gravity.LEFT|Gravity.TOP,false,true);
		}

		/**
		 * 自己画关闭按钮
		 */
		protected void drawCloseView(Canvas canvas,int gravity,String strCountDown,int time){

			if (mAd == null){
				return;
			}

			// Draws the countdown text, or × when it is empty, at top right at getSmartSize(14),
			// and keeps the returned rectangle as the touch target for closing.
			if(mAdInfo.isCloseBtnVisible){
				closeArea = this.innerView.drawText(canvas, !TextUtils.isEmpty(strCountDown) ? strCountDown : "×", gravity, time, getSmartSize(14), Gravity.RIGHT |Gravity.TOP, true);
			}else{
				closeArea = null;
			}
		}

		protected void drawLogo(Canvas canvas, float ratio){
			innerView.drawAdLogo(canvas, ratio);
		}

		/**
		 * Same as drawCloseView but draws a progress control, with duration cast to int.
		 */
		protected void drawProgressView(Canvas canvas,int gravity,String strCountDown,int time,long duration){

			if (mAd == null){
				return;
			}

			if(mAdInfo.isCloseBtnVisible){
				closeArea = this.innerView.drawAdProccess(canvas,!TextUtils.isEmpty(strCountDown) ? strCountDown : "×", gravity,time,getSmartSize(2),Gravity.RIGHT| Gravity.TOP,(int) duration);
			}else{
				closeArea = null;
			}
		}

		protected void drawText(Canvas canvas,int time,String text,int gravity, int txtSize) {
			this.innerView.drawText(canvas,text,time,gravity,getSmartSize(14),txtSize,false);
		}

		protected abstract void drawView(Canvas canvas);

		/**
		 * Scales a size made for a 640-pixel-wide screen. With a width of 1080, 14 becomes 1080 /
		 * 640 * 14 = 23.625, truncated to 23.
		 */
		protected int getSmartSize(int standardSize) {
			return (int)(((double) screenSizes[0]) / 640 * standardSize);
		}

		public abstract int[] getViewSize();

		public boolean isAttachToWindow() {
			return mAdInfo.mAttach;
		}

		@Override
		protected void onAttachedToWindow() {
			mAdInfo.mAttach = true;
			LogUtils.i(this.getClass().getSimpleName() + "onAttachedToWindow");
			super.onAttachedToWindow();
		}

		/**
		 * Fast double clicks are ignored and monkey tests close with state 5. Otherwise exposure
		 * is reported when the view is uncovered, then the subclass handles interaction_type and
		 * the controller records the click.
		 */
		@Override
		public void onClick(View v) {

			if(Utils.isFastDoubleClick()){
				return;
			}

			// add for monkey test
			if (SDKInfo.isMonkeyTest) {
				closeView(5);
				return;
			}

			if (mAd == null) {
				return;
			}

			// 曝光类型
			if (!isViewCovered(mAdView, 0.5f)) {
				mAdController.reportTracker(mAd,0);
			}

			onClickAd(mAd.interaction_type);
			mAdController.clickAd(mAd);
		}

		protected abstract void onClickAd(int jumpType);

		/**
		 * Detaching counts as close state 3, which closeView ignores if the ad was already
		 * dismissed.
		 */
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			LogUtils.i("AbstractAd.this.hashCode    :    " + (AbstractAd.this.hashCode()));
			mAdInfo.mAttach = false;
			closeView(3);
		}


		/**
		 * On each axis, EXACTLY keeps the given size plus padding. Otherwise it uses getViewSize
		 * plus padding and forces EXACTLY for the children: AT_MOST with width 600 and padding 10
		 * + 10 gives 620. FrameLayout's onMeasure then sets the final size from the adjusted
		 * specs, replacing the earlier setMeasuredDimension values.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int[] adSize = this.getViewSize();
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int width = 0;
			if (mode == MeasureSpec.EXACTLY) {
				width = widthSize + this.getPaddingLeft()
						+ this.getPaddingRight();
			} else if (adSize != null) {
				width = adSize[0] + this.getPaddingLeft()
						+ this.getPaddingRight();
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
			}
			mode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int height = 0;
			if (mode == MeasureSpec.EXACTLY) {
				height = heightSize + this.getPaddingTop()
						+ this.getPaddingBottom();
			} else if (adSize != null) {
				height = adSize[1] + this.getPaddingTop()
						+ this.getPaddingBottom();
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
						MeasureSpec.EXACTLY);
			}
			this.setMeasuredDimension(width, height);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		protected void recycleView() {
			if (innerView != null) {
				innerView.recycleView();
			}
		}

		/**
		 * Any exception from the inner view becomes false, so onAdReach reports -4 instead of
		 * throwing.
		 */
		boolean renderAdView(final Ad ad) {
			try {
				return innerView.renderAdView(ad);
			} catch (Exception e) {
				LogUtils.e(" 渲染广告失败  Exception 如下：");
				e.printStackTrace();
				return false;
			}
		}

		public void setCloseBtnVisible(boolean visible) {
			mAdInfo.isCloseBtnVisible = visible;
		}

		/**
		 * Ignores the argument: this view is always its own click listener, so every click goes to
		 * onClick.
		 */
		@Override
		public final void setOnClickListener(OnClickListener listener) {
			super.setOnClickListener(this);
		}

		/**
		 * 记录触摸坐标，并处理关闭按钮区域的点击
		 */
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public final void setOnTouchListener(OnTouchListener l) {

			// The argument is ignored. Returning true on a close tap consumes the event, so
			// onClick does not fire; returning false lets normal clicks through.
			super.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(mAd==null){
						return false;
					}
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mAd.down_x = (int) event.getX();
						mAd.down_y = (int) event.getY();
						break;

					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:

						mAd.up_x = (int) event.getX();
						mAd.up_y = (int) event.getY();

						if(closeArea==null){
							return false;
						}

						// Both the down and up points must lie in closeArea, so a drag that starts
						// or ends outside it is treated as a normal click.
						if (closeArea.contains(mAd.down_x, mAd.down_y)
								&& closeArea.contains(mAd.up_x,mAd.up_y)) {
							LogUtils.i("点击了关闭按钮,canClose:"
									+ mAdInfo.isCloseBtnVisible);
							if (mAdInfo.isCloseBtnVisible) {
								closeView(2);

								// 上报关闭广告信息
								AdCloseParameter adCloseParameter = new AdCloseParameter(mAd.campaign_id,mAd.adSlotId,2,"");
								new CloseAdSendProcessor(adCloseParameter,new ErrorInfo(),new AdCloseListener() {									
									@Override
									public void onAdCloseSendError(String errorMsg, int errorCode) {

									}
									
									@Override
									public void onAdSendSuccess() {

									}
								}).process();
							}
							return true;
						}
						
						break;

					default:
						return false;
					}
					
					return false;
				}
			});

		}

		/**
		 * Returns false, which checkView later reports, when the ad is dismissed or not ready,
		 * when the inner view refuses to show, or when any step below throws.
		 */
		public boolean showAdView() {

			if (mAdInfo.isDismiss || !mAdInfo.isReady
					|| !this.innerView.showView()) {

				LogUtils.d("showAdView mAdInfo.isDismiss:    "
						+ mAdInfo.isDismiss + ",mAdInfo.isReady:"
						+ mAdInfo.isReady + ",innerView.showView():"
						+ innerView.showView());

				return false;
			}
			try {
				Animation alphaAnimation = DrawableUtils.getDisplayAnim();
				this.startAnimation(alphaAnimation);
				LogUtils.i(this.getClass().getSimpleName() + "VISIBLE");
				// The overlay needs both a nonzero is_brand_pormotion and a resource from
				// setBrandPormotionImg, and fills the whole frame.
				if (mAd.is_brand_pormotion != 0 && mResId != -1) {
					ImageView iv = new ImageView(mContextWeak.get());
					iv.setImageResource(mResId);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					LayoutParams ivLp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					this.addView(iv, ivLp);
				}
				onAdViewShow();

				this.setBackgroundColor(Color.TRANSPARENT);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		
	}

	/**
	 * Read only in showAdView, so it must be set before the ad is shown to take effect.
	 */
	public void setBrandPormotionImg(int resId) {
		mResId = resId;
	}


}
