/*
 * An image view that clips its picture to a rounded rectangle and then draws a stroked border,
 * coloured from a resource, over it. onLayout caches the view's size in width and height, and
 * onDraw builds the clip path from that cached size, so before the first layout both are zero and
 * nothing is clipped.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.wear.R;

/**
 * @description This is roundrectangle imageview
 */
public class RoundRecImageView extends AppCompatImageView {

    /**
     * Static, so every instance shares the same corner size of 42 pixels.
     */
    private static int radius = 42;
    Paint paint = new Paint();
    float width, height;

    public RoundRecImageView(Context context) {
        this(context, null);
        updateLayerType();
    }

    public RoundRecImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        updateLayerType();
    }

    public RoundRecImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setColor(cn.dradaria.wear.AppContext.getAppResources().getColor(R.color.border_2d2d2d));
        // 线宽
        paint.setStrokeWidth(6);
        updateLayerType();
    }

    /**
     * Disables hardware acceleration on old versions so that clipPath works.
     */
    private void updateLayerType() {
        // The one-argument and two-argument constructors chain down to the three-argument one, so
        // this can run up to three times per instance; setting the same software layer again
        // changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Views narrower than 42 or no taller than 42 skip clipping and keep square corners. For a
        // 100 by 80 view the path runs along each edge from 42 in from one corner to 42 in from
        // the next, and each quadTo bends through the corner point itself.
        if (width >= radius && height > radius) {
            Path clipPath = new Path();
            clipPath.moveTo(radius, 0);

            clipPath.lineTo(width - radius, 0);
            clipPath.quadTo(width, 0, width, radius);

            clipPath.lineTo(width, height - radius);
            clipPath.quadTo(width, height, width - radius, height);

            clipPath.lineTo(radius, height);
            clipPath.quadTo(0, height, 0, height - radius);

            clipPath.lineTo(0, radius);
            clipPath.quadTo(0, 0, radius, 0);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        // Drawn after the image so the border sits on top; inset by 3, half the 6-pixel stroke, so
        // the stroke's outer edge meets the view's bounds. Its corner radius of 33 is smaller than
        // the clip's 42.
        canvas.drawRoundRect(3, 3, width - 3, height - 3, 33, 33, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Width and height are read here rather than in onDraw, so they follow every layout pass.
        super.onLayout(changed, left, top, right, bottom);
        width = this.getWidth();
        height = this.getHeight();
    }

}
