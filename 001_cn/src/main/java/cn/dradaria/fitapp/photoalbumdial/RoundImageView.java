/*
 * A rounded corner clip is applied before ImageView draws its content. The radius comes from a
 * styled attribute, and 24 is used when that attribute is 0. onLayout stores the view size, which
 * onDraw uses to trace the corner path.
 */
package cn.dradaria.fitapp.photoalbumdial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.fitapp.R;

/**
 * ImageView that clips its content to a rounded rectangle.
 */
public class RoundImageView extends ImageView {

    float width;
    float height;
    int defaultRadius = 24;
    int radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = ta.getInt(0, 0);
        // Below API 18, hardware-accelerated canvases do not support clipPath, so the view falls
        // back to software rendering.
        if (Build.VERSION.SDK_INT < 18) {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius == 0) {
            radius = defaultRadius;
        }
        // The clip is skipped when either side is not larger than the radius. It is also skipped
        // before the first layout, while both sizes are 0.
        if (width > radius && height > radius) {
            Path path = new Path();
            // Each corner is a quadratic curve whose control point is the corner itself. With
            // radius 24 on a 100 by 100 view, the top edge runs from (24,0) to (76,0), then curves
            // to (100,24).
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
}
