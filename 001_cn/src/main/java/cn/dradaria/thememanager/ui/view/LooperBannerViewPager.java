package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Banner around a LoopPagerAdapter that advances one page every AUTO_SCROLL_DELAY ms while
 * attached and untouched, with one dot per real item.
 */
public class LooperBannerViewPager extends FrameLayout implements
		ViewPager.OnPageChangeListener {
	private static int AUTO_SCROLL_DELAY = 3000;
	
	private static final String TAG = "LooperBannerViewPager";
	private LoopPagerAdapter adapter;
	private ArrayList<ImageView> indicators;
	private LinearLayout indicatorContainer;
	private int lastPosition;
	private PageHandler handler;
	private Context mContext;
	private boolean needsReset = false;
	private boolean showIndicator;
	private CustomViewPager viewPager;

	public LooperBannerViewPager(Context paramContext) {
		super(paramContext);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(paramContext);
	}

	public LooperBannerViewPager(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(paramContext);
	}

	public LooperBannerViewPager(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(paramContext);
	}

	public LooperBannerViewPager(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
		super(paramContext, paramAttributeSet, paramInt1, paramInt2);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(paramContext);
	}

	private void createIndicators(int paramInt) {
		this.indicators.clear();
		this.indicatorContainer.removeAllViews();
		// The lists are cleared before this return, so dots from an earlier adapter disappear when
		// the new one has one item or fewer.
		if (!this.showIndicator || paramInt <= 1)
			return;
		int i = 0;
		while (i < paramInt) {
			ImageView localImageView = new ImageView(this.mContext);
			if (i == getRealCurrentItem())
				localImageView.setImageResource(R.drawable.banner_selected);
			else
				localImageView.setImageResource(R.drawable.banner_unselected);
			int j = this.mContext.getResources().getDimensionPixelSize(
					R.dimen.nt_8_dp);
			localImageView.setLayoutParams(new LinearLayout.LayoutParams(j, j));
			this.indicators.add(localImageView);
			// Every dot but the first is preceded by a spacer, which gives gaps between dots and
			// none at the start.
			if (i != 0) {
				Space localSpace = new Space(this.mContext);
				localSpace.setLayoutParams(new LinearLayout.LayoutParams(this.mContext.getResources().getDimensionPixelSize(R.dimen.nt_8_dp), -2));
				this.indicatorContainer.addView(localSpace);
			}
			this.indicatorContainer.addView(localImageView);
			i += 1;
		}
	}

	private void init(Context paramContext) {
		this.mContext = paramContext;
		this.indicators = new ArrayList<ImageView>();
		this.handler = new PageHandler(this);
		setupViews();
	}

	private void setupViews() {
		setClipChildren(false);
		this.indicatorContainer = new LinearLayout(this.mContext);
		this.indicatorContainer.setOrientation(0);
		FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(
				-2, -2);
		// 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL (80 | 1).
		localLayoutParams1.gravity = 81;
		localLayoutParams1.bottomMargin = this.mContext.getResources()
				.getDimensionPixelSize(R.dimen.nt_9_dp);
		this.indicatorContainer.setLayoutParams(localLayoutParams1);
		this.viewPager = new CustomViewPager(this.mContext);
		FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(
				-2, -2);
		this.viewPager.setLayoutParams(localLayoutParams2);
		this.viewPager.setClipChildren(false);
		this.viewPager.setOffscreenPageLimit(3);
		// 2 is View.OVER_SCROLL_NEVER.
		this.viewPager.setOverScrollMode(2);
		this.viewPager.addOnPageChangeListener(this);
		addView(this.viewPager);
		addView(this.indicatorContainer);
	}

	private void updateIndicator() {
		int i = this.lastPosition;
		int j = getRealCurrentItem();
		// Guards indices beyond the dot list, for example when no dots were created.
		if ((this.showIndicator) && (i < this.indicators.size())
				&& (j < this.indicators.size())) {
			ImageView localImageView1 = this.indicators.get(i);
			localImageView1.setImageResource(R.drawable.banner_unselected);
			ImageView localImageView2 = this.indicators.get(j);
			localImageView2.setImageResource(R.drawable.banner_selected);
		}
		// Updated even without dots, so the next call clears the right dot.
		this.lastPosition = j;
	}

	public void addPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener) {
		this.viewPager.addOnPageChangeListener(paramOnPageChangeListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		int i = paramMotionEvent.getAction();
		// Auto scroll pauses while a finger is down and resumes on up or cancel, so the banner
		// does not move under the finger.
		switch (i) {

		case MotionEvent.ACTION_DOWN:
			stopAutoScroll();
			break;

		case MotionEvent.ACTION_UP:
			startAutoScroll();
			break;

		case MotionEvent.ACTION_CANCEL:
			startAutoScroll();
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	public int getRealCurrentItem() {
		if (this.adapter != null)
			return this.adapter.getRealPosition(this.viewPager.getCurrentItem());
		return 0;
	}

	public ViewPager getViewPager() {
		return this.viewPager;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageScrollStateChanged(int paramInt) {
		// 0 is ViewPager.SCROLL_STATE_IDLE. Once settled at either end of the strip, jumps without
		// animation to the middle page that shows the same item, so looping never runs out.
		if ((paramInt == 0) && (this.needsReset)) {
			int i = this.adapter.getInitialPosition() + getRealCurrentItem();
			this.viewPager.setCurrentItem(i, false);
			this.needsReset = false;
		}
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
	}

	@Override
	public void onPageSelected(int paramInt) {
		if (this.adapter == null)
			return;
		if (this.adapter.getRealCount() == 0)
			return;
		// Only flags the reset; jumping here would interrupt the scroll that is still settling.
		if ((paramInt == -1 + this.adapter.getCount()) || (paramInt == 0))
			this.needsReset = true;
		updateIndicator();
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(LoopPagerAdapter paramLoopPagerAdapter) {
		this.adapter = paramLoopPagerAdapter;
		this.viewPager.setAdapter(paramLoopPagerAdapter);
		int i = this.adapter.getRealCount();
		ThemeLog.debug(TAG, "realCount = " + i);
		createIndicators(i);
		// Swiping is enabled only when there are at least two items to move between.
		if (i > 1)
			this.viewPager.setSlideEnable(true);
		else
			this.viewPager.setSlideEnable(false);
		// Starts in the middle so the user can swipe back as well as forward.
		int j = this.adapter.getInitialPosition();
		this.viewPager.setCurrentItem(j, false);
	}

	public void startAutoScroll() {
		// At most one tick is pending, so repeated starts do not make scrolling faster.
		if (!this.handler.hasMessages(1))
			this.handler.sendEmptyMessageDelayed(1, AUTO_SCROLL_DELAY);
	}

	public void stopAutoScroll() {
		if (this.handler.hasMessages(1))
			this.handler.removeMessages(1);
	}

	/**
	 * Holds the banner weakly so a pending message does not keep it alive; the message is dropped
	 * once it has been collected.
	 */
	private static class PageHandler extends Handler {
		WeakReference<LooperBannerViewPager> pagerRef;

		public PageHandler(LooperBannerViewPager paramLooperBannerViewPager) {
			this.pagerRef = new WeakReference<LooperBannerViewPager>(paramLooperBannerViewPager);
		}

		@Override
		public void handleMessage(Message paramMessage) {
			LooperBannerViewPager localLooperBannerViewPager = this.pagerRef.get();
			if (localLooperBannerViewPager == null)
				return;
			switch (paramMessage.what) {
			
			case 1:
				// Reschedules only while scrollToNext returns true, so with no adapter or fewer
				// than two items the loop stops until startAutoScroll runs again.
				if (localLooperBannerViewPager.scrollToNext())
					sendEmptyMessageDelayed(1, AUTO_SCROLL_DELAY);
				return;
				
			default:
			}
		}
	}

	private boolean scrollToNext() {
		if ((this.adapter == null) || (this.viewPager == null))
			return false;
		if (this.adapter.getRealCount() < 2)
			return false;
		if ((this.adapter.getRealCount() <= 1) || (this.viewPager == null))
			return true;
		// Moves one virtual page forward; the ends are handled by the reset in
		// onPageScrollStateChanged.
		int i = 1 + this.viewPager.getCurrentItem();
		this.viewPager.setCurrentItem(i, true);
		return true;
	}
}
