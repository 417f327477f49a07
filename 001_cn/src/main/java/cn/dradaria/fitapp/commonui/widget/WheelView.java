package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A vertical number wheel: the value between min and max sits in the middle row, with its
 * neighbours above and below. Dragging by one row height moves the value by one.
 */
public class WheelView extends View {
    private static final int ROWS = 3;
    private int minValue;
    private int maxValue;
    private int value;
    private Formatter formatter;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float dragged;

    public interface Formatter {
        String format(int value);
    }

    public interface OnValueChangeListener {
        void onValueChange(WheelView wheel, int oldVal, int newVal);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public static Formatter getTwoDigitFormatter() {
        return value -> String.format(Locale.getDefault(), "%02d", value);
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Clamps to the range; the listener hears only a real change.
     */
    public void setValue(int newValue) {
        int clamped = Math.max(minValue, Math.min(maxValue, newValue));
        int old = value;
        value = clamped;
        invalidate();
        if (old != clamped && listener != null) {
            listener.onValueChange(this, old, clamped);
        }
    }

    private int rowHeight() {
        return Math.max(1, getHeight() / ROWS);
    }

    public int getMiddleTop() {
        return getTop() + rowHeight();
    }

    public int getMiddleBottom() {
        return getTop() + 2 * rowHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int row = (int) (paint.getTextSize() * 2);
        setMeasuredDimension(resolveSize(row * 3, widthMeasureSpec), resolveSize(row * ROWS, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += lastY - event.getY();
                lastY = event.getY();
                int steps = (int) (dragged / rowHeight());
                if (steps != 0) {
                    dragged -= steps * rowHeight();
                    setValue(value + steps);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row = rowHeight();
        float baseline = (row - paint.ascent() - paint.descent()) / 2f;
        for (int i = 0; i < ROWS; i++) {
            int shown = value + i - 1;
            if (shown < minValue || shown > maxValue) {
                continue;
            }
            paint.setColor(i == 1 ? Color.rgb(33, 33, 33) : Color.rgb(158, 158, 158));
            String text = formatter != null ? formatter.format(shown) : String.valueOf(shown);
            canvas.drawText(text, getWidth() / 2f, i * row + baseline, paint);
        }
    }
}
