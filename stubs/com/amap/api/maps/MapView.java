// Stand-in for the not-served AMap map SDK (com.amap.api.maps), a renderer: it draws nothing and
// keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Holds its AMap; a click hands the tapped position to the map's click listener. */
public class MapView extends FrameLayout {
    private final AMap map = new AMap();
    private float lastX = -1;
    private float lastY = -1;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public MapView(Context context, AMapOptions options) {
        this(context, (AttributeSet) null);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Drops the markers and lines that the map held. */
    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }

    /** A click without a touch (from code) is taken at the centre of the view. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        float x = lastX < 0 ? getWidth() / 2f : lastX;
        float y = lastY < 0 ? getHeight() / 2f : lastY;
        lastX = -1;
        lastY = -1;
        map.click(x, y, getWidth(), getHeight());
        return handled;
    }
}
