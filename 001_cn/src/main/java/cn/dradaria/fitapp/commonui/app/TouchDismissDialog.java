/*
 * Dialog that cancels itself when a single finger taps outside its window, in place of Dialog's
 * own touch handling. A tap counts only when all of these hold: the finger lifts within touchSlop
 * of where it went down on both axes; no other pointer lifted during the gesture; the dialog is
 * cancelable and showing; setCanceledOnTouchOutside(true) was called; and the point lies beyond
 * the window bounds plus the scaled window touch slop.
 */
package cn.dradaria.fitapp.commonui.app;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.ReflectUtils;

public class TouchDismissDialog extends Dialog {
    /**
     * Local copy of the flag passed to setCanceledOnTouchOutside; false until that is called.
     */
    private boolean canceledOnTouchOutside;
    /**
     * Counts pointer lifts in the current gesture and is reset to 0 after each final finger-up.
     */
    private int clickCount = 0;
    /**
     * Maximum finger travel, in pixels, for a tap. It stays 0 with the two-argument constructor,
     * and then dx < 0 never holds, so no up counts as a tap.
     */
    private int touchSlop;
    private double downX = 0, downY = 0;
    public TouchDismissDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TouchDismissDialog(Context context, int theme, boolean createContextWrapper) {
        this(context, theme);
        touchSlop = context.getResources().getDimensionPixelSize(R.dimen.nubia_more_popup_distance);
    }

    private boolean isOutsideTouch(Context con,MotionEvent event) {
         return canceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_UP
                 && getWindow().getDecorView() != null && isTouchOutsideWindow(con, event);

    }
    
    /**
     * Example: a single-finger tap makes clickCount 1 at ACTION_UP, so the cancel checks run. A
     * two-finger tap reaches 1 at ACTION_POINTER_UP and 2 at ACTION_UP, so it is ignored. Returns
     * true only when the dialog was cancelled.
     */
    private boolean handleTouch(MotionEvent event) {
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                double dx = Math.abs(event.getRawX() - downX);
                double dy = Math.abs(event.getRawY() - downY);
                boolean isClicked = dx < touchSlop && dy < touchSlop;
                clickCount++;
                if (clickCount <= 1) {
                    // mCancelable is read by reflection. If it cannot be read (null), the dialog
                    // is treated as cancelable.
                    Object result = ReflectUtils.getFieldValue(this, "mCancelable");
                    boolean mcancel = result == null ? true : (Boolean) result;
                    if (isClicked && mcancel && isShowing() && isOutsideTouch(getContext(), event)) {
                        clickCount = 0;
                        cancel();
                        return true;
                    }
                }
                clickCount = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                clickCount++;
                break;
        }
        return false;
    }
    
    /**
     * Checks whether the touch lies outside the decor view's bounds,
     * extended on every side by the scaled window touch slop.
     *
     * @return {@code true} if the touch is outside the window's bounds
     */
    private boolean isTouchOutsideWindow(Context context ,MotionEvent event) {
            
        // Coordinates are relative to the dialog window, so negative values lie left of or above
        // it. Example: with slop 32 and width 1000, x = 1040 is outside and x = 1020 is not.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Dialog.onTouchEvent is not called here, so outside-touch cancelling comes only from
     * handleTouch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        canceledOnTouchOutside = cancel;
    }
    
}
