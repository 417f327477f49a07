/*
 * Lays out a header, a "sticky_content" child and whatever follows, and scrolls its own content
 * vertically between 0 and `maxScroll`. `maxScroll` is the sticky child's top minus a reserved
 * height, so the sticky child stops that far below the top edge. `onInterceptTouchEvent` decides
 * when a vertical drag belongs to this layout. `onTouchEvent` scrolls, forwards moves to the
 * sticky child and flings on release. `computeScroll` drives the fling frames. Every scroll goes
 * through `scrollTo`, which clamps the offset, sets the 1/2/3 status and notifies the
 * stuck/unstuck listener. Setup is deferred until the window first gains focus.
 */
package cn.dradaria.wear.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import java.util.NoSuchElementException;

public class StickyLayout extends LinearLayout
{
    /**
     * 计算 y 方向速度时使用的单位：每 1650 毫秒的像素数
     */
    private static final int MIDDLE_SCROLL_YVELOCITY = 1650;
    
    /**
     * Touch coordinates recorded at ACTION_DOWN during interception. Interception compares them
     * with later moves to tell vertical from horizontal drags.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Set by interception once a drag is claimed, and cleared by `onTouchEvent` after it sends the
     * synthetic ACTION_DOWN to the sticky view.
     */
    private boolean isDragging = false;
    private float lastTouchX = 0.f;
    /**
     * The previous event's y, updated at the end of every `onTouchEvent`. Each move scrolls by the
     * difference from it.
     */
    private int lastTouchY = 0;
	/**
	 * Becomes true after `initStickyView`. From then on `onMeasure` adds `maxScroll` to the
	 * height.
	 */
	private boolean needsMeasure = false;
    
    private OnGiveUpTouchEventListener giveUpListener = null;
    private OnStickyScrollListener scrollerListener = null;
    private OnNormalHeightListener heightListener;
    
    /**
     * Scroll states set by `scrollTo`: 1 at offset 0, 3 at `maxScroll`, 2 anywhere between.
     */
    private int previousStatus = 1;
    private int status = 1;
    
    private OverScroller scroller = null;
    private View stickyView = null;
    /**
     * With a reserve of 0 the sticky view can scroll right up to the top edge.
     */
    private int stickyReserveHeight = 0;
    private int stickyTop = 0;
    private int maxScroll = 0;
    private int lastScrollY = 0;
    private VelocityTracker velocityTracker = null;
    private int yVelocity = 0;
    
    private int touchSlop = 0;
    /**
     * True only when this layout received the ACTION_DOWN itself. In that case moves are not
     * forwarded to the sticky view.
     */
    private boolean touchDown = false;
    
    public StickyLayout(Context context)
    {
        super(context);
        scroller = new OverScroller(getContext());
    }
    
    public StickyLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new OverScroller(getContext());
    }
    
    @TargetApi(11)
    public StickyLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        scroller = new OverScroller(getContext());
    }
    
    /**
     * Looks up "sticky_content" by name in the app's package and throws NoSuchElementException
     * when no such id exists. It reads `getTop()`, so it depends on layout having already run.
     * Example: top 300 and reserve 50 give a `maxScroll` of 250, which is also reported to the
     * height listener.
     */
    private void initStickyView()
    {
        int id = getResources().getIdentifier("sticky_content", "id",
                getContext().getPackageName());
        if (0 == id)
        {
            throw new NoSuchElementException("Did your view with id \"sticky_content\" exists?");
        }
        
        stickyView = findViewById(id);
        stickyTop = stickyView.getTop();
        maxScroll = stickyTop - stickyReserveHeight;
        
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        if (null != heightListener)
        {
            heightListener.onHeightChanged(maxScroll);
        }
    }
    
    /**
     * The velocity is negated because an upward finger movement (negative velocity) must increase
     * `scrollY`. The fling range is clamped to 0..`maxScroll`.
     */
    private void fling(int velocityY)
    {
        scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, maxScroll);
        invalidate();
    }
    
    /**
     * `onStuck` fires on every `scrollTo` that lands at `maxScroll`, including repeats during a
     * fling. `onUnstuck` fires only on the first step away from it. Reaching the top (status 1) is
     * not reported.
     */
    private void notifyStatusListener()
    {
        if (null == scrollerListener)
        {
            return;
        }
        switch (status)
        {
        case 2:
            if (3 == previousStatus)
            {
                scrollerListener.onUnstuck();
            }
            break;
        case 3:
            scrollerListener.onStuck();
            break;
        }
    }
    
    @Override
    public void computeScroll()
    {
        // While the scroller is running, each frame applies its position through `scrollTo`, so
        // clamping and listeners apply, then schedules another frame.
        if (scroller.computeScrollOffset())
        {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
        
        super.computeScroll();
    }
    
    public int getCurrentStatus()
    {
        return status;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            lastTouchY = downY;
            isDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int dX = x - downX;
            int dY = y - downY;
            // A move is claimed only when it starts at or below the sticky view's current
            // on-screen top, is more vertical than horizontal, and travels at least the touch
            // slop.
            if (y >= stickyTop - getScrollY() && Math.abs(dY) > Math.abs(dX)
                    && Math.abs(dY) >= touchSlop)
            {
                // Below `maxScroll` this layout always takes the drag. Once stuck, it takes only a
                // downward drag, and only when the give-up listener agrees.
                if (getScrollY() < maxScroll
                        || ((null != giveUpListener && giveUpListener.onGiveUpTouchEvent(event)) && dY >= touchSlop))
                {
                    isDragging = true;
                }
            }
            else
            {
                isDragging = false;
            }
            break;
        case MotionEvent.ACTION_UP:
            isDragging = false;
            downX = downY = 0;
        default:
            break;
        }
        return isDragging;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Once set up, the layout is measured exactly `maxScroll` taller than offered. Scrolled
        // fully, it then still fills the parent. Example: 1000 px offered with `maxScroll` 250
        // gives 1250.
        int stretchedHeightSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxScroll, MeasureSpec.EXACTLY);
        if (needsMeasure)
        {
        	super.onMeasure(widthMeasureSpec, stretchedHeightSpec);
        }
        else
        {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int y = (int) event.getY();
        // The tracker is obtained lazily and released on ACTION_UP, so each gesture starts with
        // fresh velocity data.
        if (null == velocityTracker)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        switch (event.getAction())
        {
        case MotionEvent.ACTION_MOVE:
            int dY = y - lastTouchY;
            
            velocityTracker.addMovement(event);
            
            // While stuck, this layout scrolls only if the give-up listener agrees. Otherwise the
            // move is left to the sticky view.
            if (status != 3 || ( null != giveUpListener && giveUpListener.onGiveUpTouchEvent(event) ))
            {
                scrollTo(0, getScrollY() - dY);
            }
            
            // 把事件传给 sticky view
            if (2 != status && !touchDown)
            {
            	// 刚开始拖动时以 ACTION_DOWN 发出，之后保持按下时的 x 坐标
                MotionEvent forwardedEvent = MotionEvent.obtainNoHistory(event);
                
                if (isDragging)
                {
                    forwardedEvent.setAction(MotionEvent.ACTION_DOWN);
                    isDragging = false;
                    lastTouchX = event.getX();
                }
                else
                {
                    forwardedEvent.setLocation(lastTouchX, event.getY());
                }
                if (null != stickyView)
                {
                    stickyView.dispatchTouchEvent(forwardedEvent);
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
        	touchDown = true;
        	break;
        case MotionEvent.ACTION_UP:
            // The release is turned into ACTION_CANCEL before being sent to the sticky view, so
            // the gesture that this layout took over cannot trigger a click there. The caller's
            // event object is modified in place.
            event.setAction(MotionEvent.ACTION_CANCEL);
            if (null != stickyView)
            {
                stickyView.dispatchTouchEvent(event);
            }
            // Units of 1650 ms mean the velocity is pixels per 1650 ms, not per second. Only
            // ACTION_MOVE events were added to the tracker.
            velocityTracker.computeCurrentVelocity(MIDDLE_SCROLL_YVELOCITY);
            yVelocity = (int) velocityTracker.getYVelocity();
            fling(yVelocity);
            if (null != velocityTracker)
            {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            touchDown = false;
        default:
            break;
        }
        lastTouchY = y;
        // Always consuming keeps the rest of the gesture coming to this view.
        return true;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // Setup runs once, on the first focus gain; afterwards `stickyView` is set.
        // `requestLayout` re-measures with the added `maxScroll` height.
        if (hasWindowFocus && null == stickyView)
        {
            initStickyView();
            needsMeasure = true;
            requestLayout();
        }
    }
    
    @Override
    public void scrollTo(int x, int y)
    {
        // The x argument is ignored; the layout scrolls only vertically. Example with `maxScroll`
        // 250: y=300 becomes 250 with status 3, y=-20 becomes 0 with status 1, and y=100 stays
        // with status 2.
        previousStatus = status;
        
        status = 2;
        
        if (y >= maxScroll)
        {
            y = maxScroll;
            
            status = 3;
        }
        else if (y <= 0)
        {
            status = 1;
            y = 0;
        }
        
        notifyStatusListener();
        // Listeners are notified even when the clamped offset is unchanged. Only the real scroll
        // is skipped.
        if (lastScrollY != y)
        {
            super.scrollTo(0, y);
            lastScrollY = y;
        }
    }
    
    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener)
    {
        giveUpListener = listener;
    }

    public void setOnNormalHeightListener(OnNormalHeightListener listener) {
        this.heightListener = listener;
    }
    
    public void setOnScrollerListenter(OnStickyScrollListener listener)
    {
        scrollerListener = listener;
    }
    
    /**
     * Before setup `stickyTop` is still 0, so `maxScroll` goes negative (reserve 50 gives -50)
     * until `initStickyView` recomputes it.
     */
    public void setStickyReserveHeight(int height)
    {
        this.stickyReserveHeight = height;
        maxScroll = stickyTop - this.stickyReserveHeight;
    }
    
    /**
     * Returns true when the content inside the sticky area can give up the gesture, which allows
     * this layout to scroll.
     */
    public interface OnGiveUpTouchEventListener
    {
        public boolean onGiveUpTouchEvent(MotionEvent event);
    }

    public interface OnNormalHeightListener {
        public void onHeightChanged(int height);
    }

    public interface OnStickyScrollListener
    {
        public void onStuck();
        
        public void onUnstuck();
    }
}
