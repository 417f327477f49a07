/*
 * Draws a filled, anti-aliased circle as wide as the view, painted with the gradient when one is
 * set and with the solid colorValue otherwise. Callers set gradient or colorValue and then call
 * invalidate to redraw it.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircle extends View {
    private int colorValue;
    private Paint paint = new Paint();
    public LinearGradient gradient;

    public ColorCircle(Context context) {
        super(context);
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        if (gradient != null) {
            paint.setShader(gradient);
        } else {
            // The paint is reused across draws, so the shader from an earlier gradient must be
            // cleared or it would hide the solid color.
            paint.setShader(null);
            paint.setColor(colorValue);
        }
        // Both center coordinates and the radius come from the width alone, so a 48 px wide view
        // draws a circle of radius 24 at (24, 24).
        int center = getWidth() / 2;
        canvas.drawCircle(center, center, center, paint);
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }
}
