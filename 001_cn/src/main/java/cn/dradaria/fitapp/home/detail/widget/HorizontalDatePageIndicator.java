/*
 * Shows a ViewPager's page titles as a strip centered on the current page; titles and their
 * rounded highlight fade as they move away from the centre. The OnPageChangeListener callbacks
 * store the current page and the scroll fraction, and onDraw uses them to place each title. Touch
 * works the other way: a horizontal drag on the strip becomes a fake drag of the pager, scaled so
 * that one title spacing equals one pager width, and a tap in the left or right third steps one
 * page. setViewPager must be called first, since drawing and touch handling return early without a
 * pager and adapter.
 */
package cn.dradaria.fitapp.home.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.dradaria.fitapp.R;

public class HorizontalDatePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint textPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    /**
     * Pager width divided by pageSpacing; computed on the first handled touch and kept afterwards.
     */
    private float pageWidthRatio;
    private ViewPager viewPager;
    /**
     * Only ever grows; it is never reset, so a shorter set of titles keeps the older maximum.
     */
    private int maxTitleWidth = 0;
    private int pageSpacing = 0;
    private int titleMargin,indicatorHeight;
    private int currentPage = 0;
    private float pageOffset = 0;
    private int scrollState = 0;
    private float lastTouchX;
    private int activePointerId;
    private int viewWidth;
    private boolean isDragging;
    private int textSize, titleSpace;//文字大小, 标题间距
    private float touchSlop;

    public HorizontalDatePageIndicator(Context context) {
        super(context);
        initialize(context);
    }

    public HorizontalDatePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Distance between neighboring title centers: the widest title plus the highlight height, both
     * title margins and titleSpace. It is recomputed on every draw.
     */
    private void calculatePageSpacing() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            String titleText = title != null ? title.toString() : "";
            int width = (int) textPaint.measureText(titleText);
            maxTitleWidth = Math.max(width, maxTitleWidth);
        }

        pageSpacing = maxTitleWidth + indicatorHeight + titleMargin *2 + titleSpace;
    }

    /**
     * indicatorHeight is the digit height plus a margin above and below. It is also the
     * highlight's stroke width, so with round caps the highlight is a pill as tall as the view.
     */
    private void initialize(Context context) {

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledPagingTouchSlop();

        Resources resources = getResources();
        titleMargin = resources.getDimensionPixelSize(R.dimen.state_date_picker_title_margin);
        titleSpace = resources.getDimensionPixelSize(R.dimen.state_date_picker_title_space);
        textSize = resources.getDimensionPixelSize(R.dimen.state_date_picker_text_size);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        textPaint.getTextBounds("0123456789", 0, "0123456789".length(), bounds);
        this.indicatorHeight = bounds.height() + titleMargin *2;

        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        indicatorPaint.setStrokeWidth(indicatorHeight);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        calculatePageSpacing();
        PagerAdapter adapter = viewPager.getAdapter();

        int width = viewWidth;
        // Example: width 600, pageSpacing 150, currentPage 2 and pageOffset 0.4 give offsetPixels
        // 60. Page 3 then lands at 300 - 60 + 150 = 390, with text alpha (1 - 0.6 / 2) * 255 = 178
        // and line alpha (1 - 0.6) * 38 = 15.
        int offsetPixels = (int) (pageOffset * pageSpacing);
        // Clamping keeps currentPage inside the adapter even if it holds a position beyond the
        // current count.
        currentPage = currentPage < 0 ? 0 : currentPage >= adapter.getCount() ? adapter.getCount() - 1 : currentPage;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Text fades to 0 two pages away, but the highlight below fades to 0 at one page, so
            // only pages next to the centre show any highlight.
            float alpha = (1 - Math.abs(i - currentPage - pageOffset) / 2) * 255;
            alpha = alpha < 0 ? 0 : alpha;

            //位置
            int offset = width / 2 - offsetPixels - (currentPage - i) * pageSpacing;

            //Line
            float lineAlpha = (1 - Math.abs(i - currentPage - pageOffset)) * 38;
            lineAlpha = lineAlpha > 0 ? lineAlpha : 0;
            indicatorPaint.setAlpha((int) lineAlpha);
            canvas.drawLine(offset - maxTitleWidth / 2f - titleMargin,  indicatorHeight / 2f,  offset + maxTitleWidth / 2f + titleMargin, indicatorHeight / 2f, indicatorPaint);

            //日期
            textPaint.setAlpha((int) alpha);
            CharSequence title = adapter.getPageTitle(i);
            String pageTitle = title != null ? title.toString() : "";
            // A baseline titleMargin above the bottom keeps the digits inside the pill.
            canvas.drawText(pageTitle, offset, indicatorHeight - titleMargin, textPaint);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is resolved here, from indicatorHeight; the width is taken from the
        // spec.
        setMeasuredDimension(widthMeasureSpec, resolveSizeAndState(indicatorHeight, heightMeasureSpec, 0));
        viewWidth = getMeasuredWidth();
    }

    /**
     * onPageSelected reads this to tell idle selections from scrolling ones.
     */
    @Override public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPage = position;
        this.pageOffset = positionOffset;
        invalidate();
    }

    /**
     * Only acts while the pager is idle; during a scroll, onPageScrolled keeps currentPage up to
     * date.
     */
    @Override public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.currentPage = position;
            invalidate();
        }
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if (viewPager == null || viewPager.getAdapter() == null) {
            return false;
        }

        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return false;
        }

        // Computed once: e.g. a 1080 px pager and 180 px spacing give 6, so a 10 px drag on the
        // strip moves the pager 60 px, and touchSlop shrinks to a sixth to match.
        if (pageWidthRatio == 0) {
            pageWidthRatio = (float) viewPager.getWidth() / pageSpacing;
            touchSlop /= pageWidthRatio;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {

                final float x = ev.getX(ev.findPointerIndex(activePointerId));
                final float deltaX = x - lastTouchX;
                // lastTouchX isn't updated until dragging starts, so deltaX is measured from the
                // down point until it passes touchSlop.
                if (!isDragging && Math.abs(deltaX) > touchSlop) {
                    // 只有滑动的距离大于系统控制的最小值，才算距能响应滑动
                    isDragging = true;
                }

                if (isDragging) {
                    lastTouchX = x;
                    // If a fake drag can't begin, for example because the pager is already being
                    // dragged directly, the move is consumed without moving the pager.
                    if (!viewPager.isFakeDragging() && !viewPager.beginFakeDrag()) {
                        return true;
                    }
                    viewPager.fakeDragBy(deltaX * pageWidthRatio);
                    return true;
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int index = ev.getActionIndex();
                final int pointerId = ev.getPointerId(index);

                // When the tracked pointer lifts, tracking moves to the other of the first two
                // pointers, and lastTouchX is reread so that the next move doesn't jump.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                int x = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(x);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Without a drag the touch counts as a tap: with width 600, x below 200 goes back
                // a page, x above 400 goes forward, and the middle third does nothing. A cancel is
                // consumed without changing pages, and a page change returns before the reset
                // below.
                if (!isDragging) {

                    int count2 = viewPager.getAdapter().getCount();
                    int width = getWidth();
                    float halfWidth = width / 2f;
                    float sixthWidth = width / 6f;

                    float leftThird = halfWidth - sixthWidth;
                    float rightThird = halfWidth + sixthWidth;
                    float eventX = ev.getX();

                    if (eventX < leftThird) {
                        if (currentPage > 0) {
                            if (action != MotionEvent.ACTION_CANCEL) {
                                viewPager.setCurrentItem(currentPage - 1);
                            }
                            return true;
                        }
                    } else if (eventX > rightThird) {
                        if (currentPage < count2 - 1) {
                            if (action != MotionEvent.ACTION_CANCEL) {
                                viewPager.setCurrentItem(currentPage + 1);
                            }
                            return true;
                        }
                    }
                }

                // Ending the fake drag lets the pager settle on a page.
                isDragging = false;
                activePointerId = -1;
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;
        }
        return true;
    }

    /**
     * Must be called before the strip can draw or react to touch, since both need a pager with an
     * adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

}
