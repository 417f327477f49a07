/*
 * Maps animation progress to an eased value on a cubic Bezier curve from (0,0) to (1,1) with the
 * two given control points. For each input it finds the first of 4096 sample steps whose x reaches
 * the input and returns that step's y.
 */
package cn.dradaria.wear.view.interpolator;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class CubicBezierInterpolator implements Interpolator {

    private int lastIndex = 0;
    private float lastInput = 0;
    private PointF controlPoint1 = new PointF();
    private PointF controlPoint2 = new PointF();

    public CubicBezierInterpolator(float PM1x, float PM1y, float PM2x, float PM2y) {
        controlPoint1.x = PM1x;
        controlPoint1.y = PM1y;
        controlPoint2.x = PM2x;
        controlPoint2.y = PM2y;
    }

    private double bezier(float t, float p0, float p1, float p2, float p3) {
        return (Math.pow((1 - t), 3) * p0)
                + (Math.pow((1 - t), 2) * 3 * t * p1)
                + ((1 - t) * 3 * Math.pow(t, 2) * p2)
                + (Math.pow(t, 3) * p3);
    }

    @Override
    public float getInterpolation(float input) {
        float t = 1;
        // Scans t in 1/4096 steps, starting from lastIndex while input grows between calls.
        // lastIndex returns to 0 once the output exceeds 0.999 or input decreases.
        if (input < lastInput) {
            lastIndex = 0;
        }
        lastInput = input;
        // If no step's x reaches input, the loop ends with t at 4095/4096, so the output comes
        // from the last sampled step.
        for (int i = lastIndex; i < 4096; i++) {
            t = i / 4096f;
            double time1 = bezier(t, 0f, controlPoint1.x, controlPoint2.x, 1);
            if (time1 >= input) {
                lastIndex = i;
                break;
            }
        }
        double value = bezier(t, 0f, controlPoint1.y, controlPoint2.y, 1);

        // Snapping to 1 makes the animation end exactly at its target, and resetting lastIndex
        // makes the next run scan from the start.
        if (value > .999) {
            value = 1f;
            lastIndex = 0;
        }

        return (float) (value);
    }

}
