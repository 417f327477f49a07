/*
 * Callback that paints extra content onto a given canvas.
 */
package cn.dradaria.wear.view.stickylistview;

import android.graphics.Canvas;

public interface OverlayDrawer {

    abstract void draw(Canvas canvas);
}
