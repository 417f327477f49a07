/*
 * Text view that draws its text along a straight path running downward, upward, left to right or
 * right to left, chosen by direction values 0 to 3. onMeasure stores the text's pixel bounds in
 * textBounds and sizes the view from them. For directions 0 and 1 it swaps the bounds so the
 * text's length spans the height. onDraw then centres a path of the text's length in the view and
 * draws the text along it instead of calling TextView's own drawing.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

public class VerticalTextView extends TextView {

    /**
     * Refreshed on every measure and read by onDraw, so drawing uses the bounds from the last
     * measure.
     */
    Rect textBounds = new Rect();
    private int direction;

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.verticaltextview);
        // Reads index 0 of the styleable and defaults to 0, the downward direction.
        direction = typedArray.getInt(0, 0);
        typedArray.recycle();
        requestLayout();
        invalidate();
    }

    /**
     * Uses the text bounds' height. onMeasure passes the width spec here for directions 0 and 1.
     * EXACTLY keeps the given size; otherwise the result is bounds height plus top and bottom
     * padding, capped under AT_MOST. Bounds height 40 with padding 8 and 8 gives 56, or 50 under
     * AT_MOST 50.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = textBounds.height() + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;

    }

    /**
     * Same rule using the bounds' width and the left and right padding: width 120 with padding 10
     * on each side gives 140, or 100 under AT_MOST 100.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = textBounds.width() + getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        if (direction == 0) {
            // Direction 0 uses a vertical line at the left edge of the centred text box, running
            // top to bottom. In a 100x200 view with 150x40 bounds, x = (100-40)>>1 = 30 and y runs
            // from 25 to 175.
            path.moveTo((getWidth() - textBounds.height()) >> 1, (getHeight() - textBounds.width()) >> 1);
            path.lineTo((getWidth() - textBounds.height()) >> 1, (getHeight() + textBounds.width()) >> 1);
        } else if (direction == 1) {
            // Direction 1 uses the right edge of the box, running bottom to top, so the text reads
            // upward.
            path.moveTo((getWidth() + textBounds.height()) >> 1, (getHeight() + textBounds.width()) >> 1);
            path.lineTo((getWidth() + textBounds.height()) >> 1, (getHeight() - textBounds.width()) >> 1);
        } else if (direction == 2) {
            // Direction 2 runs along the bottom of the centred box from left to right.
            path.moveTo((getWidth() - textBounds.width()) >> 1, (getHeight() + textBounds.height()) >> 1);
            path.lineTo((getWidth() + textBounds.width()) >> 1, (getHeight() + textBounds.height()) >> 1);
        } else if (direction == 3) {
            // Direction 3 runs along the top of the box from right to left, so the text is drawn
            // upside down.
            path.moveTo((getWidth() + textBounds.width()) >> 1, (getHeight() - textBounds.height()) >> 1);
            path.lineTo((getWidth() - textBounds.width()) >> 1, (getHeight() - textBounds.height()) >> 1);
        }
        // drawTextOnPath draws with the paint alone, so the current text colour is copied onto it
        // first.
        getPaint().setColor(getCurrentTextColor());
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, getPaint());
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bounds are recomputed from the current text and paint on every measure.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        int widthResult = 0;
        int heightResult = 0;
        if (direction == 2 || direction == 3) {
            widthResult = measureWidth(widthMeasureSpec);
            heightResult = measureHeight(heightMeasureSpec);
        } else if (direction == 0 || direction == 1) {
            // For the vertical directions the text's height sets the view width and its width sets
            // the view height.
            widthResult = measureHeight(widthMeasureSpec);
            heightResult = measureWidth(heightMeasureSpec);
        } else {
            return;
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    /**
     * A new direction changes which spec is measured against which bound, so both a new layout and
     * a redraw are requested.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        requestLayout();
        invalidate();
    }

}
