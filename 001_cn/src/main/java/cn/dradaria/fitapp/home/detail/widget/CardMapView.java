/*
 * A map view that clips everything it draws to a rounded rectangle with 24-pixel corner radii, so
 * the map fits inside a card with rounded corners.
 */
package cn.dradaria.fitapp.home.detail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;

public class CardMapView extends MapView {

    public CardMapView(Context context) {
        super(context);
    }

    public CardMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardMapView(Context context, AMapOptions aMapOptions) {
        super(context, aMapOptions);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the measured size, so the rounded clip follows
        // any resize of the view.
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), 24f,
                24f,
                Path.Direction.CW);

        // The rounded rectangle is intersected with any clip already on the canvas, so both limit
        // the map's drawing.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
