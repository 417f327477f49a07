/*
 * Reserves a fixed horizontal gap inside styled text: the span reports a constant pixel width for
 * the characters it covers and paints nothing in their place.
 */
package cn.dradaria.fitapp.home.detail.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * ReplacementSpan that occupies a fixed width and draws nothing
 */
public class FixedWidthSpan extends ReplacementSpan {

    private int width;

    public FixedWidthSpan(int width) {
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Do nothing
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Returns the same width for any text range and paint; fm is not touched.
        return width;
    }
}
