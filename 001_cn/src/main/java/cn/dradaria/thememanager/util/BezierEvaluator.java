/*
 * Animator evaluator that moves a PointF along a cubic Bezier easing curve. The constructor type
 * picks the curve's two inner control points, and the result is scaled between the animation's
 * start and end points.
 */
package cn.dradaria.thememanager.util;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF startControl;
    private PointF endControl;

    private static final PointF easeInPoint = new PointF(0.3f, 0.1f);
    private static final PointF easeOutPoint = new PointF(0.3f, 1f);
    private static final PointF slowStartPoint = new PointF(0.45f, 0.03f);
    private static final PointF slowEndPoint = new PointF(0.51f, 0.96f);

    /**
     * Type 0 selects the ease-in/ease-out pair and type 1 selects the slow-start/slow-end pair.
     */
    public BezierEvaluator(int type) {
        if (type == 0) {
            startControl = easeInPoint;
            endControl = easeOutPoint;
        } else if (1 == type) {
            startControl = slowStartPoint;
            endControl = slowEndPoint;
        }
    }

    // Cubic Bezier curve from (0,0) to (1,1) through the two control points, mapped onto the start/end values.
    public PointF interpolate(float t, PointF startValue, PointF endValue) {
        PointF point = new PointF();
        float xDelta = endValue.x - startValue.x;
        float yDelta = endValue.y - startValue.y;

        // These are the cubic Bernstein weights. The first point's term is multiplied by 0 because
        // the curve starts at (0,0), and the last point, at (1,1), contributes t cubed.
        float startControlCoefficient = 3 * (1 - t) * (1 - t) * t;
        float endControlCoefficient = 3 * (1 - t) * t * t;
        float startValCoefficient = (1 - t) * (1 - t) * (1 - t) * 0;
        float endValCoefficient = t * t * t * 1;


        // x and y share the same t, so the result is a point on the curve rather than y as a
        // function of x. With type 0 at t = 0.5 the curve value is (0.35, 0.5375), so a move from
        // (0,0) to (100,200) yields (35, 107.5).
        point.x = startValue.x + xDelta * (startControlCoefficient * startControl.x
                + endControlCoefficient * endControl.x + startValCoefficient + endValCoefficient);
        point.y = startValue.y + yDelta * (startControlCoefficient * startControl.y
                + endControlCoefficient * endControl.y + startValCoefficient + endValCoefficient);

        return point;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }
}
