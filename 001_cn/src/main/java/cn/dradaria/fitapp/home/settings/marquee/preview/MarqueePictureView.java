/*
 * Non-interactive ScrollView that holds one inflated LinearLayout and scrolls that layout's
 * content in an endless loop by posting itself as a Runnable. Callers queue views with
 * addViewInQueue, which sums their heights and top margins into totalHeight, then set speed and
 * direction and call startScroll. Each run moves the content by one pixel and reposts after 50 /
 * scrollSpeed milliseconds. The offset jumps back to a start value once it passes the larger of
 * the screen height and the content height.
 */
package cn.dradaria.fitapp.home.settings.marquee.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;

public class MarqueePictureView extends ScrollView implements Runnable {

    public static final int DIRECTION_TOP = 1;

    public static final int DIRECTION_BOTTOM = 2;

    private int scrollSpeed = 5;

    private int scrollDirection = DIRECTION_TOP;

    private int viewMargin = 200;

    private LinearLayout contentLayout;

    private int scrollPosition;

    private int screenHeight;

    private int totalHeight;

    private Context context;

    public MarqueePictureView(Context context) {
        this(context, null);
    }

    public MarqueePictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    void initView() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The height comes from the default display, not from this view's size.
        screenHeight = metrics.heightPixels;
        LogUtils.debug("[MarqueePictureView]", "initView: screenHeight = " + screenHeight);
        // Inflated with no parent and then added as this ScrollView's only child; every queued
        // view goes into it.
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.scroll_content, null);
        addView(contentLayout);
    }


    public void addViewInQueue(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, viewMargin, 0, 0);
        view.setLayoutParams(params);
        contentLayout.addView(view);
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size, e.g. a 600
        // px image with a margin of 200 adds 800 to totalHeight.
        view.measure(0, 0);
        totalHeight += view.getMeasuredHeight() + viewMargin;
        LogUtils.debug("[MarqueePictureView]", "addViewInQueue: viewHeight = " + totalHeight);
    }

    public void startScroll() {
        // Dropping pending runs first keeps repeated startScroll calls from running two loops at
        // once.
        removeCallbacks(this);
        // TOP starts halfway into the content; BOTTOM starts half a screen before it, e.g. a
        // screenHeight of 1920 gives -960.
        scrollPosition = scrollDirection == DIRECTION_TOP ? totalHeight / 2 : (-screenHeight / 2);
        post(this);
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are reported as unhandled, so the user cannot drag this view and the parent's
        // onTouchEvent receives them.
        return false;
    }

    @Override
    public void run() {
        int maxDistance = Math.max(screenHeight, totalHeight);
        switch (scrollDirection) {
            case DIRECTION_BOTTOM:
                // The offset grows by one px per run, moving the content up; at max(screenHeight,
                // totalHeight) it restarts at -screenHeight, e.g. a 1920 px screen with 800 px of
                // content cycles through -1920..1919.
                contentLayout.scrollTo(0, scrollPosition);
                scrollPosition++;
                if (scrollPosition >= maxDistance) {
                    contentLayout.scrollTo(0, -screenHeight);
                    scrollPosition = -screenHeight;
                }
                break;
            case DIRECTION_TOP:
                contentLayout.scrollTo(0, scrollPosition);
                // Mirrors the case above: the offset falls until its magnitude reaches the larger
                // height, then restarts at totalHeight.
                scrollPosition--;
                if ((-scrollPosition) >= maxDistance) {
                    contentLayout.scrollTo(0, totalHeight);
                    scrollPosition = totalHeight;
                }
                break;
        }
        // Integer division: speed 8 gives 6 ms, speed 5 gives 10 ms, any speed above 50 gives 0
        // ms, and speed 0 throws ArithmeticException.
        int animTime = 50 / scrollSpeed;
        postDelayed(this, animTime);
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setViewMargin(int viewMargin) {
        // Read only by addViewInQueue, so a change affects views added afterwards.
        this.viewMargin = viewMargin;
    }
}
