/*
 * Hosts a paging CustomViewPager driven by a LoopPagerAdapter, with a row of dot indicators drawn
 * over its bottom edge. setAdapter builds one dot per real item, allows swiping only when there
 * are at least two items, and moves to the adapter's middle position. A PageHandler posts message
 * 1 every AUTO_SCROLL_DELAY ms to advance one page. It starts when the view is attached and when a
 * touch is released or cancelled, and it stops on touch down and on detach. Selecting the first or
 * last virtual page sets needsReset, and once scrolling settles the pager jumps back to the
 * matching middle page.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LooperBannerViewPager extends FrameLayout implements
		ViewPager.OnPageChangeListener {
	/**
	 * Milliseconds between automatic page advances.
	 */
	private static int AUTO_SCROLL_DELAY = 3000;
	
	private static final String TAG = "LooperBannerViewPager";
	private LoopPagerAdapter adapter;
	private ArrayList<ImageView> indicators;
	private LinearLayout indicatorContainer;
	/**
	 * Real index of the dot currently drawn as selected; updateIndicator reads it and then
	 * replaces it.
	 */
	private int lastPosition;
	private PageHandler handler;
	private Context mContext;
	/**
	 * Set when the first or last virtual page is selected, and cleared once the jump back to the
	 * middle is done.
	 */
	private boolean needsReset = false;
	private boolean showIndicator;
	private CustomViewPager viewPager;

	public LooperBannerViewPager(Context context) {
		super(context);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(context);
	}

	public LooperBannerViewPager(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(context);
	}

	public LooperBannerViewPager(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(context);
	}

	public LooperBannerViewPager(Context context,
			AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.lastPosition = 0;
		this.showIndicator = true;
		init(context);
	}

	private void createIndicators(int count) {
		this.indicators.clear();
		this.indicatorContainer.removeAllViews();
		// With indicators hidden or at most one item, no dots are made, which leaves the
		// indicators list empty.
		if (!this.showIndicator || count <= 1)
			return;
		int i = 0;
		while (i < count) {
			ImageView dot = new ImageView(this.mContext);
			// The dot for the real item the pager currently shows starts as selected.
			if (i == getRealCurrentItem())
				dot.setImageResource(R.drawable.banner_selected);
			else
				dot.setImageResource(R.drawable.banner_unselected);
			int dotSize = this.mContext.getResources().getDimensionPixelSize(
					R.dimen.nt_8_dp);
			dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
			this.indicators.add(dot);
			// A spacer goes before every dot except the first. The indicators list holds only the
			// dots, so its index equals the real item position.
			if (i != 0) {
				Space spacer = new Space(this.mContext);
				spacer.setLayoutParams(new LinearLayout.LayoutParams(this.mContext.getResources().getDimensionPixelSize(R.dimen.nt_8_dp), LinearLayout.LayoutParams.WRAP_CONTENT));
				this.indicatorContainer.addView(spacer);
			}
			this.indicatorContainer.addView(dot);
			i += 1;
		}
	}

	private void init(Context context) {
		this.mContext = context;
		this.indicators = new ArrayList<ImageView>();
		this.handler = new PageHandler(this);
		setupViews();
	}

	private void setupViews() {
		setClipChildren(false);
		this.indicatorContainer = new LinearLayout(this.mContext);
		this.indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorParams.bottomMargin = this.mContext.getResources()
				.getDimensionPixelSize(R.dimen.nt_9_dp);
		this.indicatorContainer.setLayoutParams(indicatorParams);
		this.viewPager = new CustomViewPager(this.mContext);
		FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.viewPager.setLayoutParams(pagerParams);
		this.viewPager.setClipChildren(false);
		// Keeps three pages on each side of the current one alive.
		this.viewPager.setOffscreenPageLimit(3);
		this.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.viewPager.addOnPageChangeListener(this);
		addView(this.viewPager);
		// Added after the pager, so the FrameLayout draws the indicators on top of the pages.
		addView(this.indicatorContainer);
	}

	private void updateIndicator() {
		int previous = this.lastPosition;
		int current = getRealCurrentItem();
		// Skips the drawable swap when there are no dots to swap, but lastPosition is still
		// updated so later swaps start from the right dot.
		if ((this.showIndicator) && (previous < this.indicators.size())
				&& (current < this.indicators.size())) {
			this.indicators.get(previous).setImageResource(R.drawable.banner_unselected);
			this.indicators.get(current).setImageResource(R.drawable.banner_selected);
		}
		this.lastPosition = current;
	}

	public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.viewPager.addOnPageChangeListener(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pauses auto-scroll while a finger is down and resumes it on release or cancel. The event
		// is still passed on to the pager.
		switch (ev.getAction()) {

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
		return super.dispatchTouchEvent(ev);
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
		// Removes any pending advance before detaching, so the handler stops moving a view that is
		// off screen.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once settled at either end of the strip, jumps without animation to the middle page that
		// shows the same item, so looping never runs out.
		if ((state == ViewPager.SCROLL_STATE_IDLE) && (this.needsReset)) {
			// Example with 3 items: settling on virtual page 9999 gives real item 0, so the pager
			// jumps to 4998 + 0 without animation.
			this.viewPager.setCurrentItem(this.adapter.getInitialPosition() + getRealCurrentItem(), false);
			this.needsReset = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (this.adapter == null)
			return;
		if (this.adapter.getRealCount() == 0)
			return;
		// The two virtual ends are page 0 and getCount() - 1, which is 9999.
		if ((position == -1 + this.adapter.getCount()) || (position == 0))
			this.needsReset = true;
		updateIndicator();
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(LoopPagerAdapter adapter) {
		this.adapter = adapter;
		this.viewPager.setAdapter(adapter);
		int realCount = this.adapter.getRealCount();
		ThemeLog.debug(TAG, "realCount = " + realCount);
		createIndicators(realCount);
		if (realCount > 1)
			this.viewPager.setSlideEnable(true);
		else
			this.viewPager.setSlideEnable(false);
		// Starting near the middle leaves about 5000 pages in each direction.
		this.viewPager.setCurrentItem(this.adapter.getInitialPosition(), false);
	}

	public void startAutoScroll() {
		// Posts only when no advance is already queued, so repeated starts keep a single pending
		// message.
		if (!this.handler.hasMessages(1))
			this.handler.sendEmptyMessageDelayed(1, AUTO_SCROLL_DELAY);
	}

	public void stopAutoScroll() {
		if (this.handler.hasMessages(1))
			this.handler.removeMessages(1);
	}

	private static class PageHandler extends Handler {
		/**
		 * Holds the banner weakly so a queued message does not keep it reachable. Once the banner
		 * is gone, messages are dropped.
		 */
		WeakReference<LooperBannerViewPager> pagerRef;

		public PageHandler(LooperBannerViewPager pager) {
			this.pagerRef = new WeakReference<LooperBannerViewPager>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			LooperBannerViewPager pager = this.pagerRef.get();
			if (pager == null)
				return;
			switch (msg.what) {
			
			case 1:
				// The chain re-posts itself only while scrollToNext returns true. It stops when
				// there is no adapter or fewer than two items, and startAutoScroll restarts it.
				if (pager.scrollToNext())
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
		// Animates to the next virtual page. Reaching an end sets needsReset through
		// onPageSelected.
		this.viewPager.setCurrentItem(1 + this.viewPager.getCurrentItem(), true);
		return true;
	}
}
